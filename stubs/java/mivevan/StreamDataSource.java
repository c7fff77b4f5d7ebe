// Stand-in helper for the media engine's file, asset and content data sources: reads an InputStream.
package mivevan;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

abstract class StreamDataSource implements aea {
    private final aeo listener;
    private InputStream inputStream;
    private Uri uri;
    private aed dataSpec;
    private long bytesRemaining;

    StreamDataSource(aeo listener) {
        this.listener = listener;
    }

    /** Opens the stream for the request. */
    abstract InputStream openStream(aed dataSpec) throws IOException;

    /** Wraps a failure in the source's own exception type. */
    abstract IOException wrap(IOException e);

    @Override
    public void addTransferListener(aeo transferListener) {
        // The one listener is given at construction.
    }

    @Override
    public long open(aed dataSpec) throws IOException {
        try {
            this.dataSpec = dataSpec;
            uri = dataSpec.a;
            if (listener != null) {
                listener.onTransferInitializing(this, dataSpec, false);
            }
            inputStream = openStream(dataSpec);
            long skipped = inputStream.skip(dataSpec.b_3);
            if (skipped < dataSpec.b_3) {
                throw new java.io.EOFException();
            }
            bytesRemaining = dataSpec.c;
            if (listener != null) {
                listener.onTransferStart(this, dataSpec, false);
            }
            return bytesRemaining;
        } catch (IOException e) {
            throw wrap(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
        int bytesRead;
        try {
            bytesRead = inputStream.read(buffer, offset, toRead);
        } catch (IOException e) {
            throw wrap(e);
        }
        // A stream that ends early only reports end of input here, while ExoPlayer's asset and
        // file sources throw an EOFException-based error when a known length is not reached.
        if (bytesRead == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= bytesRead;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, dataSpec, false, bytesRead);
        }
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw wrap(e);
        } finally {
            if (inputStream != null && listener != null) {
                listener.onTransferEnd(this, dataSpec, false);
            }
            inputStream = null;
        }
    }
}
