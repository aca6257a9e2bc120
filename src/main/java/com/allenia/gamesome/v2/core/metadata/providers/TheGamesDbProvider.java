/*
 * Fetches game and platform metadata from a JSON web API and reshapes each response into string
 * maps for the ScraperBase contract, parsing with one shared Jackson ObjectMapper. init records
 * the platform id and builds two in-memory maps, games by id and game ids by title word, and must
 * run first, since lookup puts that platform id in its request. lookup searches one platform by a
 * normalised file name, getGameDetails collects one game's fields, genres and front cover URL, and
 * getPlatforms lists platforms keyed by name. The fetching methods catch IOException and return
 * whatever they had built, so a failed request gives an empty or partial map rather than an
 * exception.
 */
package com.allenia.gamesome.v2.core.metadata.providers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.allenia.gamesome.v2.core.utils.MatchUtils;
import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;

public class TheGamesDbProvider extends ScraperBase {

    /**
     * Maps each word of a game title to the ids of games whose title contains it; rebuilt on each
     * indexGames call.
     */
    HashMap<String, HashSet<String>> idsByName;
    /**
     * Maps game id to a field map holding id, name and release_date, as returned by
     * getGamesByPlatform.
     */
    HashMap<String, HashMap<String, String>> gamesById;
    private ObjectMapper mapper =  new ObjectMapper();
    private String platformId;
    /**
     * Base URL read from the platforms response, set as a side effect of getPlatforms.
     */
    private String platformBaseUrl;

    public TheGamesDbProvider(Context context) {
        super(context);
    }

    @Override
    public boolean init(String platformId) {
        // Success depends only on both maps being non-null; because getGamesByPlatform returns an
        // empty map on an IOException, a failed fetch still yields true with nothing indexed.
        this.platformId = platformId;
        getGamesByPlatform(platformId);
        indexGames(platformId);

        return gamesById != null && idsByName != null;
    }

