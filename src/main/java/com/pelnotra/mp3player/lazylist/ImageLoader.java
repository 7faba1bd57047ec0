/*
 * Loads bitmaps from content URIs on a three-thread pool and shows them in ImageViews. Results,
 * failures included, are kept in an in-memory map keyed by URI. DisplayImage records which URI
 * each view last asked for, shows a cached result at once, or sets the placeholder and queues a
 * load. The finished load is posted to the main thread and applied only if the view still wants
 * that URI.
 */
package com.pelnotra.mp3player.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelnotra.mp3player.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album art from its content URI off the main thread and keeps it in memory.
 * An empty URI or one without art shows the placeholder.
 */
public class ImageLoader {

    private final int placeholder = R.drawable.app_ic;
    private Context mContext;
    /**
     * Failed loads are stored as null, so a URI without art is never read again and shows the
     * placeholder from then on.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Keys are weak, so views that are no longer in use can be collected. Each view maps to the
     * URI of its latest request.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        mContext = context;
    }

    public void DisplayImage(final String uri, final ImageView imageView) {
        // Recorded before the cache check, so a pending load for an older URI will not overwrite
        // this view.
        imageViews.put(imageView, uri);
        if (cache.containsKey(uri)) {
            show(cache.get(uri), imageView);
            return;
        }
        imageView.setImageResource(placeholder);
        // An empty URI keeps the placeholder and starts no load.
        if (uri.isEmpty()) return;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                // Stored before posting, so a later request for the same URI is served from the
                // cache even if this view was recycled.
                cache.put(uri, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The row may have been recycled for another uri meanwhile.
                        if (uri.equals(imageViews.get(imageView))) show(bitmap, imageView);
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) {
        try {
            InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(uri));
            // decodeStream decodes at full size with no sampling, and returns null if the data is
            // not an image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void show(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        else imageView.setImageResource(placeholder);
    }
}
