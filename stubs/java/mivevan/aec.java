// Stand-in for the media engine's DataSourceInputStream (obfuscated name aec): reads a data source as a stream.
package mivevan;

import java.io.IOException;
import java.io.InputStream;

public class aec extends InputStream {
    private final aea dataSource;
    private final aed dataSpec;
    private final byte[] singleByte = new byte[1];
    private boolean opened;
    private boolean closed;

    public aec(aea dataSource, aed dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    /** open: opens the source now (it is opened on the first read otherwise). */
    public void a() throws IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
    }

    @Override
    public int read() throws IOException {
        int length = read(singleByte, 0, 1);
        return length == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        aep.b(!closed);
        a();
        int bytesRead = dataSource.read(buffer, offset, length);
        return bytesRead == C.RESULT_END_OF_INPUT ? -1 : bytesRead;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            dataSource.close();
            closed = true;
        }
    }
}
