// Stand-in of the app's backend: replaces the real API at https://messenger.example/app/<name>.php, the file
// store at http://storage.example/app/{images,mimages,maudios}/ and the chat's Socket.IO server on port 3000.
// Its TLS key is the self-signed stubs/server/stand-in.p12 (password stand-in), which the tests' JVM trusts.
// It is NOT part of the app: tests and the start command run it. Data lives in memory for one run; every
// answer is computed from it.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** HTTPS API on 127.0.0.1:443, static files on 127.0.0.1:80, Socket.IO chat on 127.0.0.1:3000; test hooks at the end. */
public final class StandInServer {
    static final String PREURL = "http://storage.example/app/";
    static final int ONLINE_SECONDS = 300, PAGE = 100, MAX_PHOTOS = 6, MAX_STARTS = 7, SUGGESTS = 20, WINDOW = 250;
    /** The English texts of the stnum values (strings srvrmsg_num_<n>), used as `message` texts. */
    static final String[] TEXTS = {"Done.", "Something went wrong. Please try again.", "Your profile was saved.",
        "Your photo was uploaded and will be shown once it is verified.", "The photo was removed.",
        "You can have at most six photos.", "The user was unblocked.", "You have already liked this user.",
        "You have already passed on this user.", "You have no chat starts left.", "This user was not found.",
        "The information sent is not valid.", "The chat was started.", "You cannot do this with your own profile."};
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    static final class User {
        final int id;
        final String username;
        String mobile, name = "", gender = "", age = "", city = "", work = "", education = "", about = "", height = "", weight = "";
        final List<String> gallery = new ArrayList<>();
        final List<Boolean> verified = new ArrayList<>();
        final Set<Integer> started = new HashSet<>();
        Double lat, lon;
        long created = now(), active = now();
        boolean completed;
        int starts;

        User(int id, String username) { this.id = id; this.username = username; }
        String profile() { return gallery.isEmpty() ? "" : gallery.get(0); }
        boolean online() { return seconds(active) < ONLINE_SECONDS; }
        Integer ageNum() { return num(age); }
    }

    static final class Like { int id, from, to; long time = now(); boolean read; }

    static final class Msg { int id, from, to, replyId; String text = "", image = "", audio = ""; long time = now(); boolean seen; }

    /** A report sent through report.php. */
    public record Report(int from, int to, String text) {}

    /** What one chat socket shows: the chat of `me` with `other`, the latest `window` messages. */
    private record View(SocketIOClient client, int me, int other, int window) {}

    // All data below is guarded by StandInServer.class.
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<Long, Like> likes = new LinkedHashMap<>();
    private static final Set<Long> dislikes = new HashSet<>(), blocks = new HashSet<>();
    private static final List<Msg> messages = new ArrayList<>();
    private static final List<Report> reports = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<UUID, View> views = new HashMap<>();
    private static final Map<String, String> nextAnswers = new HashMap<>();
    private static int nextUser, nextLike, nextMsg, nextFile;
    private static boolean started;

    static { reset(); }

