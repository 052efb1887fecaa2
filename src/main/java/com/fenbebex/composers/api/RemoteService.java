/*
 * Singleton whose public calls each pick a path and list alternating keys and values, which post
 * turns into one JSON body. The URL is the base_url string read in init plus that path, so init
 * must run first. For the path to start a new segment, the base must end in a slash.
 */
package com.fenbebex.composers.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenbebex.R;
import com.fenbebex.common.Logger;
import com.fenbebex.models.CriteriaModel;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's server: each call posts its request as JSON to the base URL plus its path on a thread
 * of its own, and answers on the main thread: onOk for HTTP 200, onApiError for another status,
 * onNetworkError when the server can't be reached. No progress bar exists in this code, so
 * skipProgressBar changes nothing.
 */
public class RemoteService {

    /**
     * In milliseconds, applied to connecting and, separately, to reading.
     */
    private static final int TIMEOUT = 15000;

    private static RemoteService instance = null;
    private String baseUrl;

    private RemoteService() {}

    public static RemoteService getInstance() {
        if (instance == null) {
            instance = new RemoteService();
        }
        return instance;
    }

    public void init(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }

    public void getStreams(RemoteServiceResults results, List<CriteriaModel> criteriaModels, boolean skipProgressBar) {
        List<List<String>> criteria = new ArrayList<>();
        // Each criteria becomes its own tag list, so "criteria" is sent as a list of lists.
        for (CriteriaModel criteriaModel : criteriaModels) criteria.add(criteriaModel.getTags());
        post("streams", results, "criteria", criteria);
    }

    public void getSuggests(RemoteServiceResults results, ApiQuery apiQuery, boolean skipProgressBar) {
        // The query needs both its ApiPage and its QueryModel set, or this throws on the caller's
        // thread.
        post("suggests", results, "qid", apiQuery.getQid(), "page", apiQuery.getApiPage().getPage(),
                "size", apiQuery.getApiPage().getSize(), "searchText", apiQuery.getQueryModel().getSearchText());
    }

    public void loginUser(RemoteServiceResults results, String uid, boolean skipProgressBar) {
        post("users/login", results, "uid", uid);
    }

    public void registerUser(RemoteServiceResults results, String name) {
        post("users/register", results, "name", name);
    }

    /**
     * Asks for the newest deep documents of each feed.
     */
    public void getFeeds(RemoteServiceResults results, List<String> fids, int deep) {
        post("feeds", results, "fids", fids, "deep", deep);
    }

    private void post(final String path, final RemoteServiceResults results, Object... keysAndValues) {
        final Map<String, Object> body = new HashMap<>();
        // Keys and values alternate, so the array must have even length with a String at each even
        // index; a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        final String url = baseUrl + path;
        // Android refuses network access on the main thread, so each call's request runs on a
        // fresh thread.
        new Thread(() -> {
            Runnable answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject(body).toString().getBytes("UTF-8"));
                }
                int code = connection.getResponseCode();
                // A non-200 body comes from the error stream, which may be null; read then gives
                // an empty text.
                String text = read(code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
                answer = code == HttpURLConnection.HTTP_OK ? () -> results.onOk(text) : () -> results.onApiError(text);
            } catch (IOException e) {
                Logger.log("RemoteService " + path + " " + e);
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                answer = () -> results.onNetworkError(String.valueOf(e.getMessage()));
            }
            // Posting to the main looper is what puts every callback on the main thread.
            new Handler(Looper.getMainLooper()).post(answer);
        }).start();
    }

    private static String read(InputStream in) {
        if (in == null) return "";
        // The \A delimiter matches only at the start of input, so the whole stream comes back as
        // one token; closing the Scanner closes the stream.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
