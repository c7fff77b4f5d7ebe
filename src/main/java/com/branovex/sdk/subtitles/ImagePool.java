/*
 * Caches decoded subtitle bitmaps by id or URI and draws them onto the current subtitle canvas.
 * Images come from base64 data decoded at once or from URIs downloaded through ImageDownloadTask,
 * whose callbacks either insert the bitmap or drop the URI from the pending set. This object's
 * monitor guards the cache map, while pending URIs live in a concurrent map. Drawing needs
 * setCanvas first; a missing image or canvas draws nothing.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import com.branovex.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ImagePool {
    private static final String TAG = "ImagePool";
    private static final int IMAGE_POOL_SIZE = 10;
    private static final Paint IMAGE_PAINT = new Paint();

    /**
     * Built without access ordering, so eviction follows insertion order: putting an eleventh
     * image drops the oldest inserted entry.
     */
    private Map<String, Bitmap> imagePool = new LinkedHashMap<String, Bitmap>(IMAGE_POOL_SIZE) {
        @Override protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > IMAGE_POOL_SIZE;
        }
    };

    /**
     * Used as a set of URIs with a download in flight; key and value are the same string.
     */
    private ConcurrentHashMap<String, String> pendingDownloadURLs = new ConcurrentHashMap<>();

    private Bitmap addImageFromByteArray(String imageId, byte[] data, long size) {
        // size is the array length passed by storeImageFromData, so the whole array is decoded.
        final Bitmap image = BitmapFactory.decodeByteArray(data, 0, (int) size);
        if (image == null) {
            Log.e(TAG, "addImageFromByteArray() - Image is null after decode!!");
            return null;
        }
        addImageFromBitmap(imageId, image);
        return image;
    }

    private boolean addImageFromURI(String subtitleImageURI) {
        synchronized (this) {
            // A URI that is already pending or cached counts as success and no second download
            // starts.
            if (pendingDownloadURLs.containsKey(subtitleImageURI) || imagePool.containsKey(subtitleImageURI)) {
                return true;
            }
        }
        pendingDownloadURLs.put(subtitleImageURI, subtitleImageURI);
        synchronized (this) {
            ImageDownloadTask request = new ImageDownloadTask(this);
            request.execute(subtitleImageURI);
            return true;
        }
    }

    void addImageFromBitmap(String uri, Bitmap image) {
        // Clearing the pending mark as the image is cached lets the same URI be downloaded again
        // if it is later evicted.
        pendingDownloadURLs.remove(uri);
        synchronized (this) {
            imagePool.put(uri, image);
        }
    }

    /**
     * Called when a download fails, so a later request for the URI starts a new one.
     */
    void removePendingDownload(String uri) {
        pendingDownloadURLs.remove(uri);
    }

    private Canvas subtitlesCanvas;

    void setCanvas(Canvas subtitlesCanvas) {
        this.subtitlesCanvas = subtitlesCanvas;
    }

    private void drawImageFromId(String imageId, int x0, int y0, int x1, int y1) {
        Bitmap image;
        synchronized (this) {
            image = imagePool.get(imageId);
        }
        if (image != null) {
            renderImage(x0, y0, x1, y1, image);
        }
    }

    private void drawImageFromURI(String subtitleImageURI, int x0, int y0, int x1, int y1) {
        Bitmap image;
        synchronized (this) {
            image = imagePool.get(subtitleImageURI);
        }
        if (image != null) {
            renderImage(x0, y0, x1, y1, image);
        }
    }

    private void renderImage(int x0, int y0, int x1, int y1, Bitmap image) {
        if (subtitlesCanvas == null || image == null) {
            return;
        }
        final Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
        final Rect target = new Rect(x0, y0, x1, y1);
        subtitlesCanvas.drawBitmap(image, src, target, ImagePool.IMAGE_PAINT);
    }

    /**
     * Returns the image size for layout and decodes the base64 area only on a cache miss; bad
     * base64 or an undecodable bitmap is logged and yields null.
     */
    private Point storeImageFromData(String imageId, String area) {
        Bitmap image;
        synchronized (this) {
            image = imagePool.get(imageId);
        }
        if (image == null) {
            // Decode the base64
            try {
                final byte[] data = Base64.decode(area, Base64.DEFAULT);
                final Bitmap img = addImageFromByteArray(imageId, data, data.length);
                if (img != null) {
                    return new Point(img.getWidth(), img.getHeight());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while decoding embedded image " + imageId + ": " + e.getMessage(), e);
            }
            return null;
        } else {
            return new Point(image.getWidth(), image.getHeight());
        }
    }

    /**
     * A miss starts a download and returns null, so the caller gets a size only on a later call,
     * after the bitmap has arrived.
     */
    private Point storeImageFromURI(String subtitleImageURI) {
        Bitmap image;
        synchronized (this) {
            image = imagePool.get(subtitleImageURI);
        }
        if (image == null) {
            addImageFromURI(subtitleImageURI);
            // The image is downloaded asynchronously and not available yet
            return null;
        } else {
            return new Point(image.getWidth(), image.getHeight());
        }
    }
}
