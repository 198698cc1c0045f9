/**
 * Creates four sprite nodes that share the screen's chunk table and disables both screen toggles.
 * Each advanceTo call then resets one or two of these sprites and queues them on a screen channel.
 * Stages 0 and 1 replace what channel 0 holds, stage 2 replaces channel 1, and any other stage
 * value changes nothing.
 */
public final class ActionSequencer {
   SpriteNode[] stages = new SpriteNode[4];

   public ActionSequencer(OptionsScreen screen) {
      for(int stage = 0; stage < 4; ++stage) {
         this.stages[stage] = new SpriteNode();
         this.stages[stage].setData(screen.chunkTable);
      }

      screen.setFirstEnabled(false);
      screen.setSecondEnabled(false);
   }

   final void advanceTo(OptionsScreen screen, int stage) {
      OptionsScreen options = screen;
      ActionSequencer self = this;
      switch (stage) {
         case 0:
            // The channel is cleared first, so each stage shows alone instead of stacking on the
            // sprites of an earlier stage.
            options.channels[0].reset();
            SpriteNode label;
            (label = self.stages[0]).reset();
            label.setAnimation(0);
            options.channels[0].add(label);
            break;
         case 1:
            options.channels[0].reset();
            self.stages[1].reset();
            self.stages[1].setAnimation(1);
            options.channels[0].add(self.stages[1]);
            // The fourth sprite is added at priority 1 on top of stage 1, but only while the
            // global rules flag is off.
            if (!GameContext2.rules.enabled) {
               self.stages[3].reset();
               self.stages[3].setAnimation(3);
               self.stages[3].setPriority(1);
               options.channels[0].add(self.stages[3]);
            }
            break;
         case 2:
            options.channels[1].reset();
            SpriteNode label1;
            (label1 = self.stages[2]).reset();
            label1.setAnimation(2);
            options.channels[1].add(label1);
      }
   }
}
