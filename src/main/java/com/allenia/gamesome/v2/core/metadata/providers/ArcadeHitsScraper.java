/*
 * Online arcade metadata provider that uses the media file name as the game key. lookup turns a
 * file into one candidate keyed by its extensionless name. getGameDetails fetches two pages for
 * that key: it scrapes name, release date, genres and developer from the first and a description
 * from the second, and builds the cover address from the key. It offers one fixed platform entry,
 * always reports init as successful and returns null for game listings.
 */
package com.allenia.gamesome.v2.core.metadata.providers;

import android.content.Context;
import android.util.Log;

import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Arcadehits
 * <p>
 * Online metadata provider for arcade games
 *
 */
public class ArcadeHitsScraper extends ScraperBase {

    /**
     * Public constructor
     *
     * @param context
     */
    public ArcadeHitsScraper(Context context) {
        super(context);
    }

    @Override
    public boolean init(String key) {
        return true;
    }

    @Override
    public HashMap<String, HashMap<String, String>> getGamesByPlatform(String key) {
        return null;
    }

    @Override
    public HashMap<String, HashMap<String, String>> getPlatforms() {
        HashMap<String, HashMap<String, String>> platforms = new HashMap<String, HashMap<String, String>>();
        platforms.put("MAME / NeoGeo", new HashMap<String, String>());
        platforms.get("MAME / NeoGeo").put("id", "0");
        platforms.get("MAME / NeoGeo").put("name", "MAME / NeoGeo");
        return platforms;
    }

    @Override
    public HashMap<String, String> getGameDetails(String key) {
        HashMap<String, String> details = new HashMap<String, String>();
        try {
            String html = WebUtils.fetchText("http://www.arcadehits.net/index.php?p=roms&jeu=" + key);
            Document doc = Jsoup.parse(html);
            Elements trs = doc.select("tr");

            // Parse Name/Title
            Elements titles = doc.getElementsByTag("h4");
            // Only the first h4 is read; with no h4 at all the name stays unset and parsing
            // carries on with the table rows.
            if (titles.size() > 0) {
                // When that heading contains this text, the method returns at once with only name
                // set to the key, skipping details, cover and description.
                if (titles.first().text().contains("Derniers jeux")) {
                    details.put("name", key);
                    return details;
                }
                details.put("name", titles.first().text());
            }

            // Parse Details
            for (Element tr : trs) {
                // A row counts only if it has both a span.mini label and a td>strong>a value; the
                // label text decides the key, and rows matching none of the three labels are
                // skipped.
                Element span = tr.select("span.mini").first();
                if (span != null) {
                    Element anchor = tr.select("td>strong>a").first();
                    if (anchor != null) {
                        String detail = span.text();
                        String value = anchor.text().trim();

                        if (detail.contains("Ann\u00e9e:")) {
                            details.put("release_date", value);
                        } else if (detail.contains("Genre:")) {
                            // Genres are stored pipe-separated: "Shooter / Vertical" becomes
                            // "|Shooter|Vertical", and substring(1) drops the leading pipe to give
                            // "Shooter|Vertical".
                            String[] values = value.split("/");
                            StringBuilder sb = new StringBuilder();
                            for (String val : values) {
                                sb.append("|").append(val.trim());
                            }
                            details.put("genres", sb.toString().substring(1));
                        } else if (detail.contains("Fabricant:")) {
                            details.put("developer", value);
                        }
                    }
                }
            }
            // Cover
            details.put("cover_url", "http://www.arcadehits.net/mmedia/titles/" + key + ".png");

            // Description
            String fetched_descr = WebUtils.fetchText("http://www.arcadehits.net/page/viewdatfiles.php?show=history&jeu=" + key);
            // Only the segment after the first double break is kept. When the page has no such
            // break, an empty plot_block is parsed and description ends up as empty text; wrapping
            // the fragment in its own tag lets text() strip its markup.
            String[] split_descr = fetched_descr.split("<br><br>");
            doc = Jsoup.parse("<plot_block>" + ((split_descr.length > 1) ? split_descr[1] : "") + "</plot_block>");
            Elements desc = doc.select("plot_block");
            if (desc.size() > 0)
                details.put("description", desc.first().text());

        } catch (IOException e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return details;
    }

    @Override
    public HashMap<String, HashMap<String, String>> lookup(File mediaFile, HashMap<String, String> identity_values) {
        // identity_values is ignored; the key is rebuilt from the file name the same way
        // MameIdentifier builds id_extless, so "pacman.zip" yields one candidate whose id and name
        // are both "pacman".
        String id_extless = FilenameUtils.removeExtension(mediaFile.getName());
        HashMap<String, HashMap<String, String>> data = new HashMap<String, HashMap<String, String>>();
        data.put(id_extless, new HashMap<String, String>());
        data.get(id_extless).put("id", id_extless);
        data.get(id_extless).put("name", id_extless);
        return data;
    }

    @Override
    public String getName() {
        return "ArcadeHits";
    }

    @Override
    public String getCode() {
        return "ahit";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getAuthor() {
        return "Example Dev";
    }

    @Override
    public boolean isLocal() {
        return false;
    }
}
