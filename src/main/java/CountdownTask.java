/**
 * One of the timed match effects run by EffectRunner. start arms it with the trigger's values,
 * isExpired runs one frame and returns true when the effect is over, handleEvent passes it a
 * message.
 */
public abstract class CountdownTask
{
    protected int step;
    protected int target;
    protected int limit;
    protected int counter;
    protected int playerIndex;
    protected int remaining;
    protected int initialDelay;
    protected int holdTicks;

    public abstract void start(int kind, int a, int b, int c, int d);

    public abstract boolean isExpired();

    public void handleEvent(int type, int data)
    {
    }

    public final void start(int n)
    {
        this.counter = n;
    }

    public final void setStep(int step)
    {
        this.step = step;
    }

    public final void setTarget(int target)
    {
        this.target = target;
    }

    public final void setLimit(int limit)
    {
        this.limit = limit;
    }
}
