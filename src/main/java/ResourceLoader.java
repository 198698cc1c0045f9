/*
 * Declares a loader that reports a version, builds resources of a type from bytes or by index,
 * opens a stream by index and length, and releases itself.
 */
import java.io.InputStream;

public interface ResourceLoader {
    int version();
    @SuppressWarnings("ClassEscapesDefinedScope")
    Object loadResource(final int type, final byte[] data);
    @SuppressWarnings("ClassEscapesDefinedScope")
    Object loadResourceAt(final int type, final int index, final byte[] versionKey);
    @SuppressWarnings("ClassEscapesDefinedScope")
    InputStream openStream(final int index, final int length);
    @SuppressWarnings("ClassEscapesDefinedScope")
    void release();
}
