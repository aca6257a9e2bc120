/*
 * Static helpers shared across the app. They cover theme and grid settings read from UiHelper
 * preferences, package lookups through PackageManager, case-insensitive text matching, array
 * joining, file copying, and listing installed apps as AppInfo values. applyTheme also stores a
 * matching grey in the static themeColor, so any code that reads themeColor relies on applyTheme
 * having run first. The lookups of one named package return false, null or an empty path when that
 * package is missing, rather than throwing.
 */
package com.allenia.gamesome.v2.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.UiHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Set only by applyTheme: a light grey for the light theme and a darker grey otherwise; it
	 * stays zero until applyTheme runs.
	 */
	public static int themeColor;

    /**
     * Finishes the activity and starts its own launching intent again with a fade in place of the
     * default animation, so the activity is recreated with the same intent and extras.
     */
    public static void restartActivity(Activity parentActivity){
		Intent intent = parentActivity.getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		parentActivity.finish();
		parentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		parentActivity.startActivity(intent);
		parentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void applyTheme(Activity themedActivity){
		// Any stored value other than "light", including the default "dark", selects the dark
		// theme.
		if(UiHelper.getPreference("theme", "dark").equals("light")){
			themedActivity.setTheme(R.style.AppTheme);
			themeColor = 0xFFBDBDBD;
		}else{
			themedActivity.setTheme(R.style.AppTheme_Dark);
			themeColor = 0xFF616161;
		}
	}

	public static String getViewMode(){
		return UiHelper.getPreference("VIEW_MODE", "GRID");
	}
	
	public static int getColumnCount(Context context){
		// Portrait orientation uses the portrait count; every other orientation value, including
		// undefined, uses the landscape count.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getPortraitColumns() : getLandscapeColumns();
	}

	/**
	 * The stored count is a string parsed on each call, so a value that is not an integer makes
	 * parseInt throw NumberFormatException.
	 */
	public static int getPortraitColumns(){
		return Integer.parseInt(UiHelper.getPreference("3","3"));
	}
	
	public static int getLandscapeColumns(){
		return Integer.parseInt(UiHelper.getPreference("6","6"));
	}

	public static boolean isCenterCrop(){
		// Any crop_mode other than "centercrop", including the default "fit", means no center
		// crop.
		return UiHelper.getPreference("crop_mode", "fit").equals("centercrop");
	}

	public static boolean isPackageInstalled(String packagename, Context context){
		PackageManager pm = context.getApplicationContext().getPackageManager();
        boolean app_installed;
        try {
            // Finding the package means it is installed; the flag only changes which extra data
            // getPackageInfo loads.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
	}

	public static Drawable getAppIcon(String packagename, Context context){
		Drawable icon;
        try {
        	PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo app_info = pm.getApplicationInfo(packagename,0);
            icon = pm.getApplicationIcon(app_info);
        }
        catch (PackageManager.NameNotFoundException e) {
           icon = null;
        }
        return icon;
	}
	
	public static String getAppVersion(String packageName, Context context){
		String version;
        try {
        	PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            version = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e){
           version = null;
        }
        return version;
	}
	
	/**
	 * Unlike the other lookups, a missing package gives an empty string rather than null.
	 */
	public static String getAppDataDir(String packageName, Context context){
		String path;
        try {
        	PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(packageName, 0);
            path = appinfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            path = "";
            e.printStackTrace();
        }
		return path;
	}
	
	/**
	 * Builds a view intent that appends the package name to a base URL from resources. The market
	 * URL is used when the vending package is present, and any exception from that check selects
	 * the web store URL.
	 */
	public static Intent getStoreIntent(String packageName, Context c){
		Intent i;
		try
		{
			// Check if Android Market is installed
			c.getApplicationContext().getPackageManager().getPackageInfo(ProjectionColumns.vendingPackage, 0);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getApplicationContext().getResources().getString(R.string.market_url) + packageName));
		}
		catch (Exception e){
			// If not, open in browser
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getApplicationContext().getResources().getString(R.string.store_http_url) + packageName));
		}
		
		return i;
	}
	
	public static ArrayList<AppInfo> getInstalledApps(Context context){
		return collectApps(context, false, false);
	}
	
	public static ArrayList<AppInfo> getInstalledGames(Context context){
		return collectApps(context, false, true);
	}


    /**
     * Region matches checks for the special case of comparing two strings.
     */
    static boolean regionMatches2(CharSequence one, boolean ignoreCase, int toffset,
                                            CharSequence two, int ooffset, int len) {
        // Two String values go straight to String.regionMatches; any other CharSequence pair takes
        // the manual loop below, which keeps the same rules.
        if (one instanceof String && two instanceof  String) {
            return ((String) one).regionMatches(ignoreCase, toffset, (String) two, ooffset, len);
        } else {
            int to = toffset;
            int po = ooffset;
            // Negative offsets or length, or a range past either end, never match; a sequence of
            // length 5 with toffset 3 and len 3 fails because 5 - 3 < 3.
            if ((toffset < 0) || (ooffset < 0) || (len < 0)
                    || (one.length() - toffset < len)
                    || (two.length() - ooffset < len)) {
                return false;
            }
            while (len-- > 0) {
                char c1 = one.charAt(to++);
                char c2 = two.charAt(po++);
                if (c1 == c2) {
                    continue;
                }
                // Case-insensitive mode accepts a pair that is equal in upper case or, failing
                // that, in lower case, since some characters compare equal only one way.
                if (ignoreCase) {
                    char u1 = Character.toUpperCase(c1);
                    char u2 = Character.toUpperCase(c2);
                    if (u1 == u2) {
                        continue;
                    }
                    if (Character.toLowerCase(c1) == Character.toLowerCase(c2)) {
                        continue;
                    }
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Check if string is numeric.
     */
    public static boolean isNumeric(CharSequence str) {
        // Null or empty is not numeric; otherwise every char must be a digit, so "123" is true
        // while "-1" and "1.5" are false.
        if (isEmptyText(str)) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if CharSequence is empty.
     */
    public static boolean isEmptyText(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String joinItems(Object[] array, String separator){
        return array == null ? null : joinItemsRange(array, separator, 0, array.length);
    }

    /**
     * Joins array[startIndex..endIndex) with the separator and writes nothing for null items, so
     * {"a", null, "c"} with "," gives "a,,c". A null separator acts as empty, and an empty or
     * reversed range gives "". Indexes are not clamped, so a range outside the array throws.
     */
    public static String joinItemsRange(Object[] array, String separator, int startIndex, int endIndex)
    {
        if (array == null) {
            return null;
        }
        if (separator == null) {
            separator = "";
        }

        int bufSize = endIndex - startIndex;
        if (bufSize <= 0) {
            return "";
        }

        // The starting capacity assumes about 16 chars per item; the builder grows past it when
        // needed.
        StringBuilder buf = new StringBuilder(bufSize * 16);

        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }

        return buf.toString();
    }
	
	/**
	 * Tries every start position from 0 to text length minus query length, ignoring case; "Sonic"
	 * with "ONI" gives max 2 and matches at position 1. An empty searchText matches any non-null
	 * text, and null on either side gives false.
	 */
	public static boolean containsText(CharSequence text, CharSequence searchText) {
        if ((text == null) || (searchText == null)) {
            return false;
        }

        int l = searchText.length();
        int max = text.length() - l;

        for (int i = 0; i <= max; i++) {
            if (regionMatches2(text, true, i, searchText, 0, l)) { // needs to ignore case thus region matches is needed.
                return true;
            }
        }

        return false;
    }

	/**
	 * Walks the packages PackageManager returns for flags 0. With gamesOnly set, only packages
	 * whose application flags mark them as games are kept. Each kept entry copies the label,
	 * package name, version name and code, plus an icon converted by bitmapIcon.
	 */
	private static ArrayList<AppInfo> collectApps(Context context, boolean sysPackages, boolean gamesOnly){
		ArrayList<AppInfo> res = new ArrayList<AppInfo>();
		
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);

			if(gamesOnly){
				boolean isGame = (p.applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
				
				if(isGame){
					AppInfo newInfo = new AppInfo();
		            newInfo.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
		            newInfo.packageName = p.packageName;
		            newInfo.versionName = p.versionName;
		            newInfo.versionCode = p.versionCode;
		            newInfo.icon = bitmapIcon(context, p.applicationInfo.loadIcon(context.getPackageManager()));
					res.add(newInfo);
				}
			}else{
				AppInfo newInfo = new AppInfo();
	            newInfo.label = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
	            newInfo.packageName = p.packageName;
	            newInfo.versionName = p.versionName;
	            newInfo.versionCode = p.versionCode;
	            newInfo.icon = bitmapIcon(context, p.applicationInfo.loadIcon(context.getPackageManager()));
				res.add(newInfo);
			}
        }
        
        return res; 
	}

	/**
	 * Callers save the icon through BitmapDrawable.getBitmap(), so an icon of another kind (such as
	 * an adaptive icon) is drawn into a bitmap first.
	 */
	private static Drawable bitmapIcon(Context context, Drawable icon){
		if(icon instanceof BitmapDrawable) return icon;
		// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
		// so each side is at least one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Copies in 1 KB chunks until read returns no bytes, overwriting any existing target. The
	 * nested finally blocks close the output and then the input even when a read or write throws,
	 * and the input is closed even when the target cannot be opened.
	 */
	public static void copyFile(File sourceLocation, File targetLocation) throws IOException {
		InputStream in = new FileInputStream(sourceLocation);
		try {
			OutputStream out = new FileOutputStream(targetLocation);
			try {
				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	
	/**
	 * A value holder filled by collectApps, which writes these private fields directly from the
	 * enclosing class.
	 */
	public static class AppInfo{
		private String label = "";
		private String packageName = "";
		private String versionName = "";
		private int versionCode = 0;
		private Drawable icon;
		
		public AppInfo(){}
		public String getLabel(){
			return label;
		}
		
		public String getPackageName(){
			return packageName;
		}
		
		public Drawable getIcon(){
			return icon;
		}
	}
}
