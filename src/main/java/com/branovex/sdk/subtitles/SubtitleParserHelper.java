package com.branovex.sdk.subtitles;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branovex.utils.Log;

import mivevan.abu;
import mivevan.aff;
import mivevan.afs;
import mivevan.qc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * Does the subtitle decoding on a handler thread
 */
class SubtitleParserHelper implements Handler.Callback {
    private static final String TAG = "SubtitleParserHelper";

    /**
     * All message handling runs on the parser looper, so the helper and native instance are only
     * touched from that thread once the constructor has returned.
     */
    private static final int MSG_FORMAT = 0;
    private static final int MSG_SAMPLE = 1;
    private static final int MSG_DISPOSE = 2;
    private static final int MSG_POSITION = 3;
    private static final int MSG_FLUSH = 4;

    /**
     * Scaling mode where the subtitle is scaled to fill.
     */
    static final int IMAGE_SCALE_FILL = 0;
    static final int IMAGE_SCALE_WIDTH_BOTTOM = 1;
    static final int IMAGE_SCALE_WIDTH_TOP = 2;
    /**
     * Scaling mode that keeps the image ratio.
     */
    static final int IMAGE_SCALE_FIT = 3;

    // The supported edge types
    static final int EDGE_TYPE_NONE = 0;
    static final int EDGE_TYPE_OUTLINE = 1;
    static final int EDGE_TYPE_DROP_SHADOW = 2;
    static final int EDGE_TYPE_RAISED = 3;
    static final int EDGE_TYPE_DEPRESSED = 4;

    private long handle;
    private final Handler rendererHandler;
    private final Handler parserHandler;

    private Helper helper;
    private final ImagePool imagePool;
    private String baseUrl;

    static
    {
        nativeInit();
    }

    private static native void nativeInit();

    /**
     * Creates the SubtitlesHelper
     *
     * @param handlerThread the looper of the background thread on which this should run
     * @param handler       to send messages about the available image buffers to the renderer.
     */
    public SubtitleParserHelper(Looper handlerThread, Handler handler) {
        this.rendererHandler = handler;
        this.parserHandler = new Handler(handlerThread, this);
        this.imagePool = new ImagePool();
        createInstance();
    }

    private native void createInstance();
    private native void disposeInstance();

    /**
     * Adds a message to dispose the instance to the message queue.
     */
    synchronized void disposeWhenReady() {
        parserHandler.obtainMessage(MSG_DISPOSE).sendToTarget();
    }

    @Override
    protected void finalize() throws Throwable {
        // The native instance is also released when the object is collected, even if it was
        // disposed earlier through disposeWhenReady.
        super.finalize();
        disposeInstance();
    }

    /**
     * Returns a raw input buffer from the helper of the current type, or null if there is none.
     *
     * @return an input buffer which should be returned to this helper using {@link #enqueueInputBuffer(abu, String, boolean)}.
     */
    abu dequeueInputBuffer() {
        if (helper != null) {
            return helper.dequeueInputBuffer();
        }
        return null;
    }

    /**
     * The buffer must be dequeued via {@link #dequeueInputBuffer()} first, cleared and then passed to this method
     * in order to reuse them.
     *
     * @param buffer          the raw data to parse
     * @param baseUrl         the base of the url to append relative urls in the stream, can be null
     * @param shouldSubmitForDecompression if true then the sample is parsed, if false it is only
     *                        handed back to the helper for reuse
     */
    void enqueueInputBuffer(abu buffer, String baseUrl, boolean shouldSubmitForDecompression) {
        // The base url is stored at once, but the parse that uses it runs later on the parser
        // thread.
        this.baseUrl = baseUrl;
        // The flag travels as arg1, 1 or 0, and handleMessage reads it back.
        parserHandler.obtainMessage(MSG_SAMPLE, shouldSubmitForDecompression ? 1 : 0, 0, buffer).sendToTarget();
    }

    void flush() {
        parserHandler.obtainMessage(MSG_FLUSH).sendToTarget();
    }

