// Stand-in for the tag server ApiClient talks to (io.TagApi), which can't be reached here: a small HTTP
// server on 127.0.0.1 keeping tags in memory. POST tags stores the io.model.Tag it is sent under its id;
// DELETE tags/{id} removes it (404 when unknown); POST default_tags/search (io.model.DefaultTagQuery)
// answers {"components":[{"component_id":...,"tags":[...]}]} with the tag names stored for each asked
// component that has any. A run can store tags itself with put. Starting it sets the
// "myappfinder.tagServer" setting to its base URL, which ApiClient reads once, when it builds its service.
package local.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TagServer {
    public static final String SETTING = "myappfinder.tagServer";

    /** Stored tags by id, each the JSON object it was sent as (componentId, name, ...). */
    public final Map<String, JsonObject> tags = new ConcurrentHashMap<>();
    /** The component ids of each search, in arrival order. */
    public final List<List<String>> searches = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();
    private HttpServer server;
    private String previousSetting;

    /** Stores tag names for a component, as if users had sent them. */
    public void put(String componentId, String... names) {
        for (String name : names) {
            JsonObject tag = new JsonObject();
            tag.addProperty("componentId", componentId);
            tag.addProperty("name", name);
            tags.put("run-" + componentId + "-" + name, tag);
        }
    }

    private String search(JsonObject query) {
        List<String> ids = new ArrayList<>();
        JsonArray components = new JsonArray();
        JsonElement asked = query.get("componentIds");
        for (JsonElement id : asked == null || asked.isJsonNull() ? new JsonArray() : asked.getAsJsonArray()) {
            ids.add(id.getAsString());
            JsonArray names = new JsonArray();
            for (JsonObject tag : tags.values()) {
                if (id.getAsString().equals(tag.get("componentId").getAsString())) {
                    names.add(tag.get("name"));
                }
            }
            if (names.size() > 0) {
                JsonObject component = new JsonObject();
                component.addProperty("component_id", id.getAsString());
                component.add("tags", names);
                components.add(component);
            }
        }
        searches.add(ids);
        JsonObject answer = new JsonObject();
        answer.add("components", components);
        return answer.toString();
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String answer = "{}";
            int code = 200;
            if ("POST".equals(method) && "/tags".equals(path)) {
                JsonObject tag = gson.fromJson(body, JsonObject.class);
                tags.put(tag.get("id").getAsString(), tag);
            } else if ("DELETE".equals(method) && path.startsWith("/tags/")) {
                code = tags.remove(path.substring("/tags/".length())) == null ? 404 : 200;
            } else if ("POST".equals(method) && "/default_tags/search".equals(path)) {
                answer = search(gson.fromJson(body, JsonObject.class));
            } else {
                code = 404;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Retrofit needs a base URL that ends in '/'.
        previousSetting = System.getProperty(SETTING);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(SETTING, base);
        return base;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Stops serving and puts the setting back as it was before start. */
    public void stop() {
        if (previousSetting == null) {
            System.clearProperty(SETTING);
        } else {
            System.setProperty(SETTING, previousSetting);
        }
        server.stop(0);
    }
}
