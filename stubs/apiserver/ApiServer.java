/**
 * Stands in for the app's backend API server, which can't be had. It answers the form POSTs of
 * HttpManager with {"error":0,"msg":..,"data":..} (error 1 and a message when it refuses), computed from
 * the request and its in-memory data seeded from data.json, and serves the media under files/.
 * Data and files are read from the folder in the "api.dir" property (default stubs/apiserver), else
 * from the class path beside this class. URLs in the data are written "{base}..." and answered with this
 * server's own base.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

    private static final int PAGE_SIZE = 6;
    /** Paths of the URLContent (old) API: single-letter fields, no sign/time. */
    private static final Set<String> OLD = new HashSet<>(Arrays.asList("video/index", "video/attention",
            "comment/index", "comment/dig_list", "comment/reply", "user/register_wx", "Util/sendMsg",
            "User/register_ph", "user/attention", "index/update"));
    private static ApiServer shared;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    private final JsonObject version, app;
    private final List<JsonObject> users, categories, tags, videos, albums, banners, themes, calls, comments;
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private final Map<String, String> logins = new HashMap<>();          // login key -> user id
    private final Map<String, String[]> codes = new HashMap<>();         // msgid -> {phone, code}
    private final Map<String, Set<String>> likes = new HashMap<>();      // user id -> liked video ids
    private final Map<String, Set<String>> saved = new HashMap<>();      // user id -> liked category ids
    private final Map<String, Set<String>> follows = new HashMap<>();    // user id -> followed user ids
    private final Map<String, Set<String>> digs = new HashMap<>();       // user id -> dug comment ids
    private int appShares;

    public ApiServer(int port) {
        byte[] seed = read("data.json");
        if (seed == null) throw new IllegalStateException("data.json not found: set -Dapi.dir to the stubs/apiserver folder");
        JsonObject d = new JsonParser().parse(new String(seed, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        version = d.getAsJsonObject("version");
        app = d.getAsJsonObject("app");
        users = list(d, "users");
        categories = list(d, "categories");
        tags = list(d, "tags");
        videos = list(d, "videos");
        albums = list(d, "albums");
        banners = list(d, "banners");
        themes = list(d, "themes");
        calls = list(d, "calls");
        comments = list(d, "comments");
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("searches").entrySet()) {
            searches.put(e.getKey(), e.getValue().getAsInt());
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Starts one server per JVM on a free port and points the app at it (system property api.base). */
    public static synchronized ApiServer startShared() {
        if (shared == null) {
            shared = new ApiServer(0);
            shared.start();
            System.setProperty("api.base", shared.base());
        }
        return shared;
    }

    /** Sets the version_code that URL_UPDATE_VERSION reports. */
    public synchronized void setVersionCode(int code) {
        version.addProperty("version_code", code);
    }

    /** The last code "sent" by Util/sendMsg to this phone, as the SMS would show it (null if none). */
    public synchronized String lastCode(String phone) {
        String code = null;
        for (String[] c : codes.values()) {
            if (c[0].equals(phone)) code = c[1];
        }
        return code;
    }

    public static void main(String[] args) {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("API server at " + s.base());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String p = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            if (p.startsWith("files/")) {
                serveFile(ex, p.substring(6));
                return;
            }
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            f.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
            JsonObject out = new JsonObject();
            JsonElement data;
            try {
                synchronized (this) {
                    data = answer(p, f);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", ("no such call: " + p).getBytes("UTF-8"));
                    return;
                }
                out.addProperty("error", 0);
                out.addProperty("msg", "成功");
                out.add("data", data);
            } catch (RuntimeException r) {       // a refusal, or a field that doesn't parse
                if (!(r instanceof Refused)) r.printStackTrace();
                out.addProperty("error", 1);
                out.addProperty("msg", r.getMessage());
            }
            System.out.println("[api] " + p + " " + f + " -> " + out.get("error"));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).replace("{base}", base()).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        if (name.matches("video/\\d+\\.mp4")) {        // every video's media is the one placeholder clip
            String vid = name.substring(6, name.length() - 4);
            name = videos.stream().anyMatch(v -> s(v, "vid").equals(vid)) ? "clip.mp4" : "";
        }
        byte[] b = name.isEmpty() || name.contains("..") ? null : read("files/" + name);
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, "HEAD".equals(ex.getRequestMethod()) ? null : b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    // ---------------------------------------------------------------- calls

    private JsonElement answer(String p, Map<String, String> f) {
        if (!OLD.contains(p)) {
            need(f, "sign");
            need(f, "time");
        }
        switch (p) {
            case "app/version":
            case "index/update": {
                JsonObject v = version.deepCopy();
                v.addProperty("down_url", "{base}files/" + s(version, "apk"));
                v.addProperty("md5", md5(read("files/" + s(version, "apk"))));
                return v;
            }
            case "video/home":   // mid 1 hot, mid 2 recommended for uid
                return videoPage("1".equals(need(f, "mid")) ? sorted(videos, "view_count") : recommend(f.get("uid")), num(f, "page"));
            case "category/index":
                return categoryList(null);
            case "category/detail": {
                String cid = s(find(categories, "id", need(f, "cid"), "分类"), "id");
                String type = need(f, "type");
                String field = "1".equals(type) ? "view_count" : "2".equals(type) ? "time" : "3".equals(type) ? "like_num" : null;
                if (field == null) throw new Refused("未知排序 " + type);
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject v : videos) if (s(v, "categoryid").equals(cid)) l.add(v);
                return videoPage(sorted(l, field), num(f, "page"));
            }
            case "search/index":
                return searchLanding();
            case "search/video":
            case "search/tag":
                return search(p, f);
            case "album/detail": {
                JsonObject a = find(albums, "id", need(f, "album_id"), "专辑");
                JsonObject r = a.deepCopy();
                r.remove("videos");
                r.addProperty("img1", s(a, "back_img"));
                r.add("video_list", videoPage(albumVideos(a), num(f, "page")));
                return r;
            }
            case "app/banner":
                return array(banners);
            case "video/theme":
                return array(slice(themes, num(f, "page")));
            case "video/call":
                return array(slice(calls, num(f, "page")));
            case "video/count":
                return count(f);
            case "video/praise":
                return praise(f);
            case "app/share":
                return share(f);
            case "comment/list":
                return commentList(s(video(need(f, "vid")), "vid"), 0);
            case "comment/index":
                return commentList(s(video(need(f, "a")), "vid"), num(f, "b"));
            case "comment/submit":
                return submitComment(f.get("uid"), need(f, "vid"), need(f, "content"), num(f, "level"), f.get("com_id"), f.get("com_userid"));
            case "comment/reply":   // a user, b video, c text, d answered user, e answered comment
                return submitComment(f.get("a"), need(f, "b"), need(f, "c"), empty(f.get("e")) ? 1 : 2, f.get("e"), f.get("d"));
            case "comment/dig_list": {
                Set<String> dug = set(digs, s(user(f.get("a")), "id"));
                JsonObject changes = new JsonParser().parse(need(f, "b")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                    find(comments, "id", e.getKey(), "评论");
                    String v = e.getValue().getAsString();
                    if ("true".equals(v) || "1".equals(v)) dug.add(e.getKey()); else dug.remove(e.getKey());
                }
                return new JsonPrimitive(changes.size());
            }
            case "app/feedback": {
                need(f, "content");
                JsonObject fb = new JsonObject();
                fb.addProperty("id", feedback.size() + 1);
                for (String k : new String[]{"uid", "content", "contact", "phone_model", "version"}) fb.addProperty(k, f.get(k));
                feedback.add(fb);
                System.out.println("[api] feedback " + fb);
                return fb;
            }
            case "user/third_login": {
                String key = need(f, "type") + ":" + need(f, "third_token");
                return login(key, f.get("nickname"), f.get("avatar"), 0, "");
            }
            case "user/register_wx":
                return login("wx:" + need(f, "openId"), f.get("nickname"), f.get("headpic"),
                        "1".equals(f.get("sex")) ? 1 : 2, f.get("country"));
            case "Util/sendMsg": {
                String phone = need(f, "a");
                if (!phone.matches("\\d{11}|86\\d{11}")) throw new Refused("手机号错误");
                String msgid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(msgid, new String[]{phone, code});
                System.out.println("[sms] to " + phone + ": code " + code + " (msgid " + msgid + ")");
                JsonObject r = new JsonObject();
                r.addProperty("msgid", msgid);
                return r;
            }
            case "User/register_ph": {
                String phone = need(f, "a");
                String[] c = codes.get(need(f, "c"));
                if (c == null || !c[0].equals(phone) || !c[1].equals(need(f, "b"))) throw new Refused("验证码错误");
                codes.remove(f.get("c"));
                return login("ph:" + phone, "用户" + phone.substring(phone.length() - 4), null, 0, "");
            }
            case "user/info": {
                JsonObject u = user(f.get("uid"));
                JsonObject r = new JsonObject();
                r.addProperty("uid", s(u, "id"));
                r.addProperty("nickname", s(u, "nickname"));
                r.addProperty("avatar", s(u, "thumb"));
                r.add("category", categoryList(s(u, "id")));
                return r;
            }
            case "user/save_category": {
                String uid = s(user(f.get("uid")), "id");
                Set<String> ids = new HashSet<>();
                for (String c : need(f, "cid").split(",")) {
                    if (!c.trim().isEmpty()) ids.add(s(find(categories, "id", c.trim(), "分类"), "id"));
                }
                saved.put(uid, ids);
                return new JsonPrimitive(true);
            }
            case "user/attention": {   // a user follows (c "1") or unfollows b
                Set<String> s = set(follows, s(user(f.get("a")), "id"));
                String target = s(user(f.get("b")), "id");
                return new JsonPrimitive("1".equals(need(f, "c")) ? s.add(target) : s.remove(target));
            }
            case "video/index":
                return videoPage(recommend(f.get("a")), num(f, "b"));
            case "video/attention": {
                Set<String> s = set(follows, s(user(f.get("a")), "id"));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject v : sorted(videos, "time")) if (s.contains(s(v, "userid"))) l.add(v);
                return videoPage(l, num(f, "b"));
            }
            default:
                return null;
        }
    }

    private JsonElement search(String p, Map<String, String> f) {
        String tid = f.get("tid"), words = f.get("search_words") == null ? "" : f.get("search_words").trim();
        boolean byTag = !empty(tid) && !"0".equals(tid);
        if (byTag) find(tags, "id", tid, "标签");
        int page = num(f, "page");
        if (p.equals("search/video") && page == 1 && !byTag && !words.isEmpty()) {
            searches.put(words, searches.containsKey(words) ? searches.get(words) + 1 : 1);
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : videos) {
            StringBuilder text = new StringBuilder(s(v, "title") + " " + s(v, "introduction"));
            boolean tagged = false;
            for (JsonElement t : v.getAsJsonArray("tags")) {
                tagged |= t.getAsString().equals(tid);
                text.append(' ').append(s(find(tags, "id", t.getAsString(), "标签"), "name"));
            }
            if ((!byTag || tagged) && text.toString().contains(words)) l.add(v);
        }
        String type = f.get("type");
        return videoPage(sorted(l, "3".equals(type) ? "like_num" : "2".equals(type) ? "time" : "view_count"), page);
    }

    private JsonObject searchLanding() {
        JsonObject r = new JsonObject();
        r.add("hot_labals", array(tags));
        List<String> words = new ArrayList<>(searches.keySet());
        words.sort((a, b) -> searches.get(b) - searches.get(a));
        JsonArray hot = new JsonArray();
        for (String w : words.subList(0, Math.min(10, words.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("content", w);
            hot.add(o);
        }
        r.add("hot_search", hot);
        JsonArray al = new JsonArray();
        for (JsonObject a : albums) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(a, "id"));
            o.addProperty("title", s(a, "title"));
            List<JsonObject> vs = albumVideos(a);
            o.addProperty("num", vs.size());
            o.add("video", videoPage(vs, 1));
            al.add(o);
        }
        r.add("album_list", al);
        return r;
    }

    private JsonElement count(Map<String, String> f) {
        String type = need(f, "type"), vid = f.get("vid");
        if ("3".equals(type) && empty(vid)) {     // the app itself was shared
            return new JsonPrimitive(++appShares);
        }
        JsonObject v = video(need(f, "vid"));
        String field = "1".equals(type) ? "view_count" : "3".equals(type) ? "share_count" : null;
        if (field == null) throw new Refused("未知统计类型 " + type);
        v.addProperty(field, (v.has(field) ? v.get(field).getAsInt() : 0) + 1);
        return new JsonPrimitive(v.get(field).getAsInt());
    }

    private JsonElement praise(Map<String, String> f) {
        Set<String> liked = set(likes, s(user(f.get("uid")), "id"));
        JsonObject v = video(need(f, "vid"));
        String type = need(f, "praise_type");
        boolean changed;
        if ("1".equals(type)) changed = liked.add(s(v, "vid"));
        else if ("2".equals(type)) changed = liked.remove(s(v, "vid"));
        else throw new Refused("未知点赞类型 " + type);
        if (changed) v.addProperty("like_num", v.get("like_num").getAsInt() + ("1".equals(type) ? 1 : -1));
        return new JsonPrimitive(changed);
    }

    private JsonElement share(Map<String, String> f) {
        JsonObject r = new JsonObject();
        if ("video".equals(need(f, "type"))) {
            JsonObject v = video(need(f, "vid"));
            r.addProperty("url", "{base}files/video/" + s(v, "vid") + ".mp4");
            r.addProperty("title", s(v, "title"));
            r.addProperty("img", "{base}files/cover.png");
            r.addProperty("comment", s(v, "introduction"));
        } else if ("app".equals(f.get("type"))) {
            r.addProperty("url", "{base}files/" + s(version, "apk"));
            for (String k : new String[]{"title", "img", "comment"}) r.addProperty(k, s(app, k));
        } else {
            throw new Refused("未知分享类型");
        }
        return r;
    }

    private JsonArray commentList(String vid, int page) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : comments) if (s(c, "videoid").equals(vid)) l.add(c);
        JsonArray a = new JsonArray();
        for (JsonObject c : page == 0 ? l : slice(l, page)) {
            JsonObject o = new JsonObject();
            int level = c.get("level").getAsInt();
            o.addProperty("level", level);
            o.add("info", commentInfo(level == 1 ? c : find(comments, "id", s(c, "com_id"), "评论")));
            if (level == 2) o.add("info1", commentInfo(c));
            a.add(o);
        }
        return a;
    }

    private JsonObject commentInfo(JsonObject c) {
        JsonObject i = new JsonObject();
        for (String k : new String[]{"id", "videoid", "userid", "com_userid", "create_time", "content"}) i.addProperty(k, s(c, k));
        JsonObject u = user(s(c, "userid"));
        i.addProperty("nickname", s(u, "nickname"));
        i.addProperty("avatar", s(u, "thumb"));
        return i;
    }

    private JsonElement submitComment(String uid, String vid, String content, int level, String comId, String comUserId) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(comments.isEmpty() ? 1 : Integer.parseInt(s(comments.get(comments.size() - 1), "id")) + 1));
        c.addProperty("videoid", s(video(vid), "vid"));
        c.addProperty("userid", s(user(uid), "id"));
        if (level == 2) {     // a reply quotes the comment it answers
            if (empty(comId)) throw new Refused("缺少参数 com_id");
            JsonObject parent = find(comments, "id", comId, "评论");
            if (!s(parent, "videoid").equals(s(c, "videoid"))) throw new Refused("评论不存在");
            c.addProperty("com_id", comId);
            c.addProperty("com_userid", empty(comUserId) ? s(parent, "userid") : comUserId);
        } else if (level != 1) {
            throw new Refused("未知评论级别 " + level);
        }
        c.addProperty("level", level);
        c.addProperty("content", content);
        c.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        comments.add(c);
        return c;
    }

    /** Finds or creates the user behind a login key and hands out a new token. */
    private JsonObject login(String key, String nickname, String avatar, int gender, String address) {
        JsonObject u;
        if (logins.containsKey(key)) {
            u = user(logins.get(key));
        } else {
            u = new JsonObject();
            u.addProperty("id", users.get(users.size() - 1).get("id").getAsInt() + 1);
            u.addProperty("nickname", empty(nickname) ? "用户" + u.get("id") : nickname);
            u.addProperty("thumb", empty(avatar) ? "{base}files/avatar.png" : avatar);
            u.addProperty("gender", gender);
            u.addProperty("address", address == null ? "" : address);
            u.addProperty("login_num", 0);
            users.add(u);
            logins.put(key, s(u, "id"));
        }
        u.addProperty("login_num", u.get("login_num").getAsInt() + 1);
        u.addProperty("token", UUID.randomUUID().toString());
        JsonObject r = u.deepCopy();     // both shapes: id/nickname/thumb/... and uid/token/user_info
        r.addProperty("uid", s(u, "id"));
        JsonObject info = new JsonObject();
        info.addProperty("nickname", s(u, "nickname"));
        info.addProperty("avatar", s(u, "thumb"));
        r.add("user_info", info);
        return r;
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray categoryList(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : categories) {
            JsonObject o = c.deepCopy();
            o.addProperty("is_like", uid != null && set(saved, uid).contains(s(c, "id")) ? 1 : 0);
            a.add(o);
        }
        return a;
    }

    /** The videos in the user's liked categories first, then the rest, each newest first. */
    private List<JsonObject> recommend(String uid) {
        Set<String> cats = empty(uid) ? new HashSet<String>() : set(saved, uid);
        List<JsonObject> first = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonObject v : sorted(videos, "time")) (cats.contains(s(v, "categoryid")) ? first : rest).add(v);
        first.addAll(rest);
        return first;
    }

    private List<JsonObject> albumVideos(JsonObject a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : a.getAsJsonArray("videos")) l.add(video(id.getAsString()));
        return l;
    }

    private JsonArray videoPage(List<JsonObject> l, int page) {
        JsonArray a = new JsonArray();
        for (JsonObject v : slice(l, page)) {
            JsonObject o = v.deepCopy();
            JsonObject u = user(s(v, "userid"));
            String url = "{base}files/video/" + s(v, "vid") + ".mp4";
            o.addProperty("view_url", url);
            o.addProperty("share_url", url);
            o.addProperty("cover", "{base}files/cover.png");
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("avatar", s(u, "thumb"));
            o.addProperty("category_name", s(find(categories, "id", s(v, "categoryid"), "分类"), "name"));
            o.addProperty("comment_num", comments.stream().filter(c -> s(c, "videoid").equals(s(v, "vid"))).count());
            a.add(o);
        }
        return a;
    }

    private static <T> List<T> slice(List<T> l, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return page < 1 || from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + PAGE_SIZE));
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String field) {
        List<JsonObject> r = new ArrayList<>(l);
        r.sort((a, b) -> Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong()));
        return r;
    }

    private JsonObject video(String vid) {
        return find(videos, "vid", vid, "视频");
    }

    private JsonObject user(String uid) {
        if (empty(uid) || "0".equals(uid)) throw new Refused("请先登录");
        return find(users, "id", uid, "用户");
    }

    private static JsonObject find(List<JsonObject> l, String key, String id, String what) {
        for (JsonObject o : l) if (o.get(key).getAsString().equals(id == null ? null : id.trim())) return o;
        throw new Refused(what + "不存在");
    }

    private static Set<String> set(Map<String, Set<String>> m, String key) {
        if (!m.containsKey(key)) m.put(key, new HashSet<String>());
        return m.get(key);
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static List<JsonObject> list(JsonObject d, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e instanceof JsonNull ? "" : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String need(Map<String, String> f, String k) {
        if (empty(f.get(k))) throw new Refused("缺少参数 " + k);
        return f.get(k).trim();
    }

    private static int num(Map<String, String> f, String k) {
        try {
            return Integer.parseInt(need(f, k));
        } catch (NumberFormatException e) {
            throw new Refused("参数错误 " + k);
        }
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file of this server's folder (property api.dir, default stubs/apiserver), else from the class path. */
    private static byte[] read(String name) {
        try {
            File file = new File(System.getProperty("api.dir", "stubs/apiserver"), name);
            if (file.isFile()) return Files.readAllBytes(file.toPath());
            InputStream in = ApiServer.class.getResourceAsStream(name);
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }
}
