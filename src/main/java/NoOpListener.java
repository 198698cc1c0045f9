/**
 * A tick listener whose tick does nothing with the actor or the character.
 */
public final class NoOpListener implements TickListener {
   public final void tick(ActorFrame actor, Character character) {
   }
}
