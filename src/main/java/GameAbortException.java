/**
 * Unchecked exception type that declares no fields, constructors or methods of its own.
 */
public final class GameAbortException extends RuntimeException {
}
