/*
 * Resolves a file or content Uri to an absolute path in three steps. A file Uri gives its own
 * path; otherwise the MediaStore DATA column is used if it names a readable file; failing that,
 * the content is copied into the cache folder. INSTANCE holds no state.
 */
package optional.rn;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * file:// 或 content:// uri 转绝对路径，无法转换时返回null
 */
public class FilePathResolver {

    public static final FilePathResolver INSTANCE = new FilePathResolver();

    public String resolvePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        // Any failure of the query is swallowed and leads to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // no DATA column: copy below
        }
        // A DATA path is returned only if this process can read it.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // The copy stays in the cache folder after success; this class never deletes it.
        File dst = new File(context.getCacheDir(), "share_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return dst.getAbsolutePath();
        } catch (Exception e) {
            // A partial copy is deleted, so a truncated file is never returned.
            dst.delete();
            return null;
        }
    }
}
