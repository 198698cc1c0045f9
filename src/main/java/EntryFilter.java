/**
 * Predicate that decides whether a given Decoder entry is accepted.
 */
public interface EntryFilter {
    boolean accept(Decoder phraseData);
}
