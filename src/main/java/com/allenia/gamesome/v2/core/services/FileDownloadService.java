/*
 * Downloads one file in the background from a DownloadDetails parcel under "download_details",
 * then optionally unzips it and deletes the archive. Progress is broadcast as
 * "downloader_broadcast" intents whose "download_status" is 1 on start, 4 with "download_progress"
 * per chunk, 3 when finished and 2 on any exception. Extraction checks that each entry's canonical
 * path stays inside the target directory and writes into an existing "_"-prefixed file when one
 * exists.
 */
package com.allenia.gamesome.v2.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.allenia.gamesome.v2.core.files.PathsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadService extends IntentService {

	/**
	 * IntentService needs a worker thread name; it is empty here.
	 */
	public FileDownloadService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// An intent without extras or without this key is ignored and no status is broadcast.
		if (bundle != null && bundle.containsKey("download_details")) {
			DownloadDetails downloadDetails = bundle.getParcelable("download_details");
			try {
				assert downloadDetails != null;

				URL url = new URL(downloadDetails.getUrl());
				URLConnection connection = url.openConnection();
				// getContentLength gives -1 when the server reports no length, which disables
				// progress below.
				connection.connect();

				// getting file length
				int lengthOfFile = connection.getContentLength();

				Log.d("FileDownloaderService", "Length of file: " + lengthOfFile);

				// Status 1 goes out once the connection is open, before any bytes are read.
				sendStatus(1, Bundle.EMPTY);

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream());

				// Output stream to write file
				String path = downloadDetails.getPath();
				OutputStream output = null;
				try {
					// FileOutputStream truncates any file already at the target path.
					output = new FileOutputStream(path);

					byte[] data = new byte[1024];

					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						// Progress is a percent of the reported length, e.g. 512 of 2048 bytes gives
						// 25. One broadcast goes out per chunk read when the length is known.
						total += count;
						if (lengthOfFile > 0) {
							// publishing the progress....
							int progress = (int) (total * 100 / lengthOfFile);

							// Publish progress
							Bundle progressBundle = new Bundle();
							progressBundle.putInt("download_progress", progress);
							sendStatus(4, progressBundle);
						}

						// writing data to file
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();
				} finally {
					// closing streams
					if (output != null) output.close();
					// The input stream is closed even when writing fails.
					input.close();
				}

				PathsManager.init(getApplicationContext());
				// File.delete removes a directory only when it is empty, so these calls take
				// effect only on empty directories.
				PathsManager.getPlatformsDir().delete();
				PathsManager.getEmulatorsDir().delete();

				if (downloadDetails.isExtract()) {
					String extractPath = downloadDetails.getExtractPath();
					// Without an extract path the archive unpacks beside itself, e.g.
					// "/sdcard/x/pack.zip" into "/sdcard/x".
					if (extractPath == null) extractPath = new File(path).getParentFile().getAbsolutePath();
					// unzip logs and rethrows its failures, so a bad archive ends with status 2.
					unzip(path, extractPath);
				}

				//Finish
				sendStatus(3, Bundle.EMPTY);

				// deleteAfter defaults to true, so the archive is removed unless the caller clears
				// it; this happens after status 3 has been sent.
				if (downloadDetails.isDeleteAfter()) {
					new File(path).delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including unzip's rethrown RuntimeException, ends with status 2;
				// files already written are left in place.
				sendStatus(2, Bundle.EMPTY);
			}
		}
	}

	public void sendStatus(int status, Bundle details) {
		Intent localIntent = new Intent("downloader_broadcast");

		// Details go in first, so the status put afterwards wins over any "download_status" key in
		// them.
		localIntent.putExtras(details);
		// Add status
		localIntent.putExtra("download_status", status);
		sendBroadcast(localIntent);
	}

	private void unzip(String zipFile, String location) {
		java.io.File fl = new java.io.File(zipFile);
		try {
			java.util.zip.ZipFile zip = new java.util.zip.ZipFile(fl);
			try {
				java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zip.entries();

				while (e.hasMoreElements()) {
					java.util.zip.ZipEntry entry = e.nextElement();
					extractEntry(zip, entry, location);
				}
			} finally {
				// The archive is closed even if an entry fails; entries extracted before the
				// failure stay on disk.
				zip.close();
			}
		} catch (Exception e) {
			Log.e("Unzip zip", "Unzip exception", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * If the entry's file already exists hidden, with "_" before its file name, that file is
	 * overwritten instead. For example, an entry "a/b.xml" goes to an existing "a/_b.xml".
	 */
	private void extractEntry(java.util.zip.ZipFile zip, java.util.zip.ZipEntry entry, String location) throws IOException {
		if (!entry.isDirectory()) {
			java.io.File zipEFile = resolveEntryFile(location, entry.getName());
			java.io.File dirs = zipEFile.getParentFile();

			// Parent directories are created on demand, since an archive may list a file before,
			// or without, its directory entry.
			if (!dirs.exists()) createDirectory(dirs);

			java.io.File out = new java.io.File(dirs, "_" + zipEFile.getName());

			if (!out.exists()) {
				out = zipEFile;
			}

			Log.v("ZIP E", "Extracting: " + entry);
			java.io.InputStream in = new java.io.BufferedInputStream(zip.getInputStream(entry));
			// The chosen target is overwritten, and its bytes are copied one at a time through
			// buffered streams.
			java.io.BufferedOutputStream bout = new BufferedOutputStream(new java.io.FileOutputStream(out));

			try {
				int b;
				while ((b = in.read()) != -1) {
					bout.write(b);
				}
			} finally {
				bout.close();
				in.close();
			}
		} else {
			// Directory entries only create the directory, after the same containment check as
			// files.
			createDirectory(resolveEntryFile(location, entry.getName()));
		}
	}

	/**
	 * Rejects entries escaping the target, e.g. location "/data/x" with name "../y" resolves to
	 * "/data/y" and throws IOException. Adding the separator stops "/data/xy" from passing as
	 * inside "/data/x"; the target itself is allowed.
	 */
	private java.io.File resolveEntryFile(String location, String name) throws IOException {
		java.io.File file = new java.io.File(location, name);
		String basePath = new java.io.File(location).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String basePrefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return file;
	}

	private void createDirectory(java.io.File file) {
		if (!file.exists()) {
			Log.v("ZIP E", "Creating dir " + file.getName());
			// A failed mkdirs throws, which aborts the whole extraction and leads to status 2.
			if (!file.mkdirs())
				throw new RuntimeException("Can not create dir " + file);
		}
	}


	/**
	 * Download settings passed through the intent; the parcel constructor must read fields in the
	 * order writeToParcel writes them: extract, url, path, extractPath, deleteAfter.
	 */
	public static class DownloadDetails implements Parcelable {
		private boolean extract;
		private String url, path, extractPath;
		/**
		 * By default nothing is extracted and the downloaded file is deleted after finishing.
		 */
		private boolean deleteAfter = true;

		public DownloadDetails(String url, String path) {
			this.url = url;
			this.path = path;
		}

		protected DownloadDetails(Parcel in) {
			extract = in.readByte() != 0;
			url = in.readString();
			path = in.readString();
			extractPath = in.readString();
			deleteAfter = in.readByte() != 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Booleans are written as bytes, 1 for true and 0 for false.
			dest.writeByte((byte) (extract ? 1 : 0));
			dest.writeString(url);
			dest.writeString(path);
			dest.writeString(extractPath);
			dest.writeByte((byte) (deleteAfter ? 1 : 0));
		}

		public boolean isExtract() {
			return extract;
		}

		public void setExtract(boolean extract) {
			this.extract = extract;
		}

		public String getUrl() {
			return url;
		}

		public String getPath() {
			return path;
		}

		public String getExtractPath() {
			return extractPath;
		}

		public void setExtractPath(String extractPath) {
			this.extractPath = extractPath;
		}

		public boolean isDeleteAfter() {
			return deleteAfter;
		}

		public void setDeleteAfter(boolean deleteAfter) {
			this.deleteAfter = deleteAfter;
		}

		public static final Parcelable.Creator<DownloadDetails> CREATOR = new Parcelable.Creator<DownloadDetails>() {
			@Override
			public DownloadDetails createFromParcel(Parcel in) {
				return new DownloadDetails(in);
			}

			@Override
			public DownloadDetails[] newArray(int size) {
				return new DownloadDetails[size];
			}
		};
	}

}