    public void indexGames(String platformId) {

        try {
            gamesById = getGamesByPlatform(platformId);
            idsByName = new HashMap<>();

            // Index game ids by every word of their title
            for(String gameId : gamesById.keySet()) {
                for(String word : MatchUtils.splitWords(gamesById.get(gameId).get("name"))) {
                    // The first occurrence of a word creates its id set and later ones add to it;
                    // for example, if splitWords yields mario for the titles of ids 1 and 2,
                    // idsByName maps mario to {1, 2}.
                    if(idsByName.containsKey(word) && idsByName.get(word) instanceof HashSet) {
                        idsByName.get(word).add(gameId);
                    } else {
                        HashSet<String> idSet = new HashSet<>();
                        idSet.add(gameId);
                        idsByName.put(word, idSet);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }

    @Override
    public HashMap<String, HashMap<String, String>> getGamesByPlatform(String platformId) {
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        try {
            String responseBody = WebUtils.fetchText("http://api.romcatalog.example/v1/tgdb/games/"+platformId);
            JsonNode root = mapper.readTree(responseBody);
            // A response without a Game node iterates as empty, so the map comes back empty.
            JsonNode gameNodes = root.path("Game");
            for(JsonNode gameNode : gameNodes) {
                // Jackson's textValue returns null for missing or non-string nodes, so an id sent
                // as a JSON number becomes a null key; a repeated id replaces the earlier entry.
                String id = gameNode.path("id").textValue();
                result.put(id, new HashMap<String, String>());
                HashMap<String, String> gameData = result.get(id);
                gameData.put("id", id);
                gameData.put("name", gameNode.path("GameTitle").textValue());
                gameData.put("release_date", gameNode.path("ReleaseDate").textValue());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public HashMap<String, HashMap<String, String>> getPlatforms() {
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        try {
            String responseBody = WebUtils.fetchText("http://api.romcatalog.example/v1/tgdb/platforms");
            JsonNode root = mapper.readTree(responseBody);
            platformBaseUrl = root.path("basePlatformURL").textValue();
            JsonNode node = root.path("Platforms");
            if(!node.isMissingNode()) {
                node = node.path("Platform");
                if(!node.isMissingNode()) {
                    for(JsonNode platform : node) {
                        JsonNode idNode = platform.path("id");
                        JsonNode nameNode = platform.path("name");
                        // Platforms are keyed by name rather than id, and entries lacking either
                        // field are skipped; two platforms with the same name keep only the later
                        // one.
                        if(!idNode.isMissingNode() && !nameNode.isMissingNode()) {
                            result.put(nameNode.textValue(), new HashMap<String, String>());
                            result.get(nameNode.textValue()).put("id", idNode.textValue());
                            result.get(nameNode.textValue()).put("name", nameNode.textValue());
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public HashMap<String, String> getGameDetails(String gameId) {
        Log.e("GameMetaData", "ID " + gameId);
        HashMap<String, String> result = new HashMap<>();
        try {
            String responseBody = WebUtils.fetchText("http://api.romcatalog.example/v1/tgdb/game/"+gameId);
            JsonNode root = mapper.readTree(responseBody);
            // findPath searches nested nodes for the first field with that name, so fields are
            // found at any depth; a field that is absent gives a null textValue and is stored as
            // null.
            String baseImgUrl = root.findPath("baseImgUrl").textValue();
            JsonNode gameNode = root.findPath("Game");
            if(!gameNode.isMissingNode()) {
                JsonNode title = gameNode.findPath("GameTitle");
                JsonNode releaseDate = gameNode.findPath("ReleaseDate");
                JsonNode developer = gameNode.findPath("Developer");
                JsonNode publisher = gameNode.findPath("Publisher");
                JsonNode overview = gameNode.findPath("Overview");
                JsonNode players = gameNode.findPath("Players");

                result.put("developer", developer.textValue());
                result.put("publisher", publisher.textValue());
                result.put("description", overview.textValue());
                result.put("name", title.textValue());
                result.put("release_date", releaseDate.textValue());
                result.put("num_players", players.textValue());

                JsonNode genres = gameNode.findPath("Genres");
                if(!genres.isMissingNode()) {
                    JsonNode genre = genres.findPath("genre");
                    if(genre.isArray()) {
                        Iterator<JsonNode> g = genre.iterator();
                        // Array genres are joined with a leading separator that is then cut off:
                        // ["Action", "Puzzle"] builds "|Action|Puzzle" and stores "Action|Puzzle",
                        // while an empty array stores an empty string.
                        String s = "";
                        while (g.hasNext()) {
                            JsonNode genreNode = g.next();
                            s = s + "|" + genreNode.textValue();
                        }
                        result.put("genres", (!s.isEmpty() ? s.substring(1) : ""));
                    } else {
                        result.put("genres", genre.textValue());
                    }
                }

                JsonNode images = gameNode.findPath("Images");
                if(!images.isMissingNode()) {
                    JsonNode boxart = images.findPath("boxart");

                    // boxart is either a single entry or a list; the front cover is used
                    if(!boxart.isMissingNode()) {
                        // size() is 0 for a single text entry, which is used only if its path
                        // contains /front/; otherwise the entries are scanned and the first
                        // /front/ one wins, so ["boxart/original/back/1.jpg",
                        // "boxart/original/front/1.jpg"] gives baseImgUrl followed by the second
                        // path. A single entry without /front/ yields no cover_url.
                        if(boxart.size() == 0 && boxart.textValue().contains("/front/")) {
                            result.put("cover_url", baseImgUrl + boxart.textValue());
                        } else {
                            Iterator<JsonNode> b = boxart.iterator();
                            while (b.hasNext()) {
                                JsonNode boxartNode = b.next();
                                if(boxartNode.textValue().contains("/front/")) {
                                    result.put("cover_url", baseImgUrl + boxartNode.textValue());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Log.e("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public HashMap<String, HashMap<String, String>> lookup(File file, HashMap<String, String> searchData) {
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        try {
            // The query is the file name without its extension, passed through
            // MatchUtils.normalizeTitle and URI-encoded, under the platform id stored by init.
            String responseBody = WebUtils.fetchText("http://api.romcatalog.example/v1/tgdb/games/"+platformId+"/" + Uri.encode(MatchUtils.normalizeTitle(FilenameUtils.removeExtension(file.getName()))));
            JsonNode root = mapper.readTree(responseBody);
            JsonNode gamesNode = root.path("Game");

            if(!gamesNode.isMissingNode()) {
                // The API may return Game as an array of matches or as a single object; both
                // shapes produce the same id, name and release_date entries keyed by id.
                if(gamesNode instanceof ArrayNode) {
                    for (JsonNode gameNode : gamesNode) {
                        String id = gameNode.path("id").textValue();
                        result.put(id, new HashMap<String, String>());
                        HashMap<String, String> gameDetails = result.get(id);
                        gameDetails.put("id", id);
                        gameDetails.put("name", gameNode.path("GameTitle").textValue());
                        gameDetails.put("release_date", gameNode.path("ReleaseDate").textValue());
                    }
                } else {
                    String id = gamesNode.path("id").textValue();
                    result.put(id, new HashMap<String, String>());
                    HashMap<String, String> gameDetails = result.get(id);
                    gameDetails.put("id", id);
                    gameDetails.put("name", gamesNode.path("GameTitle").textValue());
                    gameDetails.put("release_date", gamesNode.path("ReleaseDate").textValue());
                }
            }
        } catch (IOException ex) {
            Log.e("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public String getName() {
        return "TheGamesDB";
    }

    @Override
    public String getCode() {
        return "tgdb";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getAuthor() {
        return "Example Author";
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
