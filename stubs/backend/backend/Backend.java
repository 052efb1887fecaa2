/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * (JDK's com.sun.net.httpserver) that computes each answer from the request and from its data in
 * stubs/backend/data.json, and serves the placeholder images of stubs/backend/images.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    public static final File DIR = new File("stubs/backend");

    private final HttpServer server;
    private final JSONObject data;
    private final Set<String> uids = ConcurrentHashMap.newKeySet();

    interface Call {
        Object answer(JSONObject request) throws JSONException;
    }

    private Backend(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        route("/streams", this::streams);
        route("/suggests", this::suggests);
        route("/users/register", request -> {
            String uid = UUID.randomUUID().toString();
            uids.add(uid);
            return new JSONObject().put("uid", uid).put("name", request.getString("name"));
        });
        route("/users/login", request -> uids.contains(request.getString("uid")) ? new JSONObject().put("uid", request.getString("uid")) : null);
        route("/feeds", this::feeds);
        server.createContext("/images/", exchange -> {
            File image = new File(DIR, exchange.getRequestURI().getPath().substring(1));
            send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
        });
        server.start();
    }

    /**
     * Starts the stand-in on localhost at the given port.
     */
    public static Backend start(int port) throws IOException, JSONException {
        return new Backend(port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A JSON call: the answer as 200, or 404 when it is null.
     */
    private void route(String path, Call call) {
        server.createContext(path, exchange -> {
            try {
                Object answer = call.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(exchange, answer == null ? 404 : 200, String.valueOf(answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The streams whose tags hold every tag of the criteria.
     */
    private Object streams(JSONObject request) throws JSONException {
        List<String> wanted = new ArrayList<>();
        JSONArray criteria = request.getJSONArray("criteria");
        for (int i = 0; i < criteria.length(); i++) wanted.addAll(strings(criteria.getJSONArray(i)));
        JSONArray answer = new JSONArray();
        JSONArray streams = data.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            if (strings(streams.getJSONObject(i).getJSONArray("tags")).containsAll(wanted)) answer.put(streams.get(i));
        }
        return answer;
    }

    /**
     * The names of the named-entity tags that contain the searched value (none for an empty one),
     * one page of them, under the query's qid.
     */
    private Object suggests(JSONObject request) throws JSONException {
        String searchText = request.getString("searchText");
        String searched = searchText.substring(searchText.indexOf(':') + 1).toLowerCase();
        List<String> names = new ArrayList<>();
        JSONArray streams = data.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            for (String tag : strings(streams.getJSONObject(i).getJSONArray("tags"))) {
                String name = tag.substring(tag.indexOf(':') + 1);
                if (tag.startsWith("namedEntity:") && !searched.isEmpty() && name.toLowerCase().contains(searched) && !names.contains(name)) names.add(name);
            }
        }
        int size = request.getInt("size");
        int from = Math.min(request.getInt("page") * size, names.size());
        return new JSONObject().put(request.getString("qid"), new JSONArray(names.subList(from, Math.min(from + size, names.size()))));
    }

    /**
     * The newest deep documents of each asked feed, their images at this server.
     */
    private Object feeds(JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONArray fids = request.getJSONArray("fids");
        for (int i = 0; i < fids.length(); i++) {
            JSONArray docs = data.getJSONObject("feeds").optJSONArray(fids.getString(i));
            List<JSONObject> documents = new ArrayList<>();
            for (int d = 0; docs != null && d < docs.length(); d++) {
                JSONObject doc = new JSONObject(docs.getJSONObject(d).toString());
                doc.put("image", "http://localhost:" + server.getAddress().getPort() + doc.getString("image"));
                documents.add(doc);
            }
            Collections.sort(documents, (a, b) -> b.optString("date").compareTo(a.optString("date")));
            answer.put(fids.getString(i), new JSONArray(documents.subList(0, Math.min(request.getInt("deep"), documents.size()))));
        }
        return answer;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) strings.add(array.getString(i));
        return strings;
    }
}
