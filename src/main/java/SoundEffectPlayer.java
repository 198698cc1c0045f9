/**
 * Single-channel player that pairs one slot table with one script text writer. draw runs a
 * three-entry event log through a ScriptRunner against the slot table, loadText keeps the byte
 * array the table then holds, and showSubtitle pushes numbered strings from that array into the
 * writer. Every per-index array has length 1, so index arguments must be 0, or -1 in clearChannel.
 */
public final class SoundEffectPlayer extends ChannelGroup {
   private final SlotTable[] sources = new SlotTable[1];
   private final EventLog[] channels2;
   private static final int[] channelFrequencies = new int[]{3380};
   private ScriptPlayer textWriter;
   private static final int[] channelIds = new int[]{1};
   private byte[][] sampleData;

   public SoundEffectPlayer(ActionDispatcher dispatcher) {
      super(1, channelIds);
      this.sources[0] = new SlotTable(dispatcher, 1);
      this.channels2 = new EventLog[1];
      this.channels2[0] = new EventLog(3);
      this.sampleData = new byte[1][];
      this.textWriter = new ScriptPlayer();
      // Registers the writer on inherited channel 0, the same channel whose scroll setChannelParam
      // sets.
      this.channels[0].add(this.textWriter);
   }

   public final void draw(ScriptRunner runner, int index, int extra) {
      EventLog log = this.channels2[index];
      log.reset();
      log.record(1 << 12, channelFrequencies[index]);
      log.record(3 << 12, 1);
      log.record(2 << 12, 0);
      runner.run(log, this.sources[index]);
   }

   public final void loadText(int index, int extra) {
      // The cast throws ClassCastException unless values[0] holds a byte array; extra is not read.
      this.sampleData[index] = (byte[]) this.sources[index].values[0];
   }

   public final void clearChannel(int index) {
      if (index == -1) {
         for (int i = 0; i <= 0; ++i) {
            this.sources[0].clearAll();
         }
      } else {
         this.sources[index].clearAll();
      }
      this.textWriter.reset();
   }

   public final void renderTitle(ChunkTable chunks, int style) {
      this.textWriter.reset();
      this.textWriter.setTint(7362587, 4465681);
      this.textWriter.setData(chunks);
      // Styles other than 15 and 22 leave the frame as the reset left it.
      if (style == 15) {
         this.textWriter.setFrame(8);
      } else if (style == 22) {
         this.textWriter.setFrame(10);
      }
   }

   public final void setChannelParam(int param, int value) {
      this.channels[0].setScroll(param, value);
   }

   public final void showSubtitle(int extra, int line) {
      // Line numbers of 12 and above clear the script. Lower numbers are read from sampleData[0]
      // whatever extra is, so loadText must have filled slot 0 first.
      if (line >= 12) {
         this.textWriter.setScript("");
      } else {
         this.textWriter.setScript(SlotBuffer.readString(this.sampleData[0], line));
         this.textWriter.requestStep();
         this.textWriter.advance();
      }
   }
}
