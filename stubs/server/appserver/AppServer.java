// Stand-in for the app's backend server (the real one can't be had): an in-memory HTTP server
// that does the real work on what the app sends. Run: java stubs/server/appserver/AppServer.java [port]
//
// JDK only (com.sun.net.httpserver). Data files (cities.tsv, placeholder.png) are read from the folder
// given by system property "sph.data" (default stubs/server/appserver, relative to the working directory).
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    // Limits sent at sign-in and used by the server's own checks.
    static final int MAX_MESSAGE_LENGTH = 500, NICKNAME_MAX = 12, INTRO_MIN = 5, INTRO_MAX = 300;
    static final int IMAGE_MAX_WIDTH = 640, IMAGE_MAX_SIZE = 640, MAX_LIST_COUNT = 100;
    static final String CITY_HINT = "市区町村を選択してください";
    static final int PHOTO_PRICE = 20, PAGE_SIZE = 20, CHAT_INTERVAL = 5, START_POINTS = 30;
    static final long NEW_PERIOD_MS = 3L * 24 * 60 * 60 * 1000;
    static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("MM/dd HH:mm");
    static final Pattern HEADER_PARAM = Pattern.compile(";\\s*([^=;\\s]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    static class Profile {
        String nickname, gender, intro, code;
        LocalDate birthday;
        int pref, city;
        long setTime;
    }

    static class User {
        int uid, points = START_POINTS;
        String key, uu, vc, vn, ai, token;
        long created, signin;
        Profile profile;
        final Set<Integer> blocked = new HashSet<>(), reported = new HashSet<>(), opened = new HashSet<>();
        final LinkedHashMap<Integer, Long> footmarks = new LinkedHashMap<>(); // visitor uid -> time, oldest first
    }

    static class Msg {
        int mid, from, to;
        long seq, readSeq, time;
        boolean read;
        String text;
        byte[] photo; // JPEG bytes of a photo message, else null
    }

    static class Req {
        String method, path, base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String[] prefNames = new String[48];
    private final List<List<String>> cities = new ArrayList<>(Collections.nCopies(48, List.<String>of()));
    private final byte[] placeholder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byKey = new HashMap<>(), byUu = new HashMap<>();
    private final Map<Integer, User> byUid = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>(); // in seq (= mid) order
    private final Map<Integer, Msg> byMid = new HashMap<>();
    private final List<String[]> errors = new ArrayList<>();
    private int nextUid = 1, nextMid = 1;
    private long seq = 0; // global sequence: new messages and read-markings

    private AppServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("sph.data", "stubs/server/appserver"));
        for (String line : Files.readAllLines(dir.resolve("cities.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 3) continue;
            int code = Integer.parseInt(f[0].trim());
            prefNames[code] = f[1].trim();
            cities.set(code, List.of(f[2].trim().split(",")));
        }
        placeholder = Files.readAllBytes(dir.resolve("placeholder.png"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    // ---------------------------------------------------------------- public API

    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer(port);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String[]> errorReports() {
        List<String[]> copy = new ArrayList<>();
        for (String[] e : errors) copy.add(e.clone());
        return copy;
    }

    public synchronized String tokenOf(String userKey) {
        User u = byKey.get(userKey);
        return u == null ? null : u.token;
    }

    /** What the user's last sign-in sent: uu, vc, vn, ai. */
    public synchronized String[] signInOf(String userKey) {
        User u = byKey.get(userKey);
        return u == null ? null : new String[]{u.uu, u.vc, u.vn, u.ai};
    }

    public static void main(String[] args) throws Exception {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer listening on " + s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = readRequest(ex);
            synchronized (this) {
                r = dispatch(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", ("internal error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private Req readRequest(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        q.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + http.getAddress().getPort() : host);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = headerParams(ct).get("boundary");
            if (boundary != null && !boundary.isEmpty()) parseMultipart(body, boundary, q);
        } else if (q.method.equals("POST")) {
            parseForm(new String(body, StandardCharsets.UTF_8), q.params);
        }
        return q;
    }

    static void parseForm(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.put(k, v); // malformed %-escape: keep raw
            }
        }
    }

    /** Parameters of a header value such as {@code form-data; name="a"; filename="b"} (keys lower-cased). */
    static Map<String, String> headerParams(String header) {
        Map<String, String> m = new HashMap<>();
        Matcher mt = HEADER_PARAM.matcher(header);
        while (mt.find()) m.put(mt.group(1).toLowerCase(Locale.ROOT), mt.group(2) != null ? mt.group(2) : mt.group(3));
        return m;
    }

    /** Binary-safe multipart/form-data parser: text parts go to params, parts with a filename (or named "file") to files. */
    static void parseMultipart(byte[] body, String boundary, Req q) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'}, crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
            int eol = indexOf(body, crlf, p);
            if (eol < 0) break;
            int hs = eol + 2, cs;
            String headers;
            if (hs + 1 < body.length && body[hs] == '\r' && body[hs + 1] == '\n') { // no headers
                headers = "";
                cs = hs + 2;
            } else {
                int he = indexOf(body, crlf2, hs);
                if (he < 0) break;
                headers = new String(body, hs, he - hs, StandardCharsets.UTF_8);
                cs = he + 4;
            }
            int end = indexOf(body, next, cs);
            if (end < 0) break;
            String name = null, filename = null;
            for (String h : headers.split("\r\n")) {
                int c = h.indexOf(':');
                if (c > 0 && h.substring(0, c).trim().equalsIgnoreCase("Content-Disposition")) {
                    Map<String, String> hp = headerParams(h.substring(c + 1));
                    name = hp.get("name");
                    filename = hp.get("filename");
                }
            }
            if (name != null) {
                byte[] content = Arrays.copyOfRange(body, cs, end);
                if (filename != null || name.equals("file")) q.files.put(name, content);
                else q.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object x : c) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, x);
            }
            sb.append(']');
        } else {
            writeString(sb, o.toString());
        }
    }

    static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok() {
        return obj("status", 0);
    }

    static Map<String, Object> err(int status, String message) {
        return obj("status", status, "message", message);
    }

    static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static long parseLong(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static int len(String s) {
        return s.codePointCount(0, s.length());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmtTime(long t) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).format(TIME_FMT);
    }

    static int age(LocalDate birthday) {
        return Period.between(birthday, LocalDate.now()).getYears();
    }

    private String newKey() {
        while (true) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x & 0xff));
            if (!byKey.containsKey(sb.toString())) return sb.toString();
        }
    }

    /** A user with a profile, by a uid string; else null. */
    private User target(String uid) {
        User u = byUid.get(parseInt(uid, -1));
        return u == null || u.profile == null ? null : u;
    }

    private static boolean between(Msg m, User a, User b) {
        return (m.from == a.uid && m.to == b.uid) || (m.from == b.uid && m.to == a.uid);
    }

    private int unread(User from, User to) {
        int n = 0;
        for (Msg m : messages) if (m.from == from.uid && m.to == to.uid && !m.read) n++;
        return n;
    }

    private Map<String, Object> row(User me, User u, String base, String foottime) {
        Profile p = u.profile;
        return obj("uid", u.uid, "thumburl", base + "/img/placeholder.png", "nickname", p.nickname,
                "prefecture", prefNames[p.pref], "gender", p.gender, "age", age(p.birthday) + "歳", "intro", p.intro,
                "newflag", now() - p.setTime < NEW_PERIOD_MS ? 1 : 0, "newmsg", unread(u, me),
                "blocked", me.blocked.contains(u.uid) ? 1 : 0, "report", me.reported.contains(u.uid) ? 1 : 0,
                "foottime", foottime);
    }

    private static void checkNickname(String nickname, List<String> errs) {
        if (len(nickname) < 1 || len(nickname) > NICKNAME_MAX)
            errs.add("ニックネームは1〜" + NICKNAME_MAX + "文字で入力してください");
    }

    private static void checkIntro(String intro, List<String> errs) {
        if (len(intro) < INTRO_MIN || len(intro) > INTRO_MAX)
            errs.add("自己紹介は" + INTRO_MIN + "〜" + INTRO_MAX + "文字で入力してください");
    }

    // ---------------------------------------------------------------- routing

    private Reply dispatch(Req q) {
        String[] s = Arrays.stream(q.path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
        int n = s.length;
        if (q.method.equals("GET")) {
            if (n == 2 && s[0].equals("img") && s[1].equals("placeholder.png"))
                return new Reply(200, "image/png", placeholder);
            if (n == 3 && s[0].equals("img") && s[1].equals("chat") && s[2].endsWith(".jpg")) {
                Msg m = byMid.get(parseInt(s[2].substring(0, s[2].length() - 4), -1));
                if (m != null && m.photo != null) return new Reply(200, "image/jpeg", m.photo);
            }
            if (n == 3 && s[0].equals("Web") && s[1].equals("Terms")) return terms();
            return json(404, err(404, "見つかりません"));
        }
        Map<String, Object> r = q.method.equals("POST") && n >= 2 && s[0].equals("App") ? api(s, q) : null;
        return r == null ? json(404, err(404, "見つかりません")) : json(200, r);
    }

    /** The reply of an API call, or null for an unknown path. */
    private Map<String, Object> api(String[] s, Req q) {
        int n = s.length;
        String b = s[1], act = n > 3 ? s[3] : "";
        if (n == 2 && b.equals("Signin")) return signin(q);
        if (n == 2 && b.equals("ErrorReport")) {
            errors.add(new String[]{q.p("uk"), q.p("message")});
            return ok();
        }
        boolean known = switch (b) {
            case "Setting" -> n == 4 && act.equals("SetToken");
            case "MyProfile" -> (n == 4 && List.of("set", "get", "Update").contains(act)) || (n == 5 && act.equals("Cities"));
            case "ProfileList", "ChatPartners", "FootMarkData" -> n == 3;
            case "ProfileView" -> n == 3 || (n == 4 && List.of("Report", "Block", "UnBlock", "History").contains(act));
            case "Chat" -> n == 3 || (n == 4 && List.of("GetInfo", "PhotoPaid").contains(act));
            default -> false;
        };
        if (!known) return null;
        User me = byKey.get(s[2]);
        if (me == null) return err(900, "ユーザーが見つかりません");
        switch (b) {
            case "Setting":
                me.token = q.p("token");
                return ok();
            case "MyProfile":
                return switch (act) {
                    case "Cities" -> cities(s[4]);
                    case "set" -> setProfile(me, q);
                    case "get" -> me.profile == null ? err(310, "プロフィールが登録されていません")
                            : obj("status", 0, "recs", obj("nickname", me.profile.nickname, "intro", me.profile.intro));
                    default -> updateProfile(me, q);
                };
            case "ProfileList":
                return profileList(me, q);
            case "ChatPartners":
                return chatPartners(me, q);
            case "FootMarkData":
                return footmarks(me, q);
            case "ProfileView":
                return profileView(me, act, q);
            default:
                return act.equals("GetInfo") ? chatInfo(me, q) : act.equals("PhotoPaid") ? photoPaid(me, q) : chat(me, q);
        }
    }

    // ---------------------------------------------------------------- API calls

    private Map<String, Object> signin(Req q) {
        String uu = q.p("uu");
        if (uu.isEmpty()) return err(901, "端末IDが送信されていません");
        User u = byUu.get(uu);
        if (u == null) {
            u = new User();
            u.uid = nextUid++;
            u.key = newKey();
            u.uu = uu;
            u.created = now();
            byUu.put(uu, u);
            byKey.put(u.key, u);
            byUid.put(u.uid, u);
        }
        u.signin = now();
        u.vc = q.p("vc");
        u.vn = q.p("vn");
        u.ai = q.p("ai");
        return obj("status", u.profile == null ? 0 : 1, "userKey", u.key, "uid", u.uid,
                "maxMessageLength", MAX_MESSAGE_LENGTH, "nicknameMaxLength", NICKNAME_MAX,
                "introMinLength", INTRO_MIN, "introMaxLength", INTRO_MAX, "imageMaxWidth", IMAGE_MAX_WIDTH,
                "imageMaxSize", IMAGE_MAX_SIZE, "maxListCount", MAX_LIST_COUNT, "cityHint", CITY_HINT);
    }

    private Map<String, Object> cities(String prefStr) {
        int pref = parseInt(prefStr, 0);
        if (pref < 1 || pref > 47) return err(300, "都道府県が正しくありません");
        List<Object> recs = new ArrayList<>();
        List<String> names = cities.get(pref);
        for (int i = 0; i < names.size(); i++) recs.add(obj("key", pref * 1000 + i + 1, "value", names.get(i)));
        return obj("status", 0, "recs", recs);
    }

    private Map<String, Object> setProfile(User me, Req q) {
        List<String> errs = new ArrayList<>();
        String nickname = q.p("nickname"), gender = q.p("gender"), intro = q.p("intro");
        int pref = parseInt(q.p("prefecture"), 0), city = parseInt(q.p("city"), 0);
        LocalDate birthday = null;
        try {
            birthday = LocalDate.parse(q.p("birthday").trim());
        } catch (DateTimeParseException e) {
            // reported below
        }
        checkNickname(nickname, errs);
        if (!gender.equals("m") && !gender.equals("f")) errs.add("性別を選択してください");
        if (birthday == null) errs.add("生年月日を正しく入力してください");
        else if (age(birthday) < 18 || age(birthday) > 99) errs.add("18歳以上99歳以下の方のみご利用いただけます");
        boolean prefOk = pref >= 1 && pref <= 47;
        if (!prefOk) errs.add("都道府県を選択してください");
        if (!prefOk || city / 1000 != pref || city % 1000 < 1 || city % 1000 > cities.get(pref).size()) errs.add(CITY_HINT);
        checkIntro(intro, errs);
        if (!errs.isEmpty()) return err(300, String.join("\n", errs));
        Profile p = new Profile();
        p.nickname = nickname;
        p.gender = gender;
        p.birthday = birthday;
        p.pref = pref;
        p.city = city;
        p.intro = intro;
        p.code = q.p("code");
        p.setTime = now();
        me.profile = p;
        return ok();
    }

    private Map<String, Object> updateProfile(User me, Req q) {
        if (me.profile == null) return err(310, "プロフィールが登録されていません");
        List<String> errs = new ArrayList<>();
        String nickname = q.p("nickname"), intro = q.p("intro");
        checkNickname(nickname, errs);
        checkIntro(intro, errs);
        if (!errs.isEmpty()) return err(300, String.join("\n", errs));
        me.profile.nickname = nickname;
        me.profile.intro = intro;
        return ok();
    }

    private Map<String, Object> profileList(User me, Req q) {
        String gender = q.p("gender"), sort = q.p("sort"), lastTime = q.p("lastTime").trim();
        int pref = parseInt(q.p("prefecture"), 0), ageS = parseInt(q.p("age_s"), 18), ageE = parseInt(q.p("age_e"), 99);
        boolean withBlocked = q.p("block").equals("1");
        List<User> list = new ArrayList<>();
        for (User u : byUid.values()) {
            Profile p = u.profile;
            if (u == me || p == null) continue;
            if (!gender.isEmpty() && !gender.equals(p.gender)) continue;
            if (pref != 0 && pref != p.pref) continue;
            int a = age(p.birthday);
            if (a < ageS || a > ageE) continue;
            if (!withBlocked && me.blocked.contains(u.uid)) continue;
            list.add(u);
        }
        Comparator<User> order = switch (sort) {
            case "login" -> Comparator.comparingLong(u -> -u.signin);
            case "age" -> Comparator.comparing((User u) -> u.profile.birthday).reversed();
            default -> Comparator.comparingLong(u -> -u.profile.setTime); // "new"
        };
        list.sort(order.thenComparing(u -> -u.uid));
        int off = lastTime.equals("none") ? list.size() : Math.max(0, parseInt(lastTime, 0));
        int end = Math.min(list.size(), off + PAGE_SIZE);
        List<Object> recs = new ArrayList<>();
        for (int i = off; i < end; i++) recs.add(row(me, list.get(i), q.base, ""));
        return obj("status", 0, "data", obj("lastTime", end >= list.size() ? "none" : String.valueOf(end), "recs", recs));
    }

    private Map<String, Object> chatPartners(User me, Req q) {
        List<Object> recs = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            int other = m.from == me.uid ? m.to : m.to == me.uid ? m.from : -1;
            if (other < 0 || !seen.add(other)) continue;
            User u = byUid.get(other);
            if (u != null && u.profile != null) recs.add(row(me, u, q.base, ""));
        }
        return obj("status", 0, "data", obj("recs", recs));
    }

    private Map<String, Object> footmarks(User me, Req q) {
        List<Object> recs = new ArrayList<>();
        List<Map.Entry<Integer, Long>> visits = new ArrayList<>(me.footmarks.entrySet());
        Collections.reverse(visits);
        for (Map.Entry<Integer, Long> v : visits) {
            User u = byUid.get(v.getKey());
            if (u != null && u.profile != null) recs.add(row(me, u, q.base, fmtTime(v.getValue())));
        }
        return obj("status", 0, "data", obj("recs", recs));
    }

    private Map<String, Object> profileView(User me, String act, Req q) {
        User t = target(q.p("tui"));
        if (t == null) return err(400, "このユーザーは存在しません");
        switch (act) {
            case "Report" -> me.reported.add(t.uid);
            case "Block" -> me.blocked.add(t.uid);
            case "UnBlock" -> me.blocked.remove(t.uid);
            case "History" -> messages.removeIf(m -> {
                boolean del = between(m, me, t);
                if (del) byMid.remove(m.mid);
                return del;
            });
            default -> { }
        }
        if (t != me) { // a visit to one's own profile leaves no footmark
            t.footmarks.remove(me.uid);
            t.footmarks.put(me.uid, now());
        }
        Map<String, Object> row = row(me, t, q.base, "");
        row.put("history", messages.stream().anyMatch(m -> between(m, me, t)) ? 1 : 0);
        return obj("status", 0, "data", row);
    }

    private Map<String, Object> chatInfo(User me, Req q) {
        User t = target(q.p("tu"));
        if (t == null || t == me) return err(100, "相手が見つかりません");
        return obj("status", 0, "nickname", t.profile.nickname, "thumburl", q.base + "/img/placeholder.png",
                "interval", CHAT_INTERVAL);
    }

    private Map<String, Object> chat(User me, Req q) {
        User t = target(q.p("tu"));
        if (t == null || t == me) return err(100, "相手が見つかりません");
        String ms = q.p("ms");
        byte[] file = q.files.get("file");
        boolean hasFile = file != null && file.length > 0;
        if ((!ms.isEmpty() || hasFile) && t.blocked.contains(me.uid))
            return err(110, "相手に拒否されているため送信できません");
        if (len(ms) > MAX_MESSAGE_LENGTH)
            return err(100, "メッセージは" + MAX_MESSAGE_LENGTH + "文字以内で入力してください");
        if (!ms.isEmpty()) addMessage(me, t, ms, null);
        if (hasFile) addMessage(me, t, "", file);
        for (Msg m : messages) {
            if (m.from == t.uid && m.to == me.uid && !m.read) {
                m.read = true;
                m.readSeq = ++seq;
            }
        }
        long last = parseLong(q.p("lt"), 0);
        List<Object> msgs = new ArrayList<>(), updates = new ArrayList<>();
        for (Msg m : messages) {
            if (!between(m, me, t) || m.seq <= last) continue;
            boolean mine = m.from == me.uid;
            int paid = m.photo == null || mine || me.opened.contains(m.mid) ? 0 : PHOTO_PRICE;
            msgs.add(obj("mid", m.mid, "mine", mine ? 1 : 0, "text", m.text,
                    "photo", m.photo == null ? "" : q.base + "/img/chat/" + m.mid + ".jpg",
                    "paid", paid, "read", m.read ? 1 : 0, "time", fmtTime(m.time)));
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.from == me.uid && m.to == t.uid && m.seq <= last && m.read && m.readSeq > last) updates.add(m.mid);
        }
        return obj("status", 0, "data", obj("lastTime", String.valueOf(seq), "updates", updates, "messages", msgs));
    }

    private void addMessage(User from, User to, String text, byte[] photo) {
        Msg m = new Msg();
        m.mid = nextMid++;
        m.seq = ++seq;
        m.from = from.uid;
        m.to = to.uid;
        m.text = text;
        m.photo = photo;
        m.time = now();
        messages.add(m);
        byMid.put(m.mid, m);
    }

    private Map<String, Object> photoPaid(User me, Req q) {
        User t = byUid.get(parseInt(q.p("tu"), -1));
        Msg m = byMid.get(parseInt(q.p("mi"), -1));
        if (t == null || m == null || m.photo == null || m.from != t.uid || m.to != me.uid)
            return err(400, "写真が見つかりません");
        if (me.opened.contains(m.mid)) return ok();
        if (me.points < PHOTO_PRICE) return err(210, "ポイントが足りません");
        me.points -= PHOTO_PRICE;
        me.opened.add(m.mid);
        return ok();
    }

    private static Reply terms() {
        String html = "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"utf-8\"><title>利用規約</title></head>\n"
                + "<body><h1>利用規約</h1>\n"
                + "<p>第1条 本サービスは18歳以上の方のみご利用いただけます。</p>\n"
                + "<p>第2条 他の利用者への迷惑行為、誹謗中傷、営業・勧誘行為を禁止します。</p>\n"
                + "<p>第3条 禁止行為を行った利用者は、予告なく利用を停止することがあります。</p>\n"
                + "<p>第4条 本規約は必要に応じて予告なく変更されることがあります。</p>\n"
                + "</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
