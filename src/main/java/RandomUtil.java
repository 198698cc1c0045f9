import java.util.Random;

/**
 * Shared time-seeded Random with a bounded draw, plus a sleep that ignores interruption.
 */
public final class RandomUtil
{
  private static final Random random = new Random(System.currentTimeMillis());

  public static int randomBelow(int n)
  {
    // Masking the sign bit keeps the value non-negative, so for positive n the result is 0 to n-1.
    return (random.nextInt() & 0x7FFFFFFF) % n;
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }

  private RandomUtil()
  {
  }
}
