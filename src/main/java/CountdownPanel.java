/**
 * Builds and drives a panel made of a title sprite and three digit sprites, all loaded from one
 * chunk table. showFirst and showSecond rebuild the same child tree with different frame numbers
 * and leave the panel hidden and inactive. initDefaults then makes it visible and starts it,
 * isReady polls until the animation finishes, and onPause runs the closing animation. phase2
 * tracks these stages and state records which layout was built, while setPosition writes a number
 * of up to 999 into the digit views.
 */
public final class CountdownPanel extends AnimationTrack {
   /**
    * Set to 0 by showFirst and 1 by showSecond; initDefaults and onPause pick their frames from
    * it.
    */
   private int state;
   /**
    * Stage of the panel: 0 built but hidden, 1 started by initDefaults, 2 once isReady sees it
    * finished, 3 after onPause.
    */
   private int phase2;
   private SpriteNode titleView = new SpriteNode();
   /**
    * Index 0 holds the least significant digit, because setPosition fills the views from i = 0
    * upward with value % 10.
    */
   private SpriteNode[] digitViews = new SpriteNode[3];
   private ListItem[] digitSprites = new ListItem[3];

   public CountdownPanel() {
      super(5);

      for (int i = 0; i < 3; ++i) {
         this.digitViews[i] = new SpriteNode();
         this.digitSprites[i] = new ListItem(1);
      }

   }

   public final void reset() {
      super.reset();

      for (int i = 0; i < 3; ++i) {
         this.digitSprites[i].reset();
         this.digitViews[i].reset();
      }

      this.titleView.reset();
      this.state = 0;
      this.phase2 = 0;
   }

   public final void showFirst(ChunkTable table) {
      this.reset();
      this.state = 0;
      super.bind(table);
      super.setFrame(145);
      this.titleView.reset();
      this.titleView.bind(table);
      this.titleView.setFrame(148);
      this.titleView.setPriority(4);
      this.titleView.setActive(false);
      this.titleView.setVisible(true);
      super.addItem(this.titleView);

      for (int i = 0; i < 3; ++i) {
         this.digitViews[i].reset();
         this.digitViews[i].bind(table);
         this.digitViews[i].setFrame(152);
         this.digitViews[i].setActive(false);
         this.digitViews[i].setVisible(true);
         this.digitSprites[i].reset();
         this.digitSprites[i].bind(table);
         // The last argument runs 2, 1, 0 for i = 0, 1, 2, so the mapping is reversed against the
         // array index; priorities come out as 8, 9 and 10.
         this.digitSprites[i].setSource(147, 0, 3 - i - 1);
         this.digitSprites[i].setPriority(i + 8);
         this.digitSprites[i].setActive(false);
         this.digitSprites[i].setVisible(true);
         this.digitSprites[i].addItem(this.digitViews[i]);
         super.addItem(this.digitSprites[i]);
      }

      this.phase2 = 0;
      // The panel stays hidden and inactive until initDefaults or onPause turns it on.
      super.setVisible(false);
      super.setActive(false);
   }

   public final void showSecond(ChunkTable table) {
      this.reset();
      this.state = 1;
      super.bind(table);
      super.setFrame(149);
      this.titleView.reset();
      this.titleView.bind(table);
      this.titleView.setFrame(151);
      this.titleView.setPriority(4);
      this.titleView.setActive(false);
      this.titleView.setVisible(true);
      super.addItem(this.titleView);

      for (int i = 0; i < 3; ++i) {
         this.digitViews[i].reset();
         this.digitViews[i].bind(table);
         this.digitViews[i].setFrame(152);
         this.digitViews[i].setActive(false);
         this.digitViews[i].setVisible(true);
         this.digitSprites[i].reset();
         this.digitSprites[i].bind(table);
         this.digitSprites[i].setSource(150, 0, 3 - i - 1);
         this.digitSprites[i].setPriority(i + 8);
         this.digitSprites[i].setActive(false);
         this.digitSprites[i].setVisible(true);
         this.digitSprites[i].addItem(this.digitViews[i]);
         super.addItem(this.digitSprites[i]);
      }

      this.phase2 = 0;
      super.setVisible(false);
      super.setActive(false);
   }

   public final void initDefaults() {
      this.phase2 = 1;
      super.setActive(true);
      super.setVisible(true);
      // State 0 returns after frame 145 and state 1 sets 149 and falls into the empty default, so
      // any other state keeps the current frame.
      switch (this.state) {
         case 0:
            super.setFrame(145);
            return;
         case 1:
            super.setFrame(149);
         default:
      }
   }

   public final void onPause() {
      this.phase2 = 3;
      super.setActive(true);
      super.setVisible(true);
      // State 0 switches to frame 146 and then falls through, so every state runs animateTo(2,
      // false); state 1 keeps its current frame.
      switch (this.state) {
         case 0:
            super.setFrame(146);
         default:
            super.animateTo(2, false);
      }
   }

   public final boolean isReady() {
      // Reports ready in every stage except 1, so callers only wait while the started animation
      // runs; the first finished poll deactivates it and moves to stage 2.
      if (this.phase2 != 1) {
         return true;
      } else if (super.isFinished()) {
         this.phase2 = 2;
         super.setActive(false);
         return true;
      } else {
         return false;
      }
   }

   public final void setPosition(int value) {
      // Only three digits exist, so larger values show as 999.
      if (value > 999) {
         value = 999;
      }

      for (int i = 0; i < 3; ++i) {
         // For example, 407 seeks views 0, 1 and 2 to 7, 0 and 4.
         int digit = value % 10;
         this.digitViews[i].seek(digit);
         value /= 10;
      }

   }
}
