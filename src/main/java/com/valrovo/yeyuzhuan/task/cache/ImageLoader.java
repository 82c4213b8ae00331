/*
 * Puts a bitmap for a url into an ImageView, first from the in-memory map, then from a file named
 * after the url in the cache folder, and otherwise, unless only the cache is asked for, from the
 * network. Downloads run on a pool of worker threads. Each download writes its bytes to the cache
 * file and its bitmap to the memory map. It then hands the bitmap to the main thread through a
 * Handler. The view-to-url map is checked there, so a download finishing late does not overwrite a
 * reused view that now asks for another url.
 */
package com.valrovo.yeyuzhuan.task.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.valrovo.yeyuzhuan.task.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images by url: from memory, then from the file cache folder of FileManager, then (unless
 * only the cache is asked for) downloaded on a background thread and put into both caches.
 */
public class ImageLoader {
    /**
     * Synchronized because worker threads put into it while the UI thread reads it.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /** The url each view wants now; list rows are reused, so a late bitmap may no longer belong. */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three downloads run at once; more submissions wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper so that setImageBitmap in download callbacks runs on the UI thread.
     */
    private final Handler handler;
    private final File cacheDir;

    public ImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
        cacheDir = new File(FileManager.getSaveFilePath());
        // If the folder cannot be made, the write in download fails and the image stays in memory
        // only.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
        // Recorded before any lookup so that a download still pending for an earlier url of this
        // view is discarded when it finishes.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            // decodeFile gives null for a missing or undecodable file, which falls through to the
            // download.
            bitmap = BitmapFactory.decodeFile(getCacheFile(url).getPath());
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (!isLoadOnlyFromCache) {
            executorService.submit(new Runnable() {
                public void run() {
                    final Bitmap loaded = download(url);
                    // A failed download is neither shown nor cached, so the next call for this url
                    // tries again.
                    if (loaded == null) {
                        return;
                    }
                    // Cached before the view check, so the bitmap is reused even when this view no
                    // longer wants it.
                    memoryCache.put(url, loaded);
                    handler.post(new Runnable() {
                        public void run() {
                            if (url.equals(imageViews.get(imageView))) {
                                imageView.setImageBitmap(loaded);
                            }
                        }
                    });
                }
            });
        }
    }

    private File getCacheFile(String url) {
        // The file name is the url's hash code in decimal, e.g. "a" gives 97; it can be negative.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to the end in 4 KB chunks, holding the whole image in memory.
            for (int n; (n = is.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            byte[] data = bytes.toByteArray();
            try {
                // The raw bytes are stored, not the decoded bitmap, so decodeFile later reads the
                // same file that was downloaded.
                FileOutputStream os = new FileOutputStream(getCacheFile(url));
                os.write(data);
                os.close();
            } catch (IOException e) {
                // no writable cache folder: the image is kept in memory only
            }
            // Returns null if the bytes are not an image; the file is already written, so later
            // calls decode null from it and download again.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
