/*
 * Matches ROM file names to catalog game names by normalizing both into word lists and scoring
 * their overlap: normalizeTitle feeds splitWords, which feeds similarityScore, and findBestMatch
 * runs that chain for every catalog entry. It also hashes files with MD5 and tests archive
 * extensions.
 */
package com.allenia.gamesome.v2.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class MatchUtils {
    public static String[] splitWords(String input){
        String[] ret = new String[]{};
        if(input != null) {
            input = normalizeTitle(input);
            ret = input.split("\\s+");
        }
        return ret;
    }

    /**
     * Folds case and accents, then drops a leading "digits - " prefix, bracketed or parenthesized
     * groups, and the listed stop words. It also turns punctuation into spaces and removes any
     * other character outside ASCII letters, digits and whitespace. Example: "01 - The Legend of
     * Zelda (USA)" becomes "legend  zelda", and splitWords later collapses the double space.
     */
    public static String normalizeTitle(String title){
        title = title.toLowerCase(Locale.getDefault());
        title= Normalizer.normalize(title, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
        if(title.matches("[0-9]+\\s+\\-\\s+.*$")) {
            title = title.replaceFirst("^[0-9]+\\s+\\-\\s+", "");
        }
        return title
                .replaceAll("'|\"", " ")
                .replaceAll("(\\(|\\[)(.*?)(\\)|\\])|\\b(?i:(a|an|and|are|as|at|be|but|by|for|if|in|into|is|it|no|not|of|on|or|such|that|the|their|then|there|these|they|this|to|was|what|why|will|with))\\b", "")
                .replaceAll("\\p{Punct}+", " ")
                .replaceAll("[^a-zA-Z0-9\\s]", "")
                .trim();
    }

    /**
     * Counts distinct shared words, scoring 2 for each that AppUtils.isNumeric accepts and 1
     * otherwise. It then multiplies by 100 and divides by the longer raw word array, truncating:
     * "Super Mario" vs "Mario" gives 1*100/2 = 50. Repeated words lower the result, and shared
     * numbers can push it past 100.
     */
    public static int similarityScore(String str1, String str2){
        str1 = Normalizer.normalize(str1, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
        str2 = Normalizer.normalize(str2, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
        str1 = str1.replace("\'", " ");
        str2 = str2.replace("\'", " ");
        String[] str1Table = splitWords(str1);
        String[] str2Table = splitWords(str2);
        int score = 0;
        int factor = 1;
        Set<String> aSet =  new HashSet<>();
        for(String a : str1Table){
            if(!a.isEmpty()){
                aSet.add(a.toLowerCase().trim());
            }
        }
        Set<String> bSet =  new HashSet<>();
        for(String b : str2Table){
            if(!b.isEmpty()){
                bSet.add(b.toLowerCase().trim());
            }
        }
        for(String a : aSet){
            if(bSet.contains(a)){
                if(AppUtils.isNumeric(a)){
                    factor = 2;
                }else{
                    factor = 1;
                }
                score += factor;
            }
        }
        int max = Math.max(str1Table.length,str2Table.length);
        return score * 100 / max;
    }

    /**
     * Keeps the first top scorer in HashMap iteration order and returns its key only when the
     * score is above 51; otherwise, including for an empty map, it returns null. Example: "Super
     * Mario World (USA).smc" scores 100 against "Super Mario World" but 33 against "Mario".
     */
    public static String findBestMatch(File romFile, HashMap<String, HashMap<String, String>> cnxGames) {
        int bestscore = Integer.MIN_VALUE;
        String bestkey=null;
        for(String k:cnxGames.keySet()){
            String[] rp = splitWords(FilenameUtils.removeExtension(romFile.getName()));
            String[] ep = splitWords(cnxGames.get(k).get("name"));
            Arrays .sort(rp);
            Arrays .sort(ep);
            int  score=MatchUtils.similarityScore(AppUtils.joinItems(rp, " "),AppUtils.joinItems(ep, " "));
            if(score>bestscore){
                bestscore=score;
                bestkey=k;
            }
        }

        return (bestscore>51)?bestkey:null;
    }

    public static boolean hasArchiveExtension(File f) {
        return FilenameUtils.isExtension(f.getName().toLowerCase(Locale.getDefault()), ProjectionColumns.archiveExtensions);
    }

	/**
	 * A missing MD5 provider or a missing file is logged and returns "". A read failure is
	 * rethrown unchecked, and the opened stream is closed either way.
	 */
	public static String md5Hash(File file) {
		String logtag = "MD5";
		MessageDigest md = null;
		InputStream is = null;
		byte[] buffer = new byte[8192];
		int read = 0;
		try {
		    md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		    Log.e(logtag, "Exception while getting digest", e);
		    return "";
		}
		try {
		    is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		    Log.e(logtag, "Exception while getting FileInputStream", e);
		    return "";
		}
		try {
		    while( (read = is.read(buffer)) > 0)
		        md.update(buffer, 0, read);
		} catch (IOException e) {
		    throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
		    try {
		        is.close();
		    } catch (IOException e) {
		        Log.e(logtag, "Exception on closing MD5 input stream", e);
		    }
		}
		 
		byte[] hash = md.digest();
		// toString(16) drops leading zeros, so %32s pads back to 32 characters with spaces that
		// become zeros; a digest starting with byte 0x0A gains one leading 0.
		String s = new BigInteger(1, hash).toString(16);
		return String.format("%32s",s).replace(' ', '0').toUpperCase(Locale.getDefault());
	}
}
