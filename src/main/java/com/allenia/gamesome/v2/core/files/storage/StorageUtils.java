/*
 * Derives storage root paths by cutting the app's external files dirs at "/Android/data", and uses
 * the secondary ones to tell whether a file lies on removable storage. When a plain `File.delete`
 * fails, `deleteFile` falls back to a `DocumentFile` reached through the tree URI stored in the
 * "URI" preference (API 21+, on secondary storage), or to a MediaStore delete (API 19 only).
 * `getDocumentFile` walks that tree from its root, creating any missing path segments.
 */
package com.allenia.gamesome.v2.core.files.storage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.allenia.gamesome.v2.core.domain.UiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StorageUtils {
    public StorageUtils() {
    }

    /**
     * For /storage/1A2B-3C4D/Android/data/pkg/files/external, the root is /storage/1A2B-3C4D. Null
     * entries, which `getExternalFilesDirs` returns for unavailable volumes, are skipped, and a
     * fixed path is returned when nothing is found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalStorageRoots(Context context) {
        ArrayList roots = new ArrayList();
        File[] dirs;
        int count = (dirs = context.getExternalFilesDirs("external")).length;

        for(int i = 0; i < count; ++i) {
            File dir = dirs[i];
            if (dir != null) {
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.e("Gamesome", "Unexpected external file dir: " + dir.getAbsolutePath());
                } else {
                    String path = dir.getAbsolutePath().substring(0, index);

                    try {
                        // If canonicalization fails, the uncanonicalized prefix is kept.
                        path = (new File(path)).getCanonicalPath();
                    } catch (IOException ignored) {
                        ;
                    }

                    roots.add(path);
                }
            }
        }

        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1");
        }

        return (String[])roots.toArray(new String[0]);
    }

    /**
     * Returns true for a null file or a successful plain delete. A file that is not on secondary
     * storage and not on API 19 counts as deleted only if it no longer exists afterwards.
     */
    public static final boolean deleteFile(File file, Context contexto) {
        boolean ok = true;
        if (file != null && !file.delete()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOnSdCard(file, contexto)) {
                DocumentFile documentFile = getDocumentFile(file, false, contexto);
                ok = documentFile != null && documentFile.delete();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                ContentResolver resolver = contexto.getContentResolver();

                try {
                    Uri uri = MediaStoreUtils.getUriFromFile(file.getAbsolutePath(), contexto);
                    // The MediaStore delete result is not trusted; success is judged only by
                    // whether the file still exists.
                    resolver.delete(uri, null, null);
                    if (file.exists()) {
                        ok = false;
                    }
                } catch (Exception e) {
                    Log.e("Gamesome", "Error when deleting file " + file.getAbsolutePath(), e);
                    ok = false;
                }
            }else if (file.exists()) {
                ok = false;
            }
        }
        return ok;
    }

    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        DocumentFile documentFile = null;
        // Returns null when the file is under no secondary root, when canonicalization throws
        // `IOException`, or when no tree URI is stored.
        String baseFolder = getStorageRootOf(file, context);
        if (baseFolder == null) {
            return null;
        } else {
            boolean originalDirectory = true;

            String relativePath;
            try {
                String canonicalPath = file.getCanonicalPath();
                if (!baseFolder.equals(canonicalPath)) {
                    // Root /storage/1A2B-3C4D with file /storage/1A2B-3C4D/Roms/a.png gives
                    // "Roms/a.png", skipping the separator after the root.
                    relativePath = canonicalPath.substring(baseFolder.length() + 1);
                    originalDirectory = false;
                } else {
                    originalDirectory = true;
                    relativePath = null;
                }
            } catch (IOException e) {
                return null;
            } catch (Exception e) {
                // Any other exception is hit before `originalDirectory` becomes false, so the tree
                // root itself is returned.
                relativePath = null;
            }

            String treeUriString = UiHelper.getPreference("URI", null);
            Uri treeUri = null;
            if (treeUriString != null) {
                treeUri = Uri.parse(treeUriString);
            }

            if (treeUri == null) {
                return documentFile;
            } else {
                documentFile = DocumentFile.fromTreeUri(context, treeUri);
                if (originalDirectory) {
                    return documentFile;
                } else {
                    String[] parts = relativePath.split("\\/");

                    for(int i = 0; i < parts.length; ++i) {
                        DocumentFile nextDocument = documentFile.findFile(parts[i]);
                        if (nextDocument == null) {
                            // Every intermediate segment is created as a directory; the last
                            // segment becomes a file with MIME type "image" unless `isDirectory`
                            // asks for a folder.
                            if (i < parts.length - 1 || isDirectory) {
                                nextDocument = documentFile.createDirectory(parts[i]);
                            }else {
                                nextDocument = documentFile.createFile("image", parts[i]);
                            }
                        }

                        documentFile = nextDocument;
                    }

                    return documentFile;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStorageRootOf(File file, Context context) {
        String baseFolder = null;
        // Roots are tried in order, and the first one that is a string prefix of the canonical
        // path is returned.
        String[] roots = getSecondaryStorageRoots(context);
        int i = 0;

        while(i < roots.length) {
            try {
                if (file.getCanonicalPath().startsWith(roots[i])) {
                    return roots[i];
                }
            } catch (IOException e) {
                // A path that cannot be canonicalized is treated as lying under no root.
                return baseFolder;
            }

            ++i;
        }

        return baseFolder;
    }

    /**
     * Works like `getExternalStorageRoots`, but skips the primary volume's dir so that only
     * secondary volumes remain, and it shares the same fixed fallback when none is found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getSecondaryStorageRoots(Context context) {
        ArrayList roots = new ArrayList();
        File[] dirs;
        int count = (dirs = context.getExternalFilesDirs("external")).length;

        for(int i = 0; i < count; ++i) {
            File dir = dirs[i];
            if (dir != null && !dir.equals(context.getExternalFilesDir("external"))) {
                int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("Gamesome", "Unexpected external file dir: " + dir.getAbsolutePath());
                } else {
                    String path = dir.getAbsolutePath().substring(0, index);

                    try {
                        path = (new File(path)).getCanonicalPath();
                    } catch (IOException ignored) {
                        ;
                    }

                    roots.add(path);
                }
            }
        }

        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1");
        }

        return (String[])roots.toArray(new String[0]);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOnSdCard(File file, Context context) {
        // True for any file whose canonical path starts with a secondary root, including that
        // fixed fallback root when no secondary volume is found.
        return getStorageRootOf(file, context) != null;
    }
}
