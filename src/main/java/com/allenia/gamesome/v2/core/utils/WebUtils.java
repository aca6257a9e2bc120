/*
 * Performs plain HTTP GETs that return text or write a file, and checks connectivity. It also
 * manages box art: saveBitmap writes icons as <package>.png into the "android" box-art directory,
 * which resolveCoverImage checks before falling back to the entry's cover URL.
 */
package com.allenia.gamesome.v2.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import com.allenia.gamesome.v2.core.files.PathsManager;

public class WebUtils {

	/**
	 * Returns "" for any status other than 200 rather than throwing. Connection errors from
	 * getResponseCode still propagate, and the connection is disconnected in both cases.
	 */
	public static String fetchText(String urlStr) throws IOException {	
		String toReturn = "";
		HttpURLConnection urlConnection = null;
		URL url = new URL(urlStr);
	    urlConnection = (HttpURLConnection) url.openConnection();	    
	    urlConnection.setRequestProperty("Content-Type", "application/json");
	    urlConnection.setRequestProperty("Accept", "application/json");
	    urlConnection.addRequestProperty("Cache-Control", "max-stale=" + 60 * 60 * 24 * 10); // accept cached responses up to ten days stale
	    urlConnection.setRequestMethod("GET");
	    try {
	    int responseCode = urlConnection.getResponseCode(); 
		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream responseBody = new BufferedInputStream(urlConnection.getInputStream());		
			toReturn = readStream(responseBody);
		}
	    } finally {
	        urlConnection.disconnect();
	    }
	    
		return toReturn;
	}

    /**
     * Streams the body into destFile in 2 KB chunks, overwriting any earlier content. For a
     * non-200 status nothing is written and destFile is still returned, so the returned file may
     * not exist.
     */
    public static File downloadFile(Context c, String urlStr, File destFile) throws IOException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(urlStr);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        int responseCode = urlConnection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream is = new BufferedInputStream(urlConnection.getInputStream());

            OutputStream output = null;
            try {
                output = new FileOutputStream(destFile);

                byte data[] = new byte[2048];
                int count;

                while ((count = is.read(data, 0, data.length)) >= 0) {
                    output.write(data, 0, count);
                }
            } finally {
                try {
                    is.close();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }
        }

        return destFile;
    }

    /**
     * Joins lines with no separator, so line breaks are dropped. It decodes with the platform
     * default charset and closes the stream once the end is reached.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        String ret = "";
        while ((line = br.readLine()) != null) {
            ret += line;
        }
        if(is != null)
            is.close();
        return ret;
    }
	
	public static boolean isNetworkAvailable(Context c) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Since isConnected is also required, a network that is only still connecting yields
	    // false, as does having no active network at all.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	public static String resolveCoverImage(HashMap<String, String> romInfo) {
		String system = romInfo.get("system");
        String cover = "";
        File romFile = new File(romInfo.get("path"));
        File cacheCoverFile = new File(PathsManager.getBoxartsDir(system), 
               (("android".equals(system)) ? romFile.getName() : FilenameUtils.removeExtension(romFile.getName()))  + ".png");
        if(cacheCoverFile.exists()){
        	cover = "file://" + cacheCoverFile.getAbsolutePath();
        } else {
        	cacheCoverFile = new File(PathsManager.getBoxartsDir(system), FilenameUtils.removeExtension(romFile.getName()) + ".jpg");
        	if(cacheCoverFile.exists()) {
        		cover = "file://" + cacheCoverFile.getAbsolutePath();
        	} else {
        		cover = romInfo.get("cover_url");
        	}
        }
        return cover;
	}

    /**
     * Any failure is printed and swallowed, so the caller gets no signal. PNG is lossless, so the
     * quality argument of 100 has no effect.
     */
    public static void saveBitmap(Bitmap apkIcon, String apkPackageName) {
        FileOutputStream fos = null;
        try {
            File dst = new File(PathsManager.getBoxartsDir("android"), apkPackageName + ".png");

            fos = new FileOutputStream(dst);
            apkIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
