// Stand-in for the app's news server: serves stubs/news-data.json (plus stubs/images and stubs/mananews.apk) over HTTP.
package newsserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.*;

public class NewsServer {
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final File dir;

    private NewsServer(int port) throws IOException {
        File file = new File("stubs/news-data.json");
        if (!file.isFile() && System.getProperty("newsserver.data") != null) {
            file = new File(System.getProperty("newsserver.data"));
        }
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), UTF_8)).getAsJsonObject();
        dir = file.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NewsServer start(int port) {
        try {
            return new NewsServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            send(ex, 200, route(ex));
        } catch (IllegalArgumentException e) {
            send(ex, 400, null);
        } catch (FileNotFoundException | NoSuchElementException e) {
            send(ex, 404, null);
        } catch (Exception e) {
            send(ex, 500, null);
        }
    }

    // Answers a request with JSON or a File; a missing item throws NoSuchElementException (404).
    private Object route(HttpExchange ex) throws Exception {
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        String path = ex.getRequestMethod() + " " + (p.length == 3 ? p[1] : String.join("/", p));
        if (path.equals("POST report")) return report(ex);
        if (path.equals("GET token")) return token(param(ex, "unique"));
        if (path.equals("GET version")) {
            JsonObject version = new JsonObject();
            version.add("version", data.get("version"));
            version.addProperty("url", url() + "apk/mananews.apk");
            return version;
        }
        if (path.equals("GET apk/mananews.apk") || path.matches("GET images/[\\w-]+\\.png")) {
            return new File(dir, p[0].equals("apk") ? p[1] : "images/" + p[1]);
        }
        String lang = p[0];
        list("services", lang);
        if (path.matches("GET " + lang + "/(services|categories|advertises)")) {
            return withImages(list(p[1], lang), "image");
        }
        if (path.equals("GET " + lang + "/news")) {
            return withImage(find(list("news", lang), Integer.parseInt(Objects.toString(param(ex, "id")))), "nvimg");
        }
        if (p.length != 3) throw new NoSuchElementException();
        int id = Integer.parseInt(p[2]);
        if (path.equals("GET body")) return find(list("bodies", lang), id);
        List<JsonObject> news = new ArrayList<>();
        for (JsonElement e : list("news", lang)) news.add(e.getAsJsonObject());
        Comparator<JsonObject> order;
        if (path.equals("GET service")) {
            find(list("services", lang), id);
            news.removeIf(n -> n.get("service_id").getAsInt() != id);
            order = Comparator.comparing(n -> n.get("record_id").getAsInt());
        } else if (path.equals("GET tab") && id == 0) {
            order = Comparator.comparing(n -> n.get("pdate").getAsString());
        } else if (path.equals("GET tab") && id == 1) {
            order = Comparator.comparing(n -> n.get("hits").getAsLong());
        } else {
            throw new NoSuchElementException();
        }
        news.sort(order.reversed());
        int page = Integer.parseInt(Objects.toString(param(ex, "page"), "1"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, page - 1) * PAGE_SIZE; i < Math.min(news.size(), page * PAGE_SIZE); i++) {
            out.add(news.get(i));
        }
        return withImages(out, "nvimg");
    }

    private JsonElement token(String unique) throws Exception {
        if (blank(unique)) throw new IllegalArgumentException("no unique");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("mananews:" + unique).getBytes(UTF_8));
        LocalDateTime now = LocalDateTime.now();
        JsonObject token = new JsonObject();
        token.addProperty("mUnique", unique);
        token.addProperty("mToken", String.format("%064x", new BigInteger(1, hash)));
        token.addProperty("mCreated", now.format(DATE));
        token.addProperty("mExpire", now.plusDays(30).format(DATE));
        return token;
    }

    private JsonElement report(HttpExchange ex) throws IOException {
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        int at = type.indexOf("boundary=");
        String boundary = at < 0 ? "\n\n\n" : "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"") + 6;
            if (split < 0 || name < 6 || name > split) continue;
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            fields.put(part.substring(name, part.indexOf('"', name)), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
        String missing = blank(fields.get("title")) ? "عنوان خبر" : blank(fields.get("body")) ? "متن خبر" : null;
        JsonObject answer = new JsonObject();
        answer.addProperty("success", missing == null);
        answer.addProperty("message", missing == null ? "با سپاس، خبر شما دریافت شد." : "وارد کردن " + missing + " الزامی است.");
        return answer;
    }

    private JsonArray list(String section, String lang) {
        JsonArray items = data.getAsJsonObject(section).getAsJsonArray(lang);
        if (items == null) throw new NoSuchElementException(lang);
        return items;
    }

    private static JsonObject find(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("record_id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new NoSuchElementException("id " + id);
    }

    private JsonArray withImages(JsonArray items, String field) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(withImage(e.getAsJsonObject(), field));
        return out;
    }

    // Relative image paths of the data file become absolute URLs on this server.
    private JsonObject withImage(JsonObject item, String field) {
        JsonObject copy = item.deepCopy();
        String image = copy.has(field) ? copy.get(field).getAsString() : "";
        if (!image.isEmpty() && !image.contains("://")) copy.addProperty(field, url() + image);
        return copy;
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "";
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void send(HttpExchange ex, int code, Object answer) throws IOException {
        byte[] bytes;
        if (answer instanceof File) {
            if (!((File) answer).isFile()) throw new FileNotFoundException(answer.toString());
            bytes = Files.readAllBytes(((File) answer).toPath());
            boolean png = answer.toString().endsWith(".png");
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/vnd.android.package-archive");
        } else {
            bytes = gson.toJson(answer != null ? answer : Collections.singletonMap("error", code)).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