    /** Starts the HTTPS (port 443), HTTP (port 80) and Socket.IO (port 3000) servers once per JVM. */
    public static synchronized void start() {
        if (started) return;
        try (InputStream key = new FileInputStream("stubs/server/stand-in.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(key, "stand-in".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, "stand-in".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            for (HttpServer server : List.of(https, http)) {
                server.createContext("/", StandInServer::exchange);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server: cannot listen on 127.0.0.1:443 and :80", e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server: cannot read stubs/server/stand-in.p12", e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(3000);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(config);
        io.addMultiTypeEventListener("join", (c, a, ack) -> join(c, id(a, 0), id(a, 1)), Object.class, Object.class);
        io.addMultiTypeEventListener("load more", (c, a, ack) -> loadMore(c, id(a, 0), id(a, 1), id(a, 2)),
            Object.class, Object.class, Object.class);
        io.addMultiTypeEventListener("send", (c, a, ack) -> send(id(a, 0), id(a, 1), Objects.toString(arg(a, 2), ""),
            id(a, 3)), Object.class, Object.class, Object.class, Object.class);
        io.addDisconnectListener(c -> { synchronized (StandInServer.class) { views.remove(c.getSessionId()); } });
        io.start();
        started = true;
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            // The API answers over TLS only; the files over either.
            if (ex instanceof HttpsExchange && path.startsWith("/app/") && path.endsWith(".php") && path.indexOf('/', 5) < 0) {
                if (!method.equals("POST")) { reply(ex, 405, "text/plain", new byte[0]); return; }
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String name = path.substring(5, path.length() - 4), raw;
                synchronized (StandInServer.class) { raw = nextAnswers.remove(name); }
                if (raw != null) { reply(ex, 200, "text/html; charset=UTF-8", raw.getBytes(StandardCharsets.UTF_8)); return; }
                Map<String, Object> out = api(name, form);
                if (out == null) reply(ex, 404, "text/plain", new byte[0]);
                else reply(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(out));
                return;
            }
            byte[] data = null;
            if (method.equals("GET") && path.matches("/app/(images|mimages|maudios)/[^/]+"))
                synchronized (StandInServer.class) { data = files.get(path.substring(5)); }
            if (data == null) reply(ex, 404, "text/plain", new byte[0]);
            else reply(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), data);
        } catch (Exception e) {
            e.printStackTrace();
            try { reply(ex, 500, "text/plain", new byte[0]); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** One API call; null for an unknown endpoint. `allowed` is false when `user` names no user. */
    private static synchronized Map<String, Object> api(String name, Map<String, String> f) {
        User me = users.values().stream().filter(u -> u.username.equals(f.get("user"))).findFirst().orElseGet(StandInServer::ghost);
        boolean allowed = me.id >= 0 || name.equals("sendcode") || name.equals("login");
        me.active = now();
        User u2 = user(f.get("user2"));
        Map<String, Object> r = switch (name) {
            case "sendcode" -> sendCode(f.get("mobile"));
            case "login" -> login(f.get("mobile"), f.get("code"));
            case "getbi" -> obj("name", me.name, "gender", me.gender, "age", me.age, "city", me.city, "profile", me.profile(),
                "gallery", me.gallery, "gverified", me.verified, "preurl", PREURL, "work", me.work, "education", me.education,
                "about", me.about, "height", me.height, "weight", me.weight, "mobile", Objects.toString(me.mobile, ""),
                "rgseconds", seconds(me.created), "allowed", true);
            case "complete" -> complete(me, f);
            case "uploadprofile" -> uploadPhoto(me, f.get("image"), true);
            case "uploadimage" -> uploadPhoto(me, f.get("image"), false);
            case "removeimage" -> removePhoto(me, f.get("filename"));
            case "unblock" -> { boolean ok = u2 != null && blocks.remove(key(me.id, u2.id));
                yield obj("status", ok, "stnum", ok ? 6 : u2 == null ? 10 : 11, "allowed", true); }
            case "editprofile" -> editProfile(me, f);
            case "msgslikes" -> msgsLikes(me);
            case "oklikes" -> { likes.values().stream().filter(l -> l.to == me.id).forEach(l -> l.read = true);
                yield obj("status", true, "allowed", true); }
            case "mlikes" -> {
                List<User> who = likes.values().stream().filter(l -> l.to == me.id).sorted(Comparator.comparingInt((Like l) -> -l.id))
                    .map(l -> users.get(l.from)).limit((page(f.get("nlimit")) + 1L) * PAGE).toList();
                yield rows(me, who, 8); }
            case "search" -> search(me, f);
            case "suggests" -> suggests(me, f);
            case "getprofile" -> getProfile(me, u2 != null ? u2 : ghost());
            case "like", "dislike" -> { int st = rate(me, u2, name.equals("like"));
                yield obj("status", st == 0, "message", TEXTS[st], "allowed", true, "stnum", st); }
            case "report" -> { boolean ok = me.id >= 0 && u2 != null && u2 != me;
                if (ok) reports.add(new Report(me.id, u2.id, Objects.toString(f.get("text"), "")));
                yield obj("status", ok, "allowed", true); }
            case "start" -> { int st = startChat(me, u2); yield obj("status", st == 12, "allowed", true, "stnum", st); }
            case "blocks" -> rows(me, users.values().stream().filter(u -> blocks.contains(key(me.id, u.id))).toList(), 5);
            default -> null;
        };
        if (r != null) r.put("allowed", allowed);
        return r;
    }

    private static Map<String, Object> sendCode(String mobile) {
        if (mobile == null || !mobile.matches("09\\d{9}"))
            return obj("status", false, "message", "The mobile number is not valid.", "allowed", true);
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        codes.put(mobile, code);
        System.out.println("CODE " + mobile + " " + code);
        return obj("status", true, "message", "The code was sent.", "allowed", true);
    }

    private static Map<String, Object> login(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile)))
            return obj("status", false, "message", "The code is not valid.", "username", "", "userid", "", "isnew", true, "allowed", true);
        codes.remove(mobile);
        User u = users.values().stream().filter(x -> mobile.equals(x.mobile)).findFirst().orElseGet(() -> newUser(mobile));
        return obj("status", true, "message", "Welcome.", "username", u.username, "userid", String.valueOf(u.id),
            "isnew", !u.completed, "allowed", true);
    }

