/*
 * Downloads in doInBackground by copying the URL's stream into a byte array on a worker thread.
 * onPostExecute runs on the main thread: it decodes the bytes, and only when decoding succeeds it
 * caches them in AdvancedOfferwallActivity.imageCache by URL and sets the bitmap. It then always
 * calls onLoaded, an empty hook for subclasses.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread, keeps its bytes in AdvancedOfferwallActivity's cache and
 * sets it on the view.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, byte[]> {
    /**
     * Protected so subclasses can pass the target view to their own callbacks.
     */
    protected final ImageView view;
    private final String url;

    public ImageLoadTask(ImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        // try-with-resources closes the stream whether the copy succeeds or throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies up to 4096 bytes per read and stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.warn("image download failed : " + url + ", " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] bin) {
        // Null bytes or bytes that do not decode give a null bitmap; these are not cached, so a
        // bad image is fetched again next time.
        Bitmap bitmap = bin == null ? null : BitmapFactory.decodeByteArray(bin, 0, bin.length);
        if (bitmap != null) {
            AdvancedOfferwallActivity.imageCache.put(url, bin);
            view.setImageBitmap(bitmap);
        }
        // Called on success and on failure alike, so subclasses also learn of failures.
        onLoaded(bitmap);
    }

    /** The image set on the view, or null when none could be had. */
    protected void onLoaded(Bitmap bitmap) {
    }
}
