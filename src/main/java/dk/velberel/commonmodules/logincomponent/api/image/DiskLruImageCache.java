/*
 * Stores bitmaps in a DiskLruCache under a folder of the app's cache directory, with one PNG entry
 * per key. put writes through an Editor and commits only when compression succeeded, getBitmap
 * decodes from a Snapshot, and remove deletes an entry. I/O errors are printed and swallowed, so
 * callers see a missing image instead of an exception.
 */
package dk.velberel.commonmodules.logincomponent.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept as PNG files in the app's cache folder; past maxBytes the least recently used are
 * dropped. Keys must be made of a-z, 0-9, '_' and '-'.
 */
public class DiskLruImageCache {
    private DiskLruCache diskCache;

    public DiskLruImageCache(Context context, String uniqueName, int maxBytes) {
        try {
            // App version 1 and one value per entry, which is why reads and writes use index 0.
            diskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), 1, 1, maxBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // DiskLruCache returns null when the entry is already being edited, so a second write
            // for the same key is skipped.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            // PNG is lossless, so the quality of 100 has no effect.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // A failed compress aborts the edit, so a partly written file never becomes the entry;
            // flush writes the journal after each commit.
            if (written) {
                editor.commit();
                diskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap(String key) {
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            // null means the key is not cached.
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            snapshot.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        try {
            diskCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
