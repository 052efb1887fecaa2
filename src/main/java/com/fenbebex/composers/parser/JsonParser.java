/*
 * Static methods that each turn one server response body into models with org.json. Each catches
 * JSONException itself and logs it, so callers never see a parse error. How much survives differs:
 * streams and feeds keep what was read before the bad part, while suggests and user give nothing.
 */
package com.fenbebex.composers.parser;

import com.fenbebex.common.Logger;
import com.fenbebex.composers.api.ApiQuery;
import com.fenbebex.models.DocumentModel;
import com.fenbebex.models.StreamModel;
import com.fenbebex.models.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the server's answers; an answer that can't be read gives an empty result (null user).
 */
public class JsonParser {

    /**
     * [{"name": …, "tags": […]}, …]
     */
    public static List<StreamModel> parseStreamsRequest(String result) {
        List<StreamModel> streamModels = new ArrayList<>();
        try {
            // An element that fails to read ends the loop; streams read before it are still
            // returned.
            JSONArray streams = new JSONArray(result);
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                streamModels.add(new StreamModel(stream.getString("name"), strings(stream.getJSONArray("tags"))));
            }
        } catch (JSONException e) {
            Logger.log("JsonParser streams " + e.getMessage());
        }
        return streamModels;
    }

    /**
     * {"<qid>": ["suggest", …]}: the list under the query's own qid.
     */
    public static List<String> parseSuggestsResult(ApiQuery apiQuery, String result) {
        try {
            // Any failure, including a missing qid key, gives an empty list.
            return strings(new JSONObject(result).getJSONArray(apiQuery.getQid()));
        } catch (JSONException e) {
            Logger.log("JsonParser suggests " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * {"uid": …, "name": …}
     */
    public static UserModel parseUser(String result) {
        try {
            JSONObject user = new JSONObject(result);
            return new UserModel(user.getString("uid"), user.getString("name"));
        } catch (JSONException e) {
            Logger.log("JsonParser user " + e.getMessage());
            // Returns null rather than an empty user, so callers must check for it.
            return null;
        }
    }

    /**
     * {"<fid>": [{"title", "link", "image", "date"}, …], …}
     */
    public static Map<String, List<DocumentModel>> parseFeeds(String result) {
        Map<String, List<DocumentModel>> feeds = new HashMap<>();
        try {
            JSONObject answer = new JSONObject(result);
            // The answer's keys are the fids, e.g. {"f1": [...]} gives one entry for f1.
            for (Iterator<String> fids = answer.keys(); fids.hasNext(); ) {
                String fid = fids.next();
                // A fid whose list fails is not added, since put comes after its loop; fids read
                // before it stay.
                JSONArray docs = answer.getJSONArray(fid);
                List<DocumentModel> documents = new ArrayList<>();
                for (int i = 0; i < docs.length(); i++) {
                    JSONObject doc = docs.getJSONObject(i);
                    // All four keys are required; one missing fails the whole fid.
                    documents.add(new DocumentModel(doc.getString("title"), doc.getString("link"),
                            doc.getString("image"), doc.getString("date")));
                }
                feeds.put(fid, documents);
            }
        } catch (JSONException e) {
            Logger.log("JsonParser feeds " + e.getMessage());
        }
        return feeds;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        // getString turns non-string items, such as numbers, into their text.
        for (int i = 0; i < array.length(); i++) strings.add(array.getString(i));
        return strings;
    }
}
