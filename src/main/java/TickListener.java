/**
 * Interface for tick listeners
 */
public interface TickListener {
  void tick(ActorFrame actor, Character unit);
}
