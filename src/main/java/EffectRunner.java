/**
 * Keeps four fixed countdown tasks, one per effect index, and an intrusive list of the ones
 * running. trigger starts the task at an index and adds it to the list unless it is already there,
 * so triggering an effect that is running does nothing. The constructor calls clear before filling
 * the task array, and clear touches only the list and the stack.
 */
public final class EffectRunner {
    public CountdownTask[] effects;
    public IntrusiveList activeEffects;
    public ObjectStack pendingEffects;

    public EffectRunner(int size) {
        this.activeEffects = new IntrusiveList(4);
        this.pendingEffects = new ObjectStack(4);
        this.clear();
        this.effects = new CountdownTask[4];
        this.effects[0] = new DelayedPlaceTask();
        this.effects[1] = new DelayedCommand();
        this.effects[2] = new TurnAction();
        this.effects[3] = new AwaitInputPhase();
    }

    public final void clear() {
        this.activeEffects.clear();
        ObjectStack stack = this.pendingEffects;
        while (stack.top > 0)
            stack.pop();
    }

    public final void trigger(int index, int arg1, int arg2, int arg3, int arg4, int arg5) {
        CountdownTask task = this.effects[index];
        boolean found = false;
        this.activeEffects.startIteration();
        CountdownTask cursor;
        // A linear walk over the running tasks that compares by identity.
        while ((cursor = (CountdownTask)this.activeEffects.next()) != null) {
            if (cursor == task) {
                found = true;
                break;
            }
        }
        this.activeEffects.cursor = null;
        if (found)
            return;
        // The first argument to start is always 0; arg1 is not passed on.
        task.start(0, arg2, arg3, arg4, arg5);
        this.activeEffects.add(task);
    }
}
