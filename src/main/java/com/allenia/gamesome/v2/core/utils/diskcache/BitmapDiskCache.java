/*
 * Implements Universal Image Loader's DiskCache by letting the name generator produce each entry's
 * full file path, so the cache keeps no directory of its own. Both save methods write to that path
 * plus ".tmp" and rename it on success, so a partial file is never left under the final name. get
 * returns the resolved path without checking that it exists.
 */
package com.allenia.gamesome.v2.core.utils.diskcache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDiskCache implements DiskCache {
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

	/**
	 * Serves both as the output buffer size and as the copy chunk size in save.
	 */
	protected int bufferSize = 32 * 1024; // 32 Kb

    private final FileNameGenerator fileNameGenerator;

	private final String tempSuffix = ".tmp";

	/**
	 * @param fileNameGenerator
	 *            {@linkplain FileNameGenerator Name generator} for cached files
	 */
	public BitmapDiskCache(FileNameGenerator fileNameGenerator) {
        // Only DiskCacheFileNameGenerator instances pass; anything else, including null, fails
        // construction with ClassCastException.
        if(!(fileNameGenerator instanceof com.allenia.gamesome.v2.core.utils.cache.naming.DiskCacheFileNameGenerator)){
            throw new ClassCastException("FileNameGenerator must extend of DiskCacheFileNameGenerator class!");
        }
        this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public File get(String key) {
		return resolveFile(key);
	}

	@Override
	public boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		boolean loaded = false;
        File imageFile = resolveFile(key);
		File tmpFile = new File(imageFile.getAbsolutePath() + tempSuffix);
		try {
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			// Success needs both a complete copy, which the listener can cut short, and a
			// successful rename; otherwise the temporary file is deleted.
			if (loaded && !tmpFile.renameTo(imageFile)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}
		return loaded;
	}

	@Override
	public boolean save(String key, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = resolveFile(key);
		File tmpFile = new File(imageFile.getAbsolutePath() + tempSuffix);
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(compressFormat, 100, os);
		} finally {
			IoUtils.closeSilently(os);
            if(!savedSuccessfully){
				tmpFile.delete();
			}
		}
		if(savedSuccessfully && !tmpFile.renameTo(imageFile)){
			savedSuccessfully = false;
		}
        if(!savedSuccessfully){
            tmpFile.delete();
        }
		// The bitmap is recycled whenever the method returns normally, whether or not it was
		// saved, so callers must not draw it afterward.
		bitmap.recycle();
		return savedSuccessfully;
	}

	@Override
	public void close(){}

	@Override
	public File getDirectory() {
		return null;
	}

	@Override
	public boolean remove(String imageUri) {
		return resolveFile(imageUri).delete();
	}

	@Override
	public void clear() {
	}

	/**
	 * Returns file object for passed URI
	 *
	 * @param imageUri
	 * @return file object
	 */
	protected File resolveFile(String imageUri) {
        // The generator's output is taken as a complete file path rather than a name inside a
        // cache folder.
        String FileName = fileNameGenerator.generate(imageUri);
		return new File(FileName);
	}
}
