// Stands in for the news API server that com.yt.lottery.retrofit.ApiServer calls
// (http://a.sample-host.example/api?m=user.news.getList and the GET form on files.sample-host.example),
// together with the thumbnail host its items name (http://files.sample-host.example/thumbs/N.png).
// The app reaches it through the HTTP proxy settings http.proxyHost=127.0.0.1 and
// http.proxyPort=port(), so requests arrive with absolute URLs and are routed by path alone.
package newsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the news items of stubs/newsapi/news.json (relative to the project root), filtered by
 * category_id and paged by page and page_size, and the thumbs in stubs/newsapi/thumbs.
 */
public class NewsServer {
    private static final String DATA_DIR = "stubs/newsapi";
    private static final int DEFAULT_CATEGORY_ID = 1;
    private static final int DEFAULT_PAGE_SIZE = 10;

    private final HttpServer server;
    private final JsonArray news;
    private final File thumbsDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private NewsServer(HttpServer server, JsonArray news, File thumbsDir) {
        this.server = server;
        this.news = news;
        this.thumbsDir = thumbsDir;
    }

    /**
     * Starts on 127.0.0.1 at the given port, or at a free one for 0.
     */
    public static NewsServer start(int port) throws IOException {
        JsonArray news;
        try (Reader reader = Files.newBufferedReader(new File(DATA_DIR, "news.json").toPath(), StandardCharsets.UTF_8)) {
            news = JsonParser.parseReader(reader).getAsJsonArray();
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final NewsServer newsServer = new NewsServer(httpServer, news, new File(DATA_DIR, "thumbs"));
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    newsServer.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
        return newsServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("/api".equals(path)) {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (!"user.news.getList".equals(params.get("m"))) {
                send(exchange, 404, "text/plain; charset=utf-8", "unknown method".getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) || "POST".equals(method)) {
                if ("POST".equals(method)) {
                    params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                }
                sendNewsList(exchange, params);
            } else {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/thumbs/") && "GET".equals(method)) {
            String name = path.substring("/thumbs/".length());
            File file = new File(thumbsDir, name);
            if (name.matches("[A-Za-z0-9_]+\\.png") && file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers {"data":[...]}: the items of category_id from index (page - 1) * page_size on, at
     * most page_size of them. A page past the end is empty.
     */
    private void sendNewsList(HttpExchange exchange, Map<String, String> params) throws IOException {
        int categoryId;
        int page;
        int pageSize;
        try {
            categoryId = intParam(params, "category_id", DEFAULT_CATEGORY_ID);
            page = intParam(params, "page", 1);
            pageSize = intParam(params, "page_size", DEFAULT_PAGE_SIZE);
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "bad number".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (page < 1 || pageSize < 1) {
            send(exchange, 400, "text/plain; charset=utf-8", "page and page_size start at 1".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long from = (long) (page - 1) * pageSize;
        int index = 0;
        JsonArray data = new JsonArray();
        for (JsonElement element : news) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("category_id").getAsInt() != categoryId) {
                continue;
            }
            if (index >= from && data.size() < pageSize) {
                data.add(item);
            }
            index++;
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static int intParam(Map<String, String> params, String name, int defaultValue) {
        String value = params.get(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
