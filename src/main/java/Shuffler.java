/**
 * A shuffled deal of the numbers 0 to count - 1: shuffle mixes them, next deals them in turn and
 * starts again when all are dealt.
 */
public final class Shuffler
{
    private int[] values = new int[0];
    private int pos;

    public final void reset()
    {
        values = new int[0];
        pos = 0;
    }

    public final void setCount(int count)
    {
        values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = i;
        pos = 0;
    }

    public final void shuffle()
    {
        for (int i = values.length - 1; i > 0; i--)
        {
            int j = LcgRandom.nextInt(i + 1);
            int t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
        pos = 0;
    }

    public final int next()
    {
        if (values.length == 0)
            return 0;
        if (pos >= values.length)
            pos = 0;
        return values[pos++];
    }
}