    void setFormat(qc format) {
        parserHandler.obtainMessage(MSG_FORMAT, format).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FORMAT:
                handleFormat((qc) msg.obj);
                break;
            case MSG_SAMPLE:
                handleSample((abu) msg.obj, msg.arg1 == 1);
                break;
            case MSG_DISPOSE:
                disposeInstance();
                break;
            case MSG_POSITION:
                handlePosition((Long) msg.obj);
                break;
            case MSG_FLUSH:
                handleFlush();
                break;
        }
        return true;
    }

    private void handleFlush() {
        if (helper != null) {
            helper.flush();
        }
    }

    private void handleFormat(qc format) {
        // The old helper is dropped first, so a null or unknown format leaves no helper and
        // samples are ignored.
        helper = null;
        if (format != null) {
            final int type;
            if ("application/x-mp4-vtt".equals(format.e)) {
                type = TYPE_MP4_WEBVTT;
                helper = new Mp4WebVttHelper();
            } else if ("text/vtt".equals(format.e)) {
                type = TYPE_WEBVTT;
                helper = new WebVttHelper();
            } else if ("application/ttml+xml".equals(format.e)) {
                type = TYPE_TTML;
                helper = new TtmlHelper();
            } else if ("text/plain".equals(format.e)) {
                type = TYPE_SRT;
                helper = new SrtHelper();
            } else if ("application/cea-608".equals(format.e)) {
                type = TYPE_CEA608;
                helper = new Cea608Helper();
            } else {
                Log.e(TAG, "Unknown mime type for subtitle track: " + format.e);
                return;
            }
            // The native type is set only for a known mime type; an unknown one returns before
            // this call.
            setType(type);
        }
    }

    private void handlePosition(long time) {
        if (helper != null) {
            helper.onPlayerPositionUpdated(time);
        }
    }

    private void handleSample(abu buffer, boolean shouldSubmitForDecompression) {

        if (helper != null) {
            helper.enqueueInputBuffer(buffer, shouldSubmitForDecompression);
        }
    }

    /**
     * Updates the current position of the player
     *
     * @param time the new position
     */
    void updatePlayerPosition(long time) {
        parserHandler.obtainMessage(MSG_POSITION, time).sendToTarget();
    }

    native void setType(int type);

    native void setImageScalingMode(int mode);

    native void enableDebugRendering(boolean enabled);

    native void enableRenderDrawOnCanvasArea(boolean enabled);

    native void enableRenderAutoFlowText(boolean enabled);

    native void setRenderFontScale(float scale);

    native void setRenderFontSize(int size, boolean autoScale);

    native void setRenderBottomMargin(int size);

    native void setRenderTopMargin(int size);

    native void setRenderLeftMargin(int size);

    native void setRenderRightMargin(int size);

    native void setRenderForegroundColor(int color, boolean overwrite);

    native void setRenderBackgroundColor(int color, boolean overwrite);

    native void setRenderRegionColor(int color, boolean overwrite);

    native void setRenderWindowColor(int color, boolean overwrite);

    native void setRenderEdgeType(int type);

    native void setRenderEdgeThickness(int thickness, boolean autoScale);

    native void setRenderEdgeColor(int color, boolean overwrite);

    native void setRenderEdgeBlurRadius(int radius, boolean autoScale);

    //state is passed as arg since the state can be kept in the java class
    native void render(SubtitlesRenderContext state, ImagePool imagePool);

    native void clearPool();

    ImagePool imagePool() {
        return imagePool;
    }

    native void parseByteArray(byte[] data, long timeUs);

    native void parseString(String data, String baseUrl, long timeUs);

    native boolean updateRenderModel(long timeUs);

    static final int TYPE_UNKNOWN = -1;
    static final int TYPE_WEBVTT = 0;
    static final int TYPE_SRT = 1;
    static final int TYPE_TTML = 2;
    static final int TYPE_CEA608 = 3;
    static final int TYPE_MP4_WEBVTT = 4;

    final static class CeaInputBuffer extends abu implements Comparable<CeaInputBuffer>  {
        private long queuedInputBufferCount;

        private CeaInputBuffer() {}

        @Override
        public int compareTo(CeaInputBuffer o) {
            // end of stream objects have to be at the end
            if (isEndOfStream() != o.isEndOfStream()) {
                // End-of-stream buffers sort after every other buffer, whatever their time.
                return isEndOfStream() ? 1 : -1;
            }
            // Orders by time and then by enqueue count, so two samples with equal timeUs keep the
            // order they arrived in.
            long x = timeUs - o.timeUs;
            if (x == 0) {
                x = queuedInputBufferCount - o.queuedInputBufferCount;
                if (x == 0) {
                    return 0;
                }
            }
            return x > 0 ? 1 : -1;
        }
    }

    interface Helper {
        abu dequeueInputBuffer();

        void enqueueInputBuffer(abu buffer, boolean shouldSubmitForDecompression);

        /**
         * Called when there should be a flush
         */
        void flush();

        void onPlayerPositionUpdated(long time);
    }

    abstract class BaseHelper implements Helper {

        private abu inputBuffer;
        private int type;

        protected BaseHelper(int type) {
            inputBuffer = new abu();
            this.type = type;
        }

        @Override
        public synchronized abu dequeueInputBuffer() {
            abu buffer = inputBuffer;
            inputBuffer = null;
            return buffer;
        }

        @Override
        public void enqueueInputBuffer(abu buffer, boolean shouldSubmitForDecompression) {
            if (shouldSubmitForDecompression) {
                // Long.MAX_VALUE in subsampleOffsetUs means no offset is set, so the sample time
                // is used instead.
                long time = buffer.subsampleOffsetUs == Long.MAX_VALUE ? buffer.timeUs : buffer.subsampleOffsetUs;
                try {
                    // The text is read from the backing array up to limit, so the buffer must hold
                    // its data from index 0.
                    parseString(new String(buffer.data.array(), 0, buffer.data.limit()), baseUrl, time);
                }
                catch (Exception e) {
                    // the parser may throw exceptions if it cannot process the sample
                    // ignore them
                }
            }
            // The buffer is handed back only after parsing, so dequeueInputBuffer returns null
            // while a sample is still queued or being parsed.
            synchronized (this) {
                this.inputBuffer = buffer;
            }
        }

        @Override
        public void flush() {
            // setType is called again with the same type to reset the native parser after the pool
            // is cleared.
            clearPool();
            setType(type);
        }

        @Override
        public void onPlayerPositionUpdated(long timeUs) {
            // not used by this class
        }
    }

    /**
     * Keeps the CEA-608 buffers ordered by time and parses them once the player position reaches them.
     */
    class Cea608Helper implements Helper {

        private static final int NUM_INPUT_BUFFERS = 10;

        private final LinkedList<CeaInputBuffer> availableInputBuffers = new LinkedList<>();
        private final PriorityQueue<CeaInputBuffer> queuedInputBuffers = new PriorityQueue<>();
        private long queuedInputBufferCount;

        Cea608Helper() {
            for (int i = 0; i < NUM_INPUT_BUFFERS; i++) {
                availableInputBuffers.add(new CeaInputBuffer());
            }
        }

        @Override
        public synchronized abu dequeueInputBuffer() {
            if (!availableInputBuffers.isEmpty()) {
                return availableInputBuffers.pollFirst();
            }
            return null;
        }

        @Override
        public void enqueueInputBuffer(abu buffer, boolean shouldSubmitForDecompression) {
            if (buffer instanceof CeaInputBuffer) {
                CeaInputBuffer typedBuffer = (CeaInputBuffer) buffer;
                // The running count breaks ties between equal timestamps in the priority queue;
                // flush resets it to zero.
                typedBuffer.queuedInputBufferCount = queuedInputBufferCount++;
                // Decode-only samples and samples that are not to be parsed go straight back to
                // the pool without ever being queued.
                if (shouldSubmitForDecompression && !buffer.isDecodeOnly()) {
                    queuedInputBuffers.add(typedBuffer);
                } else {
                    synchronized (this) {
                        availableInputBuffers.add(typedBuffer);
                    }
                }
            }
        }

        @Override
        public synchronized void flush() {
            // Queued buffers that were never parsed return to the pool, so all ten buffers are
            // available again after a flush.
            while (!queuedInputBuffers.isEmpty()) {
                CeaInputBuffer buffer = queuedInputBuffers.poll();
                availableInputBuffers.add(buffer);
            }
            queuedInputBufferCount = 0;
            // Clearing the pool and setting the type again resets the native parser state for this
            // format.
            clearPool();
            setType(TYPE_CEA608);
        }

        @Override
        public void onPlayerPositionUpdated(long time) {
            while (!queuedInputBuffers.isEmpty()) {
                CeaInputBuffer buffer = queuedInputBuffers.peek();
                // The queue head has the smallest time, so the loop stops at the first buffer
                // still ahead of the player position.
                if (buffer.timeUs <= time) {
                    buffer = queuedInputBuffers.poll();
                    long bufferTime = buffer.subsampleOffsetUs == Long.MAX_VALUE ? buffer.timeUs : buffer.subsampleOffsetUs;
                    try {
                        // slow but does not matter
                        byte[] bytes = Arrays.copyOfRange(buffer.data.array(), 0, buffer.data.limit());
                        parseByteArray(bytes, bufferTime);
                    }
                    catch (Exception e) {
                        // the parser may throw exceptions if it cannot process the sample
                        // ignore them
                    }
                    synchronized (this) {
                        // the buffer is kept for later use
                        availableInputBuffers.add(buffer);
                    }
                } else {
                    // we are done here
                    break;
                }
            }
        }
    }

    /**
     * Converts MP4 embedded WebVTT samples to WebVTT text before parsing them.
     */
    class Mp4WebVttHelper implements Helper {

        private final int BOX_HEADER_SIZE = 8;

        private final int TYPE_payl = afs.a_4("payl");
        private final int TYPE_sttg = afs.a_4("sttg");
        private final int TYPE_vttc = afs.a_4("vttc");

        private final aff sampleData;
        private abu inputBuffer;

        Mp4WebVttHelper() {
            inputBuffer = new abu();
            sampleData = new aff();
        }

        @Override
        public synchronized abu dequeueInputBuffer() {
            abu buffer = inputBuffer;
            inputBuffer = null;
            return buffer;
        }

        @Override
        public void enqueueInputBuffer(abu buffer, boolean shouldSubmitForDecompression) {
            if (shouldSubmitForDecompression) {
                try {
                    final String vtt = parseBoxes(buffer);
                    if(vtt != null) {
                        long time = buffer.subsampleOffsetUs == Long.MAX_VALUE ? buffer.timeUs : buffer.subsampleOffsetUs;
                        parseString(vtt, baseUrl, time);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            synchronized (this) {
                this.inputBuffer = buffer;
            }
        }

        @Override
        public void flush() {
            clearPool();
            setType(TYPE_MP4_WEBVTT);
        }

        @Override
        public void onPlayerPositionUpdated(long timeUs) {
            // not used by this class
        }

        /**
         * Builds a WebVTT document from the vttc boxes of the sample; other top level boxes are skipped.
         */
        private String parseBoxes(abu buffer) {
            String webvtt = "WEBVTT\n\n";
            sampleData.a(buffer.data.array(), buffer.data.limit());

            while (sampleData.a_5() > 0) {
                if (sampleData.a_5() < BOX_HEADER_SIZE) {
                    Log.e("SubtitleParserHelper", "Invalid Mp4 WebVTT Top Level box header");
                    return null;
                }
                // Each box starts with a 4-byte size that includes the 8-byte header, followed by
                // a 4-byte type.
                int remainingAtomSize = sampleData.k();
                int atomType = sampleData.k();
                if (atomType == TYPE_vttc) {
                    remainingAtomSize -= BOX_HEADER_SIZE;
                    // Every cue gets a fixed 0 to 60 second range; the sample time passed to
                    // parseString sets where it starts.
                    webvtt += "00:00:00.000 --> 00:01:00.000";
                    while (remainingAtomSize > 0) {
                        if (remainingAtomSize < BOX_HEADER_SIZE) {
                            Log.e("SubtitleParserHelper", "Invalid Mp4 WebVTT vtt cue box header");
                            return null;
                        }
                        int childAtomSize = sampleData.k();
                        int childAtomType = sampleData.k();
                        remainingAtomSize -= BOX_HEADER_SIZE;

                        // only the cue settings (sttg) and the cue text (payl) end up in the output
                        final int payloadSize = childAtomSize - BOX_HEADER_SIZE;
                        String text = afs.a(sampleData.a_4, sampleData.c(), payloadSize);
                        sampleData.d(payloadSize);
                        remainingAtomSize -= payloadSize;

                        if (childAtomType == TYPE_sttg) {
                            webvtt += " " + text.trim();
                        }
                        webvtt += "\n";
                        if (childAtomType == TYPE_payl) {
                            webvtt += text.trim();
                        }
                        // Makes sure each cue ends with a blank line, which separates the cues in
                        // the WebVTT text.
                        if (!webvtt.endsWith("\n\n")) {
                            if (!webvtt.endsWith("\n")) {
                                webvtt += "\n";
                            }
                            webvtt += "\n";
                        }
                    }
                } else {
                    // Skips the rest of any top level box that is not vttc; the header has already
                    // been read.
                    sampleData.d(remainingAtomSize - BOX_HEADER_SIZE);
                }
            }
            return webvtt;
        }
    }

    class TtmlHelper extends BaseHelper {
        TtmlHelper() {
            super(TYPE_TTML);
        }
    }

    class SrtHelper extends BaseHelper {
        SrtHelper() {
            super(TYPE_SRT);
        }
    }

    class WebVttHelper extends BaseHelper {
        WebVttHelper() {
            super(TYPE_WEBVTT);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface EdgeType {}
}
