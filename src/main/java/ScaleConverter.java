/**
 * Converts values to level offsets and back, using a fixed base per range, a scale of 15 and a
 * shift of 17. The constructor attaches one sprite node to each of the generator's first two
 * sources.
 */
public class ScaleConverter {
  SpriteNode leftTrack;
  SpriteNode rightTrack;

  ScaleConverter(ToneGenerator generator) {
    this.leftTrack = new SpriteNode();
    this.rightTrack = new SpriteNode();
    this.leftTrack.setSource(generator.generators[0]);
    this.rightTrack.setSource(generator.generators[1]);
  }

  public ScaleConverter() {}

  /**
   * The high flag picks the smaller base. The product must fit in an int, so the value must lie
   * within about 143 million of the base.
   */
  public static int toLevelOffset(int value, boolean high) {
    if (high) {
      return (value - 1114112) * 15 >> 17;
    } else {
      return (value - 1245184) * 15 >> 17;
    }
  }

  /**
   * The shift rounds toward negative infinity. For example, 327680 + 131072 gives 131072 * 15 >>
   * 17 = 15.
   */
  public static int toLevelLow(int value) { return (value - 327680) * 15 >> 17; }

  public static int toLevelHigh(int value) { return (value - 720896) * 15 >> 17; }

  /**
   * Inverse of toLevelLow: 15 gives 131072 + 327680 = 458752. Division truncates toward zero, and
   * level must stay below 16384 in size or the shift overflows.
   */
  public static int fromLevelLow(int level) { return (level << 17) / 15 - -327680; }

  public static int fromLevelHigh(int level) { return (level << 17) / 15 - -720896; }

  /**
   * Shift binds looser than subtraction, so this is (value - maxRange * count) * 2 / count². For
   * value 100, count 5 and maxRange 10 that is 100 / 25 = 4. A count of 0 throws
   * ArithmeticException.
   */
  public static int ratioOf(int value, int count, int maxRange) { return (value - maxRange * count << 1) / (count * count); }
}
