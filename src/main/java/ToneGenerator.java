/**
 * Drives three numbered channels, each turning a short command list into values for one of two
 * ChunkTables that the constructor registers with the scene as layers 16 and 17. For a channel,
 * draw fills its EventLog and passes it with its SlotTable to the ScriptRunner, and a later
 * loadText copies the SlotTable into the chunk table's writer, setter or field array, so draw has
 * to come first. Channel 0 rebuilds until it has been loaded once, channel 1 only when the pattern
 * changes, and channel 2 on every call; clearChannel resets these guards. Most other public
 * methods forward to loadText, clearChannel, processChannel or render.
 */
public final class ToneGenerator extends ChannelGroup {
   /**
    * Passed to the superclass together with 2; this class uses channels[0] and channels[1].
    */
   private static final int[] channelCounts = new int[]{1, 1};
   private final SlotTable[] oscillators = new SlotTable[3];
   private final EventLog[] filters;
   final ChunkTable[] generators;
   private final FrameDataWriter[] envelopes;
   private final CachedBytesSetter[] gains;
   private final FieldArray[] noiseSources;
   private int pendingPattern;
   private int currentPattern;
   private boolean initialized;
   private ScaleConverter controller;

   public ToneGenerator(SceneBase scene, ActionDispatcher dispatcher) {
      super(2, channelCounts);
      this.oscillators[0] = new SlotTable(dispatcher, 2);
      this.oscillators[1] = new SlotTable(dispatcher, 13);
      this.oscillators[2] = new SlotTable(dispatcher, 15);
      this.filters = new EventLog[3];
      // filters[0] and filters[1] are built with 4 and filters[2] with 8, the largest number of
      // add calls each one receives before a run.
      this.filters[0] = new EventLog(4);
      this.filters[1] = new EventLog(4);
      this.filters[2] = new EventLog(8);
      this.generators = new ChunkTable[2];
      this.generators[0] = new ChunkTable(1, 1, 13);
      this.generators[1] = new ChunkTable(1, 1, 13);
      this.envelopes = new FrameDataWriter[2];
      this.gains = new CachedBytesSetter[2];
      this.noiseSources = new FieldArray[2];

      // Each generator supplies its own writer, setter and field array, so index i of envelopes,
      // gains and noiseSources belongs to generators[i].
      for(int i = 0; i < 2; ++i) {
         this.envelopes[i] = this.generators[i].createFrameDataWriter();
         this.gains[i] = this.generators[i].createBytesSetter();
         this.noiseSources[i] = this.generators[i].createFieldArray();
      }

      scene.setLayer(16, this.generators[0]);
      scene.setLayer(17, this.generators[1]);
      // With -1 here, the first channel 1 draw with any pattern of 0 or more rebuilds, while a
      // draw with -1 itself is skipped.
      this.currentPattern = -1;
      this.initialized = false;
      // Created last and given this, after every other field is set.
      this.controller = new ScaleConverter(this);
   }

   /**
    * Replaces whatever channels[0] held with only the left track, which is reset, placed at 0,0,
    * hidden, and given value as its frame at 0,0.
    */
   public final void processChannel(int value) {
      this.channels[0].reset();
      this.controller.leftTrack.reset();
      this.controller.leftTrack.setPosition(0, 0);
      this.controller.leftTrack.setFrameAt(0, 0, value);
      this.controller.leftTrack.setVisible(false);
      this.channels[0].add(this.controller.leftTrack);
   }

   public final void draw(ScriptRunner runner, int channel, int pattern) {
      switch(channel) {
      case 0:
         if (!this.initialized) {
            this.clearChannel(0);
            this.filters[0].reset();
            this.filters[0].add(4096, 3200);
            this.filters[0].add(12288, 1);
            this.filters[0].add(12288, 1);
            this.filters[0].add(8192, 0);
            runner.run(this.filters[0], this.oscillators[0]);
         }
         break;
      case 1:
         // Stored even when nothing is rebuilt, so that loadText(1) can compare it with
         // currentPattern.
         this.pendingPattern = pattern;
         if (this.currentPattern != pattern) {
            this.clearChannel(1);
            this.filters[1].reset();
            this.filters[1].add(4096, 3201);
            // With a pattern of 0 or less, the list gets three entries instead of four.
            if (pattern > 0) {
               this.filters[1].add(24576, pattern);
            }

            this.filters[1].add(12544, 1);
            this.filters[1].add(8192, 0);
            runner.run(this.filters[1], this.oscillators[1]);
         }
         break;
      case 2:
         // Channel 2 has no guard; its list is channel 0's four entries followed by channel 1's,
         // with 16384 and 0 in place of the pattern entry.
         this.clearChannel(2);
         this.filters[2].reset();
         this.filters[2].add(4096, 3200);
         this.filters[2].add(12288, 1);
         this.filters[2].add(12288, 1);
         this.filters[2].add(8192, 0);
         this.filters[2].add(4096, 3201);
         this.filters[2].add(16384, 0);
         this.filters[2].add(12544, 1);
         this.filters[2].add(8192, 0);
         runner.run(this.filters[2], this.oscillators[2]);
      }

   }

