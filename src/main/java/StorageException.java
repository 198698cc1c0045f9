/**
 * Checked error raised around free-space queries; DownloadScreen2 answers it with state 11.
 */
public final class StorageException extends Exception
{
}