    private static Map<String, Object> complete(User me, Map<String, String> f) {
        String name = f.get("name"), gender = f.get("gender"), age = f.get("age"), city = f.get("city");
        boolean ok = me.id >= 0 && valid("name", name) && valid("gender", gender) && valid("age", age) && valid("city", city);
        if (ok) { me.name = name.trim(); me.gender = gender; me.age = age.trim(); me.city = city.trim(); me.completed = true; }
        return obj("status", ok, "stnum", ok ? 2 : 11, "allowed", true);
    }

    private static Map<String, Object> editProfile(User me, Map<String, String> f) {
        List<String> fields = List.of("name", "gender", "age", "city", "work", "education", "about", "height", "weight");
        Map<String, String> given = new HashMap<>();
        for (String k : fields) if (text(f.get(k)) != null) given.put(k, f.get(k).trim());
        boolean ok = given.entrySet().stream().allMatch(e -> valid(e.getKey(), e.getValue()));
        if (ok) given.forEach((k, v) -> {
            switch (k) {
                case "name" -> me.name = v; case "gender" -> me.gender = v; case "age" -> me.age = v; case "city" -> me.city = v;
                case "work" -> me.work = v; case "education" -> me.education = v; case "about" -> me.about = v;
                case "height" -> me.height = v; default -> me.weight = v;
            }
        });
        return obj("status", ok, "stnum", ok ? 2 : 11, "allowed", true);
    }

    /** The app's own limits on profile fields (CompleteActivity, EditProfileActivity). */
    private static boolean valid(String field, String v) {
        if (v == null) return false;
        int len = v.trim().length();
        Integer n = num(v);
        return switch (field) {
            case "name" -> len >= 2 && len <= 100;
            case "gender" -> v.equals("m") || v.equals("f");
            case "age" -> n != null && n >= 18 && n <= 80;
            case "city", "work", "education" -> len >= 2 && len <= 30;
            case "about" -> len >= 2 && len <= 1000;
            case "height" -> n != null && n >= 90 && n <= 220;
            default -> n != null && n >= 30 && n <= 150;
        };
    }

    private static Map<String, Object> uploadPhoto(User me, String image, boolean main) {
        byte[] jpeg = null;
        try { jpeg = Base64.getMimeDecoder().decode(Objects.toString(image, "")); } catch (IllegalArgumentException ignored) { }
        int st = me.id < 0 || jpeg == null || jpeg.length == 0 ? 11 : !main && me.gallery.size() >= MAX_PHOTOS ? 5 : 3;
        if (st == 3) {
            String file = me.id + "_" + (++nextFile) + ".jpg";
            files.put("images/" + file, jpeg);
            if (main && !me.gallery.isEmpty()) { files.remove("images/" + me.gallery.get(0)); me.gallery.set(0, file); me.verified.set(0, false); }
            else { me.gallery.add(file); me.verified.add(false); }
        }
        return main ? obj("status", st == 3, "allowed", true) : obj("status", st == 3, "stnum", st, "allowed", true);
    }

