/*
 * Serves the bytes of one entry inside a local zip file as a DataSource. The zip path and entry
 * path come from splitting the requested uri with ContainerUtils.splitEntryPath. ZipFile handles
 * are shared by all instances through a static cache keyed by zip path and counted per open, so
 * each open must be matched by close. A caller opens, reads until -1, then closes, and listeners
 * hear of the start, each chunk read and the end.
 */
package com.branovex.android.downloader;

import android.net.Uri;
import android.util.Pair;

import com.branovex.utils.IOUtils;

import mivevan.DataSource;
import mivevan.DataSpec;
import mivevan.TransferListener;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDataSource implements DataSource {

    private final boolean isNetwork = false;
    private final List<TransferListener> listeners;

    private Uri uri;
    private String zipFilePath;
    private DataSpec dataSpec;
    private InputStream fileInputStream;

    private long bytesRemaining;

    private boolean opened;

    public ZipDataSource() {
        this(null);
    }

    public ZipDataSource(TransferListener listener) {
        listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * openCount is the number of unreleased openZipFile calls sharing this handle; the first
     * caller counts as one.
     */
    static class OpenZipFile {
        ZipFile file;
        int openCount;

        public OpenZipFile(ZipFile file) {
            this.file = file;
            this.openCount = 1;
        }
    }

    /** Cache for already opened {@link ZipFile}s. Guarded by its own monitor */
    private static final Map<String, OpenZipFile> ZIP_ENTRY_CACHE = new HashMap<>();

    /**
     * A path not in the cache, including null when nothing was opened, is ignored. The ZipFile is
     * closed and removed only when the count reaches zero, and the entry is removed even if that
     * close fails.
     */
    private static void closeZipFile(String path) {
        synchronized (ZIP_ENTRY_CACHE) {
            final OpenZipFile openZipFile = ZIP_ENTRY_CACHE.get(path);
            if (openZipFile == null) {
                return;
            }
            openZipFile.openCount--;
            if (openZipFile.openCount <= 0) {
                try {
                    openZipFile.file.close();
                } catch (IOException e) {
                    // ignore
                }
                ZIP_ENTRY_CACHE.remove(path);
            }
        }
    }

    /**
     * A second open of the same path returns the cached ZipFile and raises its count, so each
     * successful call needs one closeZipFile. If the ZipFile constructor throws, nothing is
     * cached.
     */
    private static ZipFile openZipFile(String path) throws IOException {
        synchronized (ZIP_ENTRY_CACHE) {
            final OpenZipFile openZipFile = ZIP_ENTRY_CACHE.get(path);
            if (openZipFile != null) {
                openZipFile.openCount++;
                return openZipFile.file;
            }
            final ZipFile result = new ZipFile(path);
            ZIP_ENTRY_CACHE.put(path, new OpenZipFile(result));
            return result;
        }
    }

    /**
     * skip may move fewer bytes than asked, so this loops until dataSpec.b_3 bytes are skipped. A
     * skip of zero with bytes left means the entry ends early, and it raises IOException.
     */
    private void seekTo(DataSpec dataSpec) throws IOException {
        long bytes = dataSpec.b_3;
        while (bytes > 0) {
            long skipped = fileInputStream.skip(bytes);
            bytes -= skipped;
            if (skipped == 0 && bytes > 0) {
                throw new IOException("Unable to seek to position in " + uri);
            }
        }
    }

    @Override
    public void addTransferListener(TransferListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The field resets and onTransferEnd sit in finally, so they run even when closing the stream
     * fails. Listeners are told only if open had succeeded.
     */
    @Override
    public void close() throws ZipDataSourceException {
        uri = null;
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            // Close zip and remove from cache
            closeZipFile(zipFilePath);
        } catch (IOException e) {
            throw new ZipDataSourceException(e);
        } finally {
            zipFilePath = null;
            fileInputStream = null;
            if (opened) {
                opened = false;
                for (TransferListener listener : listeners) {
                    listener.onTransferEnd(this, dataSpec, false);
                }
            }
        }
        dataSpec = null;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws ZipDataSourceException {
        try {
            this.dataSpec = dataSpec;
            uri = dataSpec.uri;

            final Pair<String, String> pair = ContainerUtils.splitEntryPath(uri);
            if (pair == null) {
                throw new FileNotFoundException("Zip file " +  uri + " not found!");
            }
            // Stored before the zip is opened so the failure path below can release it. If opening
            // itself fails, nothing was cached and that release does nothing.
            this.zipFilePath = pair.first;

            final ZipFile zipFile = openZipFile(pair.first);
            final ZipEntry entry = zipFile.getEntry(pair.second);
            if (entry == null) {
                throw new FileNotFoundException("Entry " + pair.second + " not found in " + uri.getPath());
            }
            fileInputStream = zipFile.getInputStream(entry);
            seekTo(dataSpec);

            // A length of -1 means to the end of the entry: size 1000 at offset 200 leaves 800. An
            // offset past the size, or an entry whose size ZipEntry reports as -1, gives a
            // negative count and EOFException.
            bytesRemaining = dataSpec.length == -1 ? entry.getSize() - dataSpec.b_3 : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            // On failure the stream and the cached zip reference are released and opened stays
            // false, so no listener event fires.
            IOUtils.closeQuietly(fileInputStream);
            fileInputStream = null;
            // Close zip and remove from cache
            closeZipFile(zipFilePath);
            zipFilePath = null;
            throw new ZipDataSourceException(e);
        }
        opened = true;
        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec, false);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ZipDataSourceException {
        // Returns -1 once the requested range is used up. Each read is capped at bytesRemaining so
        // it never goes past the range, and a -1 from the stream is passed back without changing
        // the count.
        if (bytesRemaining == 0) {
            return -1;
        } else {
            int bytesRead;
            try {
                bytesRead = fileInputStream.read(buffer, offset, (int) Math.min(bytesRemaining, length));
            } catch (IOException e) {
                throw new ZipDataSourceException(e);
            }
            if (bytesRead > 0) {
                bytesRemaining -= bytesRead;
                for (TransferListener listener : listeners) {
                    listener.onBytesTransferred(this, dataSpec, isNetwork, bytesRead);
                }
            }

            return bytesRead;
        }
    }

    public static class ZipDataSourceException extends IOException {
        public ZipDataSourceException(IOException e) {
            super(e);
        }
    }
}
