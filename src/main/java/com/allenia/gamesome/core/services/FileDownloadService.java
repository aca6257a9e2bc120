/*
 * Downloads the URL given by a parcelled DownloadRequest to a local path and can unzip it
 * afterwards. Progress goes out on "downloader_broadcast" intents whose download_status is 1 after
 * connecting, 4 with download_progress for each chunk read, 3 when finished and 2 on any
 * exception. Requests are handled one at a time on the IntentService worker thread. The request
 * travels as a Parcel, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.allenia.gamesome.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.allenia.gamesome.core.storage.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileDownloadService extends IntentService {

    public FileDownloadService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Bundle bundle = workIntent.getExtras();
        DownloadRequest downloadRequest;
        // An intent without a "download_details" extra is ignored and broadcasts nothing.
        if (bundle != null && bundle.containsKey("download_details")) {
            downloadRequest = bundle.getParcelable("download_details");
            try {
                assert downloadRequest != null;
                URL url = new URL(downloadRequest.getUrl());
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();
                Log.d("FileDownloaderService", "Length of file: " + fileLength);

                // send update of download initialization
                sendStatus(1, Bundle.EMPTY);

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                String filePath = downloadRequest.getPath();
                OutputStream output = null;
                try {
                    output = new FileOutputStream(filePath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // publishing the progress....
                        bundle = new Bundle();
                        // total is a long, so total * 100 cannot overflow for large files. With a
                        // fileLength of 2048, the first 1024-byte chunk reports 50, and an unknown
                        // length of -1 reports 0 throughout.
                        int downloadProgress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                        bundle.putInt("download_progress", downloadProgress);
                        // Progress is broadcast once per read, before that chunk is written.
                        sendStatus(4, bundle);

                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    // output stays null if the file cannot be opened, and the input stream is
                    // closed in every case.
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }

                // Removes the files that StoragePaths returns as its temp and flag files, once the
                // download has been fully written.
                StoragePaths.getTempFile().delete();
                StoragePaths.getFlagFile().delete();

                if (downloadRequest.isExtract()) {
                    String downloadPath = downloadRequest.getExtractDir();
                    // With no extract directory set, the archive is unpacked beside the downloaded
                    // file.
                    downloadPath = (downloadPath == null ? new File(filePath).getParentFile().getAbsolutePath() : downloadPath);
                    this.unzip(filePath, downloadPath);
                }

                sendStatus(3, Bundle.EMPTY);

                // deleteAfter defaults to true for requests built with the public constructor, so
                // the downloaded file is removed after status 3 unless the caller turns this off.
                if (downloadRequest.isDeleteAfter()) {
                    new File(filePath).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Also reached by the RuntimeException that unzip throws, so a bad archive reports
                // 2 even after the download itself succeeded.
                sendStatus(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Copies the given bundle's values into the broadcast first and sets download_status last, so
     * a bundle key with that name is overwritten.
     */
    public void sendStatus(int statusId, Bundle bundle) {
        Log.e("Publish", "Publish " + statusId);
        Intent localIntent = new Intent("downloader_broadcast");
        localIntent.putExtras(bundle);
        localIntent.putExtra("download_status", statusId);
        sendBroadcast(localIntent);
    }

    private void unzip(String filePath, String extractDir) {
        File archive = new File(filePath);
        try {
            ZipFile zipfile = new ZipFile(archive);
            // Entries are extracted in archive order; the first exception stops the remaining
            // entries and is logged and rethrown.
            try {
                for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements(); ) {
                    ZipEntry zipEntry = (ZipEntry) e.nextElement();
                    this.extractEntry(zipfile, zipEntry, extractDir);
                }
            } finally {
                zipfile.close();
            }
        } catch (Exception e) {
            Log.e("Unzip zip", "Unzip exception", e);
            throw new RuntimeException(e);
        }
    }

    private void extractEntry(ZipFile zipfile, ZipEntry entry, String extractDir) throws IOException {
        // Skip entries whose names would resolve outside the extraction directory
        File target = new File(extractDir, entry.getName());
        // Canonical paths resolve ".." and symlinks, so an entry such as "../x" falls outside the
        // directory and is skipped. An entry that resolves to the directory itself is skipped too,
        // because the prefix requires a trailing separator.
        if (!target.getCanonicalPath().startsWith(new File(extractDir).getCanonicalPath() + File.separator)) {
            Log.w("ZIP E", "Skipping entry outside target dir: " + entry);
            return;
        }

        if (entry.isDirectory()) {
            this.makeDirectory(new File(extractDir, entry.getName()));
        } else {
            File file = new File(extractDir, entry.getName());
            // Creates missing parent folders, since an archive may list a file without a separate
            // entry for its directory.
            if (!file.getParentFile().exists()) {
                this.makeDirectory(file.getParentFile());
            }

            Log.v("ZIP E", "Extracting: " + entry);
            InputStream in = zipfile.getInputStream(entry);
            BufferedInputStream bufferedIn = new BufferedInputStream(in);
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // Copies one byte per call; the buffered streams keep each call from reaching the
                // file directly.
                for (int c = bufferedIn.read(); c != -1; c = bufferedIn.read())
                    out.write(c);
            } finally {
                out.close();
                bufferedIn.close();
            }
        }
    }

    private void makeDirectory(File dir) {
        if (!dir.exists()) {
            Log.v("ZIP E", "Creating dir " + dir.getName());
            // A failed mkdirs throws, and unzip logs and rethrows it.
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }

    /**
     * Carries the URL, destination path, extract flag, optional extract directory and delete-after
     * flag from the caller to the service as a Parcelable extra.
     */
    public static class DownloadRequest implements Parcelable {
        public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
            @Override
            public DownloadRequest createFromParcel(Parcel source) {
                return new DownloadRequest(source);
            }

            @Override
            public DownloadRequest[] newArray(int size) {
                return new DownloadRequest[size];
            }
        };
        private String url;
        private String path;
        private String extractDir;
        private boolean extract;
        private boolean deleteAfter = true;

        /**
         * Reads the fields in exactly the order writeToParcel writes them; each boolean travels as
         * one byte, and nonzero means true.
         */
        protected DownloadRequest(Parcel in) {
            this.extract = in.readByte() != 0;
            this.url = in.readString();
            this.path = in.readString();
            this.extractDir = in.readString();
            this.deleteAfter = in.readByte() != 0;
        }

        public DownloadRequest(String url, String path) {
            this.url = url;
            this.path = path;
            this.extract = this.extract;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.extract ? 1 : 0));
            dest.writeString(this.url);
            dest.writeString(this.path);
            dest.writeString(this.extractDir);
            dest.writeByte((byte) (this.deleteAfter ? 1 : 0));
        }

        public boolean isExtract() {
            return this.extract;
        }

        public void setExtract(boolean extract) {
            this.extract = extract;
        }

        public String getUrl() {
            return this.url;
        }

        public String getPath() {
            return this.path;
        }

        public String getExtractDir() {
            return this.extractDir;
        }

        public void setExtractDir(String extractDir) {
            this.extractDir = extractDir;
        }

        public boolean isDeleteAfter() {
            return this.deleteAfter;
        }

        public void setDeleteAfter(boolean deleteAfter) {
            this.deleteAfter = deleteAfter;
        }
    }
}
