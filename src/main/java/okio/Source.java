package okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies bytes; read moves up to byteCount bytes into the given buffer.
 */
public interface Source extends Closeable {
    long read(Buffer buffer, long byteCount);

    @Override
    void close() throws IOException;

    Timeout timeout();
}
