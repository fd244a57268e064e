// Stand-in for androidx.core.content.FileProvider (androidx is not on Maven Central): serves the files under the
// roots of its android.support.FILE_PROVIDER_PATHS XML (cache-path, files-path) as content:// URIs.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {
    // The roots by name, as the authority's XML lists them.
    private static Map<String, File> roots(Context context, String authority) {
        Map<String, File> roots = new HashMap<>();
        PackageManager manager = context.getPackageManager();
        try (XmlResourceParser xml = manager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(manager, "android.support.FILE_PROVIDER_PATHS")) {
            for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                // Only cache-path and files-path tags give roots here; the androidx FileProvider
                // also reads root-path and the external-* tags, which this stub skips.
                File base = event != XmlResourceParser.START_TAG ? null : "cache-path".equals(xml.getName()) ? context.getCacheDir()
                        : "files-path".equals(xml.getName()) ? context.getFilesDir() : null;
                String path = xml.getAttributeValue(null, "path");
                if (base != null) roots.put(xml.getAttributeValue(null, "name"), new File(base, path == null ? "" : path).getCanonicalFile());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("No file paths for " + authority, e);
        }
        return roots;
    }

    private static boolean inside(File root, File file) throws IOException {
        return file.getCanonicalPath().startsWith(root.getPath() + File.separator);
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            // The first root in hash-map order that contains the file wins, whereas the androidx
            // FileProvider picks the root with the longest matching path.
            for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
                if (!inside(root.getValue(), file)) continue;
                String path = file.getCanonicalPath().substring(root.getValue().getPath().length() + 1);
                return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(path, "/")).build();
            }
        } catch (IOException ignored) {
        }
        throw new IllegalArgumentException("Not under a configured root: " + file);
    }

    // content://authority/<root name>/<path below the root>
    private File file(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        try {
            File file = new File(root, String.join(File.separator, segments.subList(1, segments.size())));
            if (root != null && inside(root, file) && file.isFile()) return file;
        } catch (IOException ignored) {
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only, unlike the androidx
        // FileProvider, which opens it in the requested mode.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The androidx FileProvider deletes the file and returns how many were deleted; this stub
        // always throws.
        throw new UnsupportedOperationException("Read-only");
    }
}