    private static Map<String, Object> removePhoto(User me, String file) {
        int i = me.gallery.indexOf(file);
        if (i >= 0) { me.gallery.remove(i); me.verified.remove(i); files.remove("images/" + file); }
        return obj("stnum", i >= 0 ? 4 : 11, "allowed", true);
    }

    private static Map<String, Object> msgsLikes(User me) {
        Map<Integer, Msg> last = new HashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        for (Msg m : messages) {
            if (m.from != me.id && m.to != me.id) continue;
            int other = m.from == me.id ? m.to : m.from;
            last.put(other, m);
            unread.merge(other, m.to == me.id && !m.seen ? 1 : 0, Integer::sum);
        }
        // Support's conversation first, then the others, the latest first.
        List<Msg> chats = last.values().stream().sorted(Comparator.comparing((Msg m) -> m.from != 0 && m.to != 0)
            .thenComparingInt(m -> -m.id)).toList();
        List<User> partners = chats.stream().map(m -> users.get(m.from == me.id ? m.to : m.from)).toList();
        List<Like> got = likes.values().stream().filter(l -> l.to == me.id).sorted(Comparator.comparingInt((Like l) -> -l.id)).toList();
        List<User> likers = got.stream().map(l -> users.get(l.from)).toList();
        Map<String, Object> r = new LinkedHashMap<>();
        col(r, "users_m", partners, u -> u.id);
        col(r, "names_m", partners, u -> u.name);
        col(r, "profiles_m", partners, User::profile);
        col(r, "lastmsgs_m", chats, m -> m.text);
        col(r, "lastmsgids_m", chats, m -> m.id);
        col(r, "lastmsgtimes_m", chats, m -> hhmm(m.time));
        col(r, "lstseconds_m", chats, m -> seconds(m.time));
        col(r, "unreads_m", partners, u -> unread.get(u.id));
        col(r, "isonlines_m", partners, User::online);
        col(r, "users_l", likers, u -> u.id);
        col(r, "names_l", likers, u -> u.name);
        col(r, "profiles_l", likers, User::profile);
        col(r, "likeids_l", got, l -> l.id);
        col(r, "liketimes_l", got, l -> hhmm(l.time));
        col(r, "lkseconds_l", got, l -> seconds(l.time));
        col(r, "isreads_l", got, l -> l.read ? 1 : 0);
        col(r, "isonlines_l", likers, User::online);
        return obj(r, "allowed", true, "usesocket", true);
    }

    private static Map<String, Object> search(User me, Map<String, String> f) {
        locate(me, f);
        String gender = text(f.get("gender")), city = text(f.get("city")), filter = text(f.get("filter"));
        boolean photo = text(f.get("prof")) != null;
        Integer min = num(f.get("minage")), max = num(f.get("maxage"));
        List<User> found = candidates(me).filter(u -> gender == null || gender.equals(u.gender)).filter(u -> inAges(u, min, max))
            .filter(u -> city == null || u.city.equalsIgnoreCase(me.city))
            .filter(u -> !"online".equals(filter) || u.online()).filter(u -> !"offline".equals(filter) || !u.online())
            .filter(u -> !photo || !u.gallery.isEmpty())
            .sorted(byDistance(me)).limit((page(f.get("nlimit")) + 1L) * PAGE).toList();
        return rows(me, found, 8);
    }

    private static Map<String, Object> suggests(User me, Map<String, String> f) {
        for (String id : Objects.toString(f.get("likes"), "").split(",")) rate(me, user(id.trim()), true);
        for (String id : Objects.toString(f.get("dislikes"), "").split(",")) rate(me, user(id.trim()), false);
        locate(me, f);
        String gender = text(f.get("gender"));
        Integer min = num(f.get("minage")), max = num(f.get("maxage"));
        Double km = dbl(f.get("distance"));
        List<User> found = candidates(me).filter(u -> !likes.containsKey(key(me.id, u.id)) && !dislikes.contains(key(me.id, u.id)))
            .filter(u -> gender == null || gender.equals(u.gender)).filter(u -> inAges(u, min, max))
            .filter(u -> km == null || me.lat == null || metres(me, u) != null && metres(me, u) <= km * 1000)
            .sorted(byDistance(me)).limit(SUGGESTS).toList();
        return rows(me, found, 7);
    }