   public final void loadText(int channel, int value) {
      int index;
      switch(channel) {
      case 0:
         if (!this.initialized) {
            SlotTable table = this.oscillators[0];
            this.envelopes[0].copyFrom(0, table, 0, 1);
            this.gains[0].copyFrom(0, table, 1, 1);
            this.initialized = true;
         }
         break;
      case 1:
         // Runs when the last drawn pattern differs from the loaded one; setting currentPattern at
         // the end makes a repeated call do nothing.
         if (this.currentPattern != this.pendingPattern) {
            SlotTable table = this.oscillators[1];
            this.noiseSources[0].copyFrom(0, table, 0, 13);
            // Example: if entries 0 to 2 are unset and entry 3 is set, firstSet is 3 and entries
            // 0, 1 and 2 receive generators[0].slots[3]; if no entry is set, nothing is filled.
            int firstSet = -1;

            for(index = 0; index < 13; ++index) {
               if (this.noiseSources[0].isSet(index)) {
                  firstSet = index;
                  break;
               }
            }

            // Fill every unset entry with the slot of the first set one
            if (firstSet != -1) {
               for(index = 0; index < 13; ++index) {
                  if (!this.noiseSources[0].isSet(index)) {
                     this.noiseSources[0].setEntry(index, this.generators[0].slots[firstSet]);
                  }
               }
            }

            this.currentPattern = this.pendingPattern;
         }
         break;
      case 2:
         SlotTable table = this.oscillators[2];
         this.envelopes[1].copyFrom(0, table, 0, 1);
         this.gains[1].copyFrom(0, table, 1, 1);
         this.noiseSources[1].copyFrom(0, table, 2, 1);
         // Same steps as processChannel, but for channels[1] and the right track, with frame value
         // 0.
         this.channels[1].reset();
         this.controller.rightTrack.reset();
         this.controller.rightTrack.setPosition(0, 0);
         this.controller.rightTrack.setFrameAt(0, 0, 0);
         this.controller.rightTrack.setVisible(false);
         this.channels[1].add(this.controller.rightTrack);
      }

   }

   public final void clearChannel(int channel) {
      switch(channel) {
      // -1 resets all three channels; any other value outside 0 to 2 changes nothing.
      case -1:
         this.resetFirstChannel();
         this.resetSecondChannel();
         this.resetThirdChannel();
         break;
      case 0:
         this.resetFirstChannel();
         break;
      case 1:
         this.resetSecondChannel();
         break;
      case 2:
         this.resetThirdChannel();
      }

   }

   private void resetFirstChannel() {
      this.gains[0].clearAll();
      this.envelopes[0].clearAll();
      this.oscillators[0].clearAll();
      // Lets the next draw for channel 0 rebuild and the next loadText(0) copy again.
      this.initialized = false;
   }

   private void resetSecondChannel() {
      this.noiseSources[0].clearAll();
      this.oscillators[1].clearAll();
      // pendingPattern is kept, so loadText(1) runs again without a new draw unless the last drawn
      // pattern was -1.
      this.currentPattern = -1;
   }

   private void resetThirdChannel() {
      this.gains[1].clearAll();
      this.envelopes[1].clearAll();
      this.noiseSources[1].clearAll();
      this.oscillators[2].clearAll();
      // Unlike the other resets, this one also clears the pending flag of channels[1], which
      // loadText(2) refills.
      this.channels[1].pending = false;
   }

   public final void attachCanvas(ScreenRenderer sink) {
      // Only channels[1], which holds the right track after loadText(2), is rendered into the
      // sink.
      this.channels[1].renderAll(sink);
   }

   /**
    * This method and the next three pass their arguments unchanged to loadText.
    */
   public final void setOffset(int channel, int pattern) {
      this.loadText(channel, pattern);
   }

   public final void setTarget(int channel, int pattern) {
      this.loadText(channel, pattern);
   }

   public final void setChannel(int channel, int pattern) {
      this.loadText(channel, pattern);
   }

   public final void setLevel(int channel, int pattern) {
      this.loadText(channel, pattern);
   }

   /**
    * This method and the next two pass the channel to clearChannel.
    */
   public final void setLevel(int channel) {
      this.clearChannel(channel);
   }

   public final void setShake(int channel) {
      this.clearChannel(channel);
   }

   public final void select(int channel) {
      this.clearChannel(channel);
   }

   /**
    * This method and the next three pass the value to processChannel.
    */
   public final void setMode(int value) {
      this.processChannel(value);
   }

   public final void setVolume(int value) {
      this.processChannel(value);
   }

   public final void setAmplitude(int value) {
      this.processChannel(value);
   }

   public final void shake(int value) {
      this.processChannel(value);
   }

   /**
    * This method and setTarget(ScreenRenderer) both call the inherited render.
    */
   public final void apply(ScreenRenderer renderer) {
      this.render(renderer);
   }

   public final void setTarget(ScreenRenderer renderer) {
      this.render(renderer);
   }
}
