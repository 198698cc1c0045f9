/**
 * Parses a text listing into FileEntry records and keeps a flag for each entry. draw drops the
 * current entries, clears source and runs the given ScriptRunner with three recorded events
 * against source; loadText then splits the byte array in source slot 0 into lines, groups them
 * into entries and sums their numbers into totalSize. The accessors index entries directly, so
 * they need loadText to have run.
 */
public class ItemList
  implements SpriteRenderer
{
  private SlotTable source;
  private EventLog buffer;
  public FileEntry[] entries;
  public long totalSize;

  public ItemList(ActionDispatcher dispatcher)
  {
    this.source = new SlotTable(dispatcher, 1);
    this.buffer = new EventLog(3);
  }

  /**
   * Sums the number of each entry whose flag is 1; e.g. flags 1, 0, 1 with numbers 10, 20, 30 give
   * 40.
   */
  public final long selectedSize() {
    long total = 0L;
    for (int i = 0; i < this.entries.length; i++) if (this.entries[i].count == 1) total += this.entries[i].timestamp;
    return total;
  }

  public final int entryCount() {
    return this.entries == null ? 0 : this.entries.length;
  }

  public final String getEntryName(int index) {
    return this.entries[index].name;
  }

  public final String[] getEntryFields(int index) {
    return this.entries[index].tags;
  }

  public final int getEntryFlag(int index) {
    return this.entries[index].count;
  }

  public final void setEntryFlag(int index, int value) {
    this.entries[index].count = value;
  }

  public final void clearFlagsFrom(int index) {
    for (int i = index; i < this.entries.length; i++)
      this.entries[i].count = 0;
  }

  public final void draw(ScriptRunner runner, int unused1, int unused2)
  {
    clearChannel(0);
    this.buffer.reset();
    this.buffer.record(4096, 1);
    this.buffer.record(12288, 1);
    this.buffer.record(8192, 0);
    runner.run(this.buffer, this.source);
  }

  /**
   * A run of CR and LF bytes ends a line and is skipped as a whole, so blank lines vanish:
   * "a\r\n\r\nb" gives "a" and "b". Bytes are decoded with the platform's default charset.
   */
  public final void loadText(int param1, int param2)
  {
    byte[] data = (byte[])this.source.values[0];
    String[] lines = new String[data.length];
    int lineCount = 0;
    for (int i = 0; i < data.length;)
    {
      int start = i;
      while ((i < data.length) && (data[i] != 10) && (data[i] != 13)) i++;
      lines[(lineCount++)] = new String(data, start, i - start);
      while ((i < data.length) && ((data[i] == 10) || (data[i] == 13))) i++;
    }

    if (lineCount < lines.length)
    {
      String[] trimmed = new String[lineCount];
      System.arraycopy(lines, 0, trimmed, 0, lineCount);
      lines = trimmed;
    }

    // One entry per numeric line: lines A, x, y, 100, B, 5 give A with tags x and y and number
    // 100, then B with no tags and number 5, so totalSize is 105.
    this.entries = new FileEntry[countNumbers(lines)];
    for (int i = 0; i < this.entries.length; i++) this.entries[i] = new FileEntry();
    this.totalSize = 0L;
    int offset = 0;
    for (int i = 0; (offset < lines.length) && (i < this.entries.length); i++)
    {
      offset = parseEntry(lines, offset, this.entries[i]);
      this.totalSize += this.entries[i].timestamp;
    }
  }

  private static int countNumbers(String[] lines)
  {
    int count = 0;
    boolean prevWasNumber = false;
    for (int i = 0; i < lines.length; i++) {
      try { Integer.parseInt(lines[i]); count++; prevWasNumber = true;
      } catch (NumberFormatException e)
      {
        prevWasNumber = false;
      }

    }

    // A listing whose last line is not an integer yields no entries.
    if (!prevWasNumber) return 0;
    return count;
  }

  /**
   * The line at offset is the name; every following line up to the next one that parses as a long
   * becomes a tag, and that number is stored. Returns the index after the number, or -1 when none
   * follows.
   */
  private static int parseEntry(String[] lines, int offset, FileEntry entry)
  {
    entry.name = lines[(offset++)];
    for (int j = offset; j < lines.length; j++)
      try {
        long value = Long.parseLong(lines[j]);
        int len = j - offset;
        entry.tags = (lines == null ? null : new String[len]);
        if (lines != null) System.arraycopy(lines, offset, entry.tags, 0, len);
        entry.timestamp = value;
        return j + 1;
      }
      catch (NumberFormatException e)
      {
      }
    return -1;
  }

  public final void clearChannel(int index) {
    this.entries = null;
    this.source.clearAll();
  }

  private ItemList()
  {
  }

  /**
   * Codes 3100 to 3102, 450 to 456 and 100 to 121 are enabled only at the first code of each
   * range; 3110 to 3135 and 200 to 225 look up cardKinds by offset; 301, 501 and 601 are disabled;
   * all others are enabled.
   */
  public static boolean isEnabledCode(int code)
  {
    if ((3100 <= code) && (code <= 3102)) return code - 3100 == 0;
    if ((3110 <= code) && (code < 3136))
    {
      code -= 3110;
      // Offsets 22 and 24 use the entries for 2 and 15, e.g. 3132 reads cardKinds[2]; offset 23 is
      // always enabled.
      if (code == 22) code = 2;
      else if (code == 24) code = 15;
      if (code == 23) return true;
      return CardTables.cardKinds[code] == 0;
    }
    if ((200 <= code) && (code < 226)) return CardTables.cardKinds[(code - 200)] == 0;
    if ((450 <= code) && (code < 457)) return code - 450 == 0;
    if ((100 <= code) && (code < 122)) return code - 100 == 0;
    if ((code == 301) || (code == 501) || (code == 601)) return false;
    return true;
  }
}