    /** Completed users other than me and support, not blocked either way. */
    private static Stream<User> candidates(User me) {
        return users.values().stream().filter(u -> u.id > 0 && u != me && u.completed
            && !blocks.contains(key(me.id, u.id)) && !blocks.contains(key(u.id, me.id)));
    }

    private static boolean inAges(User u, Integer min, Integer max) {
        Integer age = u.ageNum();
        return (min == null || age != null && age >= min) && (max == null || age != null && age <= max);
    }

    private static Comparator<User> byDistance(User me) {
        return Comparator.comparing((User u) -> metres(me, u), Comparator.nullsLast(Comparator.naturalOrder())).thenComparingInt(u -> u.id);
    }

    /** The user lists' arrays (blocks: 5, suggests: 7, search and mlikes: 8 columns), distances from me. */
    private static Map<String, Object> rows(User me, List<User> list, int columns) {
        String[] keys = {"users", "names", "ages", "cities", "profiles", "distances", "isonlines", "bticks"};
        List<Function<User, Object>> getters = List.of(u -> u.id, u -> u.name, u -> u.age, u -> u.city, User::profile,
            u -> Objects.requireNonNullElse((Object) metres(me, u), ""), User::online, u -> false);
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < columns; i++) col(r, keys[i], list, getters.get(i));
        return obj(r, "allowed", true);
    }

    private static Map<String, Object> getProfile(User me, User u) {
        return obj("name", u.name, "gender", u.gender, "age", u.age, "city", u.city, "work", u.work, "education", u.education,
            "about", u.about, "height", u.height, "weight", u.weight, "onseconds", seconds(u.active), "gallery", u.gallery,
            "profile", u.profile(), "preurl", PREURL, "isliked", likes.containsKey(key(me.id, u.id)),
            "isdisliked", dislikes.contains(key(me.id, u.id)), "ismatched", matched(me.id, u.id), "starts", me.starts, "allowed", true);
    }

    /** Records a like (clearing a dislike) or a dislike (clearing a like, so any match); returns the stnum. */
    private static int rate(User me, User u2, boolean like) {
        if (me.id < 0) return 1;
        if (u2 == null) return 10;
        if (u2 == me) return 13;
        long k = key(me.id, u2.id);
        if (like ? likes.containsKey(k) : dislikes.contains(k)) return like ? 7 : 8;
        if (like) {
            Like l = new Like();
            l.id = ++nextLike; l.from = me.id; l.to = u2.id;
            dislikes.remove(k);
            likes.put(k, l);
        } else {
            likes.remove(k);
            dislikes.add(k);
        }
        return 0;
    }

    /** start.php: a chat with support, or one already started or matched, is free; otherwise it uses one start. */
    private static int startChat(User me, User u2) {
        if (me.id < 0) return 1;
        if (u2 == null) return 10;
        if (u2 == me) return 13;
        if (u2.id == 0 || me.started.contains(u2.id) || matched(me.id, u2.id)) return 12;
        if (me.starts >= MAX_STARTS) return 9;
        me.starts++;
        me.started.add(u2.id);
        return 12;
    }

    // ---------------------------------------------------------------- Socket.IO chat

    private static synchronized void join(SocketIOClient c, int me, int other) {
        if (!users.containsKey(me) || !users.containsKey(other) || me == other) return;
        users.get(me).active = now();
        views.put(c.getSessionId(), new View(c, me, other, WINDOW));
        messages.stream().filter(m -> m.from == other && m.to == me).forEach(m -> m.seen = true);
        views.values().stream().filter(v -> inChat(v, me, other)).forEach(StandInServer::emit);
    }

    private static synchronized void loadMore(SocketIOClient c, int me, int other, int count) {
        if (!users.containsKey(me) || !users.containsKey(other) || me == other || count <= 0) return;
        View v = new View(c, me, other, count);
        views.put(c.getSessionId(), v);
        emit(v);
    }

    private static synchronized void send(int from, int to, String text, int replyId) {
        if (users.containsKey(from) && users.containsKey(to) && from != to && !text.isBlank()) {
            users.get(from).active = now();
            post(from, to, text, "", "", replyId);
        }
    }

    /** Stores a message and gives every socket showing that chat its fresh window (an open receiver sees it). */
    private static int post(int from, int to, String text, String image, String audio, int replyId) {
        Msg m = new Msg();
        m.id = ++nextMsg; m.from = from; m.to = to; m.text = text; m.image = image; m.audio = audio; m.replyId = replyId;
        messages.add(m);
        if (views.values().stream().anyMatch(v -> v.me == to && v.other == from))
            messages.stream().filter(x -> x.from == from && x.to == to).forEach(x -> x.seen = true);
        views.values().stream().filter(v -> inChat(v, from, to)).forEach(StandInServer::emit);
        return m.id;
    }

    private static boolean inChat(View v, int a, int b) {
        return v.me == a && v.other == b || v.me == b && v.other == a;
    }

    /** Sends "messages": the latest `window` messages of the view's chat, as its user sees them. */
    private static void emit(View v) {
        List<Msg> chat = messages.stream().filter(m -> m.from == v.me && m.to == v.other || m.from == v.other && m.to == v.me).toList();
        chat = chat.subList(Math.max(0, chat.size() - v.window), chat.size());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("name", known(v.other).name);
        col(r, "messageids", chat, m -> m.id);
        col(r, "messages", chat, m -> m.text);
        col(r, "images", chat, m -> m.image);
        col(r, "audios", chat, m -> m.audio);
        col(r, "types", chat, m -> m.from == v.me ? 1 : 2);
        col(r, "times", chat, m -> hhmm(m.time));
        col(r, "seens", chat, m -> m.seen ? 1 : 0);
        col(r, "replyids", chat, m -> m.replyId);
        try {
            v.client.sendEvent("messages", JSON.writeValueAsString(r));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object arg(MultiTypeArgs a, int i) { return a.size() > i ? a.get(i) : null; }

    private static int id(MultiTypeArgs a, int i) {
        Object o = arg(a, i);
        return o instanceof Number n ? n.intValue() : Objects.requireNonNullElse(num(String.valueOf(o)), -1);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> obj(Object... kv) {
        return obj(new LinkedHashMap<>(), kv);
    }

    private static Map<String, Object> obj(Map<String, Object> r, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static <T> void col(Map<String, Object> r, String key, List<T> items, Function<T, Object> getter) {
        r.put(key, items.stream().map(getter).toList());
    }

    private static User newUser(String mobile) {
        byte[] secret = new byte[12];
        RANDOM.nextBytes(secret);
        User u = new User(nextUser++, HexFormat.of().formatHex(secret));
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    private static void locate(User me, Map<String, String> f) {
        Double lat = dbl(f.get("latitude")), lon = dbl(f.get("longitude"));
        if (lat != null && lon != null) { me.lat = lat; me.lon = lon; }
    }

    /** Haversine distance in metres, null when either side has no location. */
    private static Integer metres(User a, User b) {
        if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) return null;
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private static boolean matched(int a, int b) { return likes.containsKey(key(a, b)) && likes.containsKey(key(b, a)); }
    private static long key(int from, int to) { return ((long) from << 32) | (to & 0xffffffffL); }
    private static User user(String id) { Integer n = num(id); return n == null ? null : users.get(n); }
    private static User ghost() { User u = new User(-1, ""); u.created = u.active = 0; return u; }
    private static long now() { return System.currentTimeMillis(); }
    private static int seconds(long time) { return (int) ((now() - time) / 1000); }
    private static String hhmm(long time) { return HHMM.format(Instant.ofEpochMilli(time)); }
    private static int page(String nlimit) { return Math.max(0, Objects.requireNonNullElse(num(nlimit), 0)); }
    /** A form value, null when absent, empty or the text "null" (the app's unset value). */
    private static String text(String v) { return v == null || v.isBlank() || v.equals("null") ? null : v; }

    private static Integer num(String v) {
        try { return Integer.valueOf(v.trim()); } catch (RuntimeException e) { return null; }
    }

    private static Double dbl(String v) {
        try { double d = Double.parseDouble(v.trim()); return Double.isFinite(d) ? d : null; } catch (RuntimeException e) { return null; }
    }

    private static User known(int id) {
        User u = users.get(id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    // ---------------------------------------------------------------- test hooks (tests' own calls only)

    /** Clears every user, code, like, block, report, message, file and set answer; support (user 0) is there again. */
    public static synchronized void reset() {
        users.clear(); codes.clear(); likes.clear(); dislikes.clear(); blocks.clear();
        messages.clear(); reports.clear(); files.clear(); views.clear(); nextAnswers.clear();
        nextUser = nextLike = nextMsg = nextFile = 0;
        User support = newUser(null);
        support.name = "Support";
        support.completed = true;
    }

    /** The sign-in code last sent to this mobile (null when none is pending). */
    public static synchronized String codeFor(String mobile) { return codes.get(mobile); }

    /**
     * A user with a completed profile; mobile may be null, latitude/longitude NaN for no location, photo
     * (JPEG bytes, stored as a verified main photo) null for none. Returns the new user id.
     */
    public static synchronized int addUser(String mobile, String name, String gender, int age, String city,
                                           double latitude, double longitude, int activeSecondsAgo, byte[] photo) {
        User u = newUser(mobile);
        u.name = name; u.gender = gender; u.age = String.valueOf(age); u.city = city; u.completed = true;
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) { u.lat = latitude; u.lon = longitude; }
        u.active = now() - activeSecondsAgo * 1000L;
        if (photo != null) {
            String file = u.id + "_" + (++nextFile) + ".jpg";
            files.put("images/" + file, photo);
            u.gallery.add(file);
            u.verified.add(true);
        }
        return u.id;
    }

    /** The secret user name (the `user` form field, MyUserName) of a user. */
    public static synchronized String usernameOf(int id) { return known(id).username; }

    /** Records a like as like.php does (a mutual like is a match). */
    public static synchronized void addLike(int from, int to) { rate(known(from), known(to), true); }

    /** `from` blocks `to`. */
    public static synchronized void block(int from, int to) { blocks.add(key(known(from).id, known(to).id)); }

    /** A chat message, delivered to the sockets showing that chat; returns its id. */
    public static synchronized int addMessage(int from, int to, String text, int replyId) {
        return post(known(from).id, known(to).id, text, "", "", replyId);
    }

    /** A chat image, served at mimages/<fileName>; returns the message id. */
    public static synchronized int addImageMessage(int from, int to, String fileName, byte[] image) {
        files.put("mimages/" + fileName, image);
        return post(known(from).id, known(to).id, "", fileName, "", 0);
    }

    /** A voice message, served at maudios/<fileName>; returns the message id. */
    public static synchronized int addAudioMessage(int from, int to, String fileName, byte[] audio) {
        files.put("maudios/" + fileName, audio);
        return post(known(from).id, known(to).id, "", "", fileName, 0);
    }

    /** Moves every stored time (sign-ups, activity, likes, messages) back, as if that many seconds had passed. */
    public static synchronized void passTime(int seconds) {
        long ms = seconds * 1000L;
        users.values().forEach(u -> { u.created -= ms; u.active -= ms; });
        likes.values().forEach(l -> l.time -= ms);
        messages.forEach(m -> m.time -= ms);
    }

    /** The next call of that endpoint (e.g. "getbi") gets this text as its whole answer, as a broken proxy would send. */
    public static synchronized void answerNext(String endpoint, String text) { nextAnswers.put(endpoint, text); }

    /** The reports sent so far, oldest first. */
    public static synchronized List<Report> reports() { return List.copyOf(reports); }
}
