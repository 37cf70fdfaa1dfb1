/*
 * Loads an image into an ImageView from a drawable id or an http(s) URL. Drawables are set on the
 * calling thread. URLs are fetched on a ThreadHelper background thread, and the decoded bitmap is
 * posted back to the UI thread. Nothing is cached, so every call fetches again.
 */
package com.lanrato.riversdk.core.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image in an ImageView: "drawable://" + a drawable id at once, an http(s) URL once it
 * is fetched. Any other uri, or one that fails, leaves the view as it is.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final String DRAWABLE_SCHEME = "drawable://";
    /**
     * Applies to both the connect and the read, so one fetch can wait up to about thirty seconds
     * before it fails.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance(Context context) {
        return instance;
    }

    public void displayImage(final String uri, final ImageView target) {
        if (uri == null) {
            return;
        }
        if (uri.startsWith(DRAWABLE_SCHEME)) {
            target.setImageResource(Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length())));
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            // Network work must stay off the UI thread, so fetch runs on the background executor.
            ThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetch(uri);
                    if (bitmap != null) {
                        // Views may only be touched on the UI thread. A null bitmap, from a failed
                        // fetch or undecodable data, skips this and leaves the view unchanged.
                        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                target.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }

    private static Bitmap fetch(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // try-with-resources closes the stream, then the finally below drops the connection,
            // on success and on error alike.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Failures are logged and returned as null rather than thrown, because this runs on a
            // background thread.
            LogHelper.e(TAG, "image " + uri + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
