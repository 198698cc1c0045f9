// Element type of the in-memory archive handed to ResourceLoader2; the loader keeps no entries.
public final class ArchiveEntry {
}
