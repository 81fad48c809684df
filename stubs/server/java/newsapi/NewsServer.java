/*
 * Stand-in for the news API behind Services.apiURL, which cannot be reached from here: a small
 * HTTP server on 127.0.0.1 that answers every path Services calls from its own data file
 * (stubs/server/data.json) and serves images and PDF files from stubs/server/files. Its state is
 * real: logins against its users, sessions, comments, likes and favourites as sent.
 */
package newsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class NewsServer {
    private final HttpServer http;
    private final File dir;
    private final JsonObject data;
    private final String host;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Set<Integer>> favourites = new HashMap<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private final JsonArray comments;
    private int nextCid = 1000;

    /** dir holds data.json and the files/ folder. */
    public NewsServer(File dir) throws IOException {
        this.dir = dir;
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        comments = data.getAsJsonArray("comments");
        for (JsonElement c : comments) {
            Set<String> likers = new HashSet<>();
            for (int i = 0; i < c.getAsJsonObject().get("likes").getAsInt(); i++) {
                likers.add("reader" + i);
            }
            likes.put(c.getAsJsonObject().get("cid").getAsInt(), likers);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "{}");
            }
        });
    }

    public NewsServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base that Services.apiURL points at. */
    public String apiUrl() {
        return host + "/api/";
    }

    public static String today() {
        Calendar c = Calendar.getInstance();
        return (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery(), "&");
        Map<String, String> form = "POST".equals(ex.getRequestMethod())
                ? parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "&") : new HashMap<>();
        Map<String, String> cookies = parse(ex.getRequestHeaders().getFirst("Cookie"), ";");
        JsonObject user = cookies.containsKey("sid") ? sessions.get(cookies.get("sid")) : null;
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            if (user == null && lockedFiles().contains(name)) {
                send(ex, 401, "");
            } else {
                sendFile(ex, name);
            }
            return;
        }
        String[] p = path.replaceFirst("^/api/", "").split("/");
        switch (p[0]) {
            case "menu":
                String menu = fill(data.get("menu").toString());
                send(ex, 200, p.length > 1 ? md5(menu) : menu);
                break;
            case "category":
                category(ex, p[1], p.length > 2 ? p[2] : today(), query, user);
                break;
            case "content":
                if (p[1].equals("checksum")) {
                    JsonObject art = article(Integer.parseInt(p[2]), p.length > 3 ? p[3] : today(), user);
                    send(ex, art == null ? 404 : 200, art == null ? "" : md5(art.toString()));
                } else {
                    JsonObject art = article(Integer.parseInt(p[1]), today(), user);
                    send(ex, art == null ? 404 : 200, art == null ? "{}" : art.toString());
                }
                break;
            case "comments":
                JsonObject list = new JsonObject();
                list.add("info", info(today()));
                list.add("content", comments(Integer.parseInt(p[1]), Integer.MAX_VALUE, user));
                send(ex, 200, list.toString());
                break;
            case "search":
                search(ex, query.get("word"));
                break;
            case "pdf":
                pdf(ex, p[1], query.containsKey("cat") ? query.get("cat") : "", user);
                break;
            case "supplements":
                supplements(ex, p.length > 1 ? p[1] : "", user);
                break;
            case "send":
                if (p[1].equals("comment")) {
                    sendComment(ex, form, user);
                } else {
                    like(ex, Integer.parseInt(form.get("cid")), user);
                }
                break;
            case "fav":
                favourite(ex, Integer.parseInt(form.get("id")), user);
                break;
            case "majales":
                majalis(ex);
                break;
            case "push":
                JsonObject tags = new JsonObject();
                tags.add("sections", data.get("push_tags"));
                send(ex, 200, tags.toString());
                break;
            case "login":
                if (p.length > 1) {
                    send(ex, user == null ? 401 : 200, null);
                } else {
                    login(ex, form);
                }
                break;
            case "logout":
                sessions.remove(cookies.get("sid"));
                send(ex, 200, message(1, "تم تسجيل الخروج"));
                break;
            default:
                send(ex, 404, "{}");
        }
    }

    private void category(HttpExchange ex, String cat, String date, Map<String, String> query, JsonObject user) throws IOException {
        boolean supplement = data.getAsJsonObject("categories").has(cat) && cat.startsWith("SU");
        if (!date.equals(today()) && !supplement && !(user != null && user.get("subscriber").getAsBoolean())) {
            send(ex, 402, message(402, "أرشيف الأعداد السابقة متاح للمشتركين فقط، اشترك الآن لتصفح العدد " + date));
            return;
        }
        JsonObject out = new JsonObject();
        out.add("info", info(date));
        out.addProperty("digital", cat.startsWith("LL") || cat.equals("LST") || cat.equals("VID"));
        if (cat.contains("|")) {
            JsonObject content = new JsonObject();
            for (String c : cat.split("\\|")) {
                content.add(c, rows(newsOf(c), 0, 4));
            }
            out.add("content", content);
            out.add("mainnews", rows(byIds("mainnews"), 0, 10));
            out.add("videos", rows(byIds("videos"), 0, 10));
            out.add("sup", fill(data.get("home_sup")));
        } else if (cat.equals("GAL")) {
            // a numeric tid asks for one set, any other for all galleries
            String set = query.containsKey("tid") && query.get("tid").matches("[0-9]+") ? query.get("tid") : null;
            JsonArray rows = new JsonArray();
            for (JsonElement g : data.getAsJsonArray("galleries")) {
                JsonObject gallery = g.getAsJsonObject();
                if (set == null || gallery.get("set").getAsString().equals(set)) {
                    JsonObject row = fill(gallery).getAsJsonObject();
                    for (JsonElement image : row.getAsJsonArray("images")) {
                        String url = image.getAsJsonObject().get("url").getAsString();
                        image.getAsJsonObject().addProperty("low_res", url.replace("/files/", "/files/thumb_"));
                    }
                    row.addProperty("comments", comments(gallery.get("id").getAsInt(), Integer.MAX_VALUE, null).size());
                    row.addProperty("time", System.currentTimeMillis() / 1000 - 3600 * (gallery.get("id").getAsInt() % 7));
                    row.addProperty("name", "");
                    row.addProperty("url", "http://dailypaper.example/gallery/" + gallery.get("id") + ".html");
                    rows.add(row);
                }
            }
            if (rows.size() == 0) {
                send(ex, 404, "{}");
                return;
            }
            out.add("content", rows);
        } else if (cat.equals("TOP")) {
            List<JsonObject> byComments = new ArrayList<>(newsOf("LLN"));
            byComments.sort((a, b) -> comments(b.get("id").getAsInt(), 99, null).size() - comments(a.get("id").getAsInt(), 99, null).size());
            JsonObject content = new JsonObject();
            content.add("COM", rows(byComments, 0, 5));
            content.add("RED", rows(newsOf("LLN"), 0, 5));
            out.add("content", content);
        } else if (cat.equals("EST")) {
            out.add("content", data.get("est"));
        } else if (cat.equals("FAV")) {
            if (user == null) {
                send(ex, 401, "{}");
                return;
            }
            JsonArray rows = rows(favouritesOf(user), 0, 100);
            JsonObject page = new JsonObject();
            page.addProperty("page", 1);
            page.addProperty("next_page", 0);
            page.addProperty("total", rows.size());
            page.addProperty("uid", user.get("id").getAsInt());
            out.add("page", page);
            out.add("content", rows);
        } else {
            List<JsonObject> news = cat.equals("TAG") ? tagged(Integer.parseInt(query.get("tid"))) : newsOf(cat);
            // l asks for the latest that many, as the widgets read them
            int size = query.containsKey("l") ? Integer.parseInt(query.get("l")) : data.get("page_size").getAsInt();
            int page = query.containsKey("p") ? Integer.parseInt(query.get("p")) : 1;
            out.add("content", rows(news, (page - 1) * size, size));
            out.addProperty("nextpage", page * size < news.size() ? page + 1 : 0);
            if (cat.equals("LST") && page == 1) {
                out.add("mainnews", rows(byIds("mainnews"), 0, 10));
                out.add("videos", rows(byIds("videos"), 0, 10));
            }
        }
        send(ex, 200, out.toString());
    }

    /** An article with its images and its first comments; the "/images" form of the path gives the same. */
    private JsonObject article(int id, String date, JsonObject user) {
        for (JsonObject n : newsOf(null)) {
            if (n.get("id").getAsInt() == id) {
                JsonObject content = new JsonObject();
                content.addProperty("id", id);
                content.addProperty("title", n.get("title").getAsString());
                content.addProperty("sub_title", n.get("short").getAsString());
                content.addProperty("url", "http://dailypaper.example/news/" + id + ".html");
                content.addProperty("source", "الخبر");
                content.addProperty("writer", "");
                content.addProperty("body", fill(n.get("body").getAsString()));
                content.addProperty("style", n.get("style").getAsString());
                content.addProperty("timeline", n.get("timeline").getAsInt());
                content.add("disable_comments", n.has("disable_comments") ? n.get("disable_comments") : new JsonPrimitive(0));
                content.addProperty("comments", comments(id, Integer.MAX_VALUE, null).size());
                content.add("images", fill(n.get("images")));
                JsonObject out = new JsonObject();
                out.add("content", content);
                out.add("info", info(date));
                out.add("comments", comments(id, data.get("content_comments").getAsInt(), user));
                return out;
            }
        }
        return null;
    }

    /** The comments of an item, each top-level one followed by its replies, at most max top-level ones. */
    private JsonArray comments(int nid, int max, JsonObject user) {
        JsonArray out = new JsonArray();
        int top = 0;
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("nid").getAsInt() != nid || c.get("replyto").getAsInt() != 0 || top++ >= max) {
                continue;
            }
            out.add(comment(c, user));
            for (JsonElement r : comments) {
                if (r.getAsJsonObject().get("replyto").getAsInt() == c.get("cid").getAsInt()) {
                    JsonObject reply = comment(r.getAsJsonObject(), user);
                    reply.addProperty("replyto_name", c.get("name").getAsString());
                    out.add(reply);
                }
            }
        }
        return out;
    }

    private JsonObject comment(JsonObject c, JsonObject user) {
        int cid = c.get("cid").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("cid", cid);
        out.addProperty("nid", c.get("nid").getAsInt());
        out.addProperty("name", c.get("name").getAsString());
        out.addProperty("text", c.get("text").getAsString());
        out.addProperty("replyto", c.get("replyto").getAsInt());
        out.addProperty("time", "قبل ساعة");
        out.addProperty("timestamp", System.currentTimeMillis() / 1000 - 3600);
        out.addProperty("likes", String.valueOf(likes.get(cid).size()));
        out.addProperty("liked", likes.get(cid).contains(liker(user)) ? 1 : 0);
        out.addProperty("allow_like", 1);
        return out;
    }

    private String liker(JsonObject user) {
        return user != null ? user.get("user").getAsString() : "guest";
    }

    private void sendComment(HttpExchange ex, Map<String, String> form, JsonObject user) throws IOException {
        String text = form.containsKey("text") ? form.get("text").trim() : "";
        if (text.isEmpty()) {
            send(ex, 200, message(1, "لا يمكن إرسال تعليق فارغ"));
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("cid", ++nextCid);
        c.addProperty("nid", Integer.parseInt(form.get("nid")));
        c.addProperty("replyto", Integer.parseInt(form.get("replyto")));
        c.addProperty("name", user != null && "0".equals(form.get("mask")) ? user.get("user").getAsString() : "زائر");
        c.addProperty("text", text);
        c.addProperty("likes", 0);
        comments.add(c);
        likes.put(nextCid, new HashSet<>());
        send(ex, 200, message(0, "تم نشر تعليقك"));
    }

    private void like(HttpExchange ex, int cid, JsonObject user) throws IOException {
        Set<String> likers = likes.get(cid);
        if (likers == null) {
            send(ex, 404, "{}");
            return;
        }
        String who = liker(user);
        boolean liked = likers.add(who);
        if (!liked) {
            likers.remove(who);
        }
        JsonObject content = new JsonObject();
        content.addProperty("cid", cid);
        content.addProperty("liked", liked ? 1 : 0);
        content.addProperty("likes", String.valueOf(likers.size()));
        content.addProperty("msg", liked ? "أعجبك هذا التعليق" : "ألغيت الإعجاب");
        JsonObject out = new JsonObject();
        out.add("content", content);
        send(ex, 200, out.toString());
    }

    private void favourite(HttpExchange ex, int id, JsonObject user) throws IOException {
        if (user == null) {
            send(ex, 401, message(401, "سجل الدخول أولا"));
            return;
        }
        Set<Integer> ids = favourites.computeIfAbsent(user.get("user").getAsString(), k -> new HashSet<>());
        boolean added = ids.add(id);
        if (!added) {
            ids.remove(id);
        }
        send(ex, 200, message(1, added ? "تمت الإضافة إلى المواضيع المحفوظة" : "تمت الإزالة من المواضيع المحفوظة"));
    }

    private List<JsonObject> favouritesOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        Set<Integer> ids = favourites.getOrDefault(user.get("user").getAsString(), new HashSet<>());
        for (JsonObject n : newsOf(null)) {
            if (ids.contains(n.get("id").getAsInt())) {
                out.add(n);
            }
        }
        return out;
    }

    private void search(HttpExchange ex, String word) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonObject n : newsOf(null)) {
            if (word != null && !word.isEmpty() && (n.get("title").getAsString().contains(word) || n.get("body").getAsString().contains(word))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", n.get("id").getAsInt());
                row.addProperty("title", n.get("title").getAsString());
                row.addProperty("cat_title", data.getAsJsonObject("categories").get(n.get("cat").getAsString()).getAsString());
                row.addProperty("comments", comments(n.get("id").getAsInt(), Integer.MAX_VALUE, null).size());
                row.addProperty("query", word);
                rows.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", rows.size());
        out.add("info", info(today()));
        out.add("content", rows);
        send(ex, 200, out.toString());
    }

    private void pdf(HttpExchange ex, String date, String cat, JsonObject user) throws IOException {
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pdf")) {
            if (cat.isEmpty() || cat.equalsIgnoreCase(e.getAsJsonObject().get("cat").getAsString())) {
                sections.add(e);
            }
        }
        if (sections.size() == 0) {
            sections = data.getAsJsonArray("pdf");
        }
        JsonArray content = new JsonArray();
        for (JsonElement e : sections) {
            JsonArray files = new JsonArray();
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("files")) {
                JsonObject file = new JsonObject();
                file.addProperty("title", f.getAsJsonObject().get("title").getAsString());
                boolean locked = f.getAsJsonObject().get("login").getAsBoolean() && user == null;
                file.addProperty("link", locked ? "http://dailypaper.example/pdf/login.html?app=loginerror" : fill(f.getAsJsonObject().get("link").getAsString()));
                files.add(file);
            }
            JsonObject section = new JsonObject();
            section.addProperty("title", e.getAsJsonObject().get("title").getAsString());
            section.add("files", files);
            content.add(section);
        }
        JsonObject out = new JsonObject();
        out.add("info", info(date));
        out.add("content", content);
        send(ex, 200, out.toString());
    }

    private void supplements(HttpExchange ex, String cat, JsonObject user) throws IOException {
        JsonObject out = new JsonObject();
        if (cat.isEmpty()) {
            out.add("content", fill(data.get("supplements")));
            send(ex, 200, out.toString());
            return;
        }
        for (JsonElement e : data.getAsJsonArray("supplements")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("id").getAsString().equals(cat)) {
                if (s.get("plus").getAsBoolean() && !(user != null && user.get("subscriber").getAsBoolean())) {
                    send(ex, 402, message(402, "هذا الملحق متاح للمشتركين فقط"));
                    return;
                }
                JsonObject info = new JsonObject();
                info.addProperty("id", cat);
                info.addProperty("title", s.get("title").getAsString());
                info.addProperty("page", 1);
                info.addProperty("next_page", 0);
                info.addProperty("count", data.getAsJsonArray("supplement_issues").size());
                info.addProperty("type", 1);
                out.add("category", info);
                out.add("content", fill(data.get("supplement_issues")));
                send(ex, 200, out.toString());
                return;
            }
        }
        send(ex, 404, "{}");
    }

    private void majalis(HttpExchange ex) throws IOException {
        JsonArray days = new JsonArray();
        for (int d = 0; d < 8; d++) {
            JsonArray day = new JsonArray();
            for (JsonElement m : data.getAsJsonArray("majalis")) {
                if (m.getAsJsonObject().get("day").getAsInt() == d) {
                    day.add(m);
                }
            }
            days.add(day);
        }
        JsonObject out = new JsonObject();
        out.add("news", rows(byIds("majalis_news"), 0, 10));
        out.add("content", days);
        send(ex, 200, out.toString());
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject result = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user").getAsString().equals(form.get("user")) && md5(u.get("password").getAsString()).equals(form.get("pass"))) {
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, u);
                result.addProperty("user_id", u.get("id").getAsString());
                result.addProperty("session_id", sid);
                result.addProperty("user_hash", md5(sid + u.get("id").getAsString()));
                result.addProperty("user_email", u.get("email").getAsString());
                result.addProperty("user_photo", u.get("photo").getAsString());
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        send(ex, 200, out.toString());
    }

    /** The PDF pages that only a signed-in reader may fetch. */
    private Set<String> lockedFiles() {
        Set<String> out = new HashSet<>();
        for (JsonElement section : data.getAsJsonArray("pdf")) {
            for (JsonElement f : section.getAsJsonObject().getAsJsonArray("files")) {
                if (f.getAsJsonObject().get("login").getAsBoolean()) {
                    out.add(f.getAsJsonObject().get("link").getAsString().replace("%host%/files/", ""));
                }
            }
        }
        return out;
    }

    private JsonObject info(String date) {
        JsonObject info = fill(data.get("issue")).getAsJsonObject();
        info.addProperty("date", date);
        info.addProperty("dateS", date.replace('-', '/'));
        info.addProperty("year", Integer.parseInt(date.substring(date.lastIndexOf('-') + 1)));
        return info;
    }

    private List<JsonObject> newsOf(String cat) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            if (cat == null || e.getAsJsonObject().get("cat").getAsString().equals(cat)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private List<JsonObject> tagged(int tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : newsOf(null)) {
            for (JsonElement t : n.getAsJsonArray("tags")) {
                if (t.getAsInt() == tag) {
                    out.add(n);
                }
            }
        }
        return out;
    }

    private List<JsonObject> byIds(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : data.getAsJsonArray(key)) {
            for (JsonObject n : newsOf(null)) {
                if (n.get("id").getAsInt() == id.getAsInt()) {
                    out.add(n);
                }
            }
        }
        return out;
    }

    /** News rows as list screens read them, from index from, at most count. */
    private JsonArray rows(List<JsonObject> news, int from, int count) {
        JsonArray out = new JsonArray();
        for (int i = from; i < news.size() && i < from + count; i++) {
            JsonObject n = news.get(i);
            int id = n.get("id").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("title", n.get("title").getAsString());
            row.addProperty("short", n.get("short").getAsString());
            row.addProperty("name", n.get("title").getAsString());
            row.addProperty("cat_title", data.getAsJsonObject("categories").get(n.get("cat").getAsString()).getAsString());
            row.addProperty("time", n.get("time").getAsString());
            row.addProperty("timestamp", System.currentTimeMillis() / 1000 - n.get("timestamp_ago").getAsInt());
            row.addProperty("image", fill(n.get("image").getAsString()));
            row.addProperty("style", n.get("style").getAsString());
            row.addProperty("timeline", n.get("timeline").getAsString());
            row.addProperty("hideplaylogo", "0");
            row.addProperty("issue", data.getAsJsonObject("issue").get("issue").getAsInt());
            row.addProperty("comments", comments(id, Integer.MAX_VALUE, null).size());
            out.add(row);
        }
        return out;
    }

    private String fill(String text) {
        return text.replace("%host%", host);
    }

    private JsonElement fill(JsonElement e) {
        return new JsonParser().parse(fill(e.toString()));
    }

    private static String message(int code, String text) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", text);
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out.toString();
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> out = new HashMap<>();
        if (text == null) {
            return out;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    out.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1).trim(), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A file of files/; a name with a size prefix (mob_, thumb_, cat_ …) falls back to the plain name. */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dir, "files/" + name);
        if (!file.isFile() && name.contains("_")) {
            file = new File(dir, "files/" + name.substring(name.indexOf('_') + 1));
        }
        if (!file.isFile() || name.contains("..")) {
            send(ex, 404, "");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "image/png");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        if (body == null || "HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
