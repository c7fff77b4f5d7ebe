/*
 * Fetches a subtitle image URL on a background thread and decodes it into a Bitmap. Then, on the
 * main thread, it either stores the image in the owning ImagePool or clears the URL from the
 * pool's pending set. doInBackground saves the URL and any exception in fields for onPostExecute
 * to read, so each instance serves a single execute call.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.branovex.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageDownloadTask";

    private String url;
    private ImagePool imagePool = null;
    private Exception exception;

    ImageDownloadTask(ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    /**
     * A malformed or unreachable URL throws IOException, while data that does not decode yields a
     * null Bitmap instead.
     */
    private Bitmap loadImageFromUri(final String uri) throws IOException {
        final URL url = new URL(uri);
        final URLConnection urlConnection = url.openConnection();
        final InputStream input = urlConnection.getInputStream();
        return BitmapFactory.decodeStream(input);
    }

    @Override protected Bitmap doInBackground(String... params) {
        try {
            // Only the first parameter is used; an empty params array throws and is recorded like
            // any other failure.
            url = params[0];
            return loadImageFromUri(url);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override protected void onPostExecute(Bitmap image) {
        // A null bitmap with no exception means the stream was read but could not be decoded.
        // Either way the URL leaves the pool's pending set, so a later request downloads it again.
        if (exception == null) {
            if (image != null) {
                imagePool.addImageFromBitmap(url, image);
            } else {
                Log.e(TAG,"Unable to add subtitle image to pool: " + url);
                imagePool.removePendingDownload(url);
            }
        } else {
            Log.e(TAG,"Unable to load subtitle image from '" + url + "': " + exception.getMessage(), exception);
            imagePool.removePendingDownload(url);
        }
    }
}
