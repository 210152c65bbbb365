package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.imageio.ImageIO;

import core.bord.type.BoardState;
import core.bord.type.BoardType;
import core.bord.type.SubscriberState;

/**
 * Stand-ins for the app's HTTP services, each on its own port of 127.0.0.1: storage (uploads,
 * ranged downloads, sticker lists and packs, checked against the session tokens GetSessState
 * issued), discovery (computed from the boards marked discoverable), location sharing, campaigns,
 * venue search (venues of the data file near the asked position), static map pictures (plain
 * ground and marker), and the card-payment API on HTTPS (package lists from the data file;
 * payments declined unless a test approves them).
 */
final class HttpStandIns {
    static final String STORAGE = "storage";
    static final String DISCOVERY = "discovery";
    static final String LOCATION = "location";
    static final String SEP = "sep";
    static final String CAMPAIGN = "campaign";
    static final String VENUES = "venues";
    static final String STATIC_MAP = "staticmap";
    static final String MERCHANT_ID = "1000001";

    private static final Pattern STORED = Pattern.compile("/(profile|attachment)/v[12]/([0-9a-f]+)(/thumbnail|/info)?");
    private static final Pattern LOCATION_PATH = Pattern.compile("/location/v1/([0-9]+)(?:/(watcher|watching|[0-9]+))?");
    private static final Pattern CAMPAIGN_PATH = Pattern.compile("/v1/campaigns/([0-9]+)(/cover|/page)?");

    private final State state;
    private final Map<String, HttpServer> servers = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stub-http");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, StoredFile> files = new HashMap<>();
    /**
     * Per user: the last submitted location of each app.
     */
    private final Map<Long, Map<Long, JsonObject>> locations = new HashMap<>();
    /**
     * Per user: the users (IID, app) allowed to watch that user's location.
     */
    private final Map<Long, Map<Long, Integer>> watchers = new HashMap<>();
    private final PrivateKey cardKey;
    private volatile boolean cardPaymentsApproved;
    /**
     * While set, each download sends the first half of its file and waits with the rest.
     */
    private boolean downloadsHeld;
    /**
     * The open card-payment transactions, by id; per user, the wallet balance in rials and the
     * saved card numbers.
     */
    private final Map<String, State.Payment> transactions = new HashMap<>();
    private final Map<Long, Long> wallets = new HashMap<>();
    private final Map<Long, List<String>> savedCards = new HashMap<>();

    private static final class StoredFile {
        String identity;
        String kind;
        long owner;
        String name;
        String mime;
        String hash;
        byte[] content;
    }

    private static final class Reply extends Exception {
        final int status;
        final String error;

        Reply(int status, String error) {
            super(error);
            this.status = status;
            this.error = error;
        }
    }

    HttpStandIns(State state, PrivateKey cardKey) {
        this.state = state;
        this.cardKey = cardKey;
    }

    /**
     * Starts the services; the card-payment one on HTTPS with the messaging server's key, as the
     * card SDK opens an HttpsURLConnection.
     */
    void start(SSLContext tls) throws IOException {
        serve(STORAGE, this::storage, null);
        serve(DISCOVERY, this::discovery, null);
        serve(LOCATION, this::location, null);
        serve(SEP, this::sep, tls);
        serve(CAMPAIGN, this::campaign, null);
        serve(VENUES, this::venues, null);
        serve(STATIC_MAP, this::staticMap, null);
    }

    private interface Route {
        void handle(HttpExchange exchange, String path) throws IOException, Reply;
    }

    private void serve(String name, Route route, SSLContext tls) throws IOException {
        HttpServer server;
        if (tls == null) {
            server = HttpServer.create(new InetSocketAddress(StubServer.HOST, 0), 50);
        } else {
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(StubServer.HOST, 0), 50);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = secure;
        }
        server.setExecutor(executor);
        HttpHandler handler = exchange -> {
            try {
                route.handle(exchange, exchange.getRequestURI().getPath());
            } catch (Reply reply) {
                exchange.getResponseHeaders().set("X-Error", reply.error);
                send(exchange, reply.status, "text/plain", reply.error.getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                MessagingServer.log(name + " " + exchange.getRequestURI() + " failed: " + e);
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
        server.createContext("/", handler);
        server.start();
        servers.put(name, server);
    }

    void stop() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    String url(String name) {
        HttpServer server = servers.get(name);
        return (server instanceof HttpsServer ? "https://" : "http://") + StubServer.HOST + ":" + server.getAddress().getPort() + "/";
    }

    void setCardPaymentsApproved(boolean approved) {
        cardPaymentsApproved = approved;
    }

    synchronized void holdDownloads(boolean held) {
        downloadsHeld = held;
        notifyAll();
    }

    // ---- helpers ----

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            try {
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The user of a session token GetSessState issued: sent as X-Authz to storage, as
     * "Bearer token" in Authorization to location sharing and campaigns.
     */
    private long session(HttpExchange exchange, boolean bearer, int refusal) throws Reply {
        String token = exchange.getRequestHeaders().getFirst(bearer ? "Authorization" : "X-Authz");
        if (token != null && bearer) {
            token = token.trim();
            token = token.regionMatches(true, 0, "Bearer ", 0, 7) ? token.substring(7).trim() : null;
        }
        synchronized (state) {
            Long iid = token == null ? null : state.sessions.get(token.trim());
            if (iid == null) {
                throw new Reply(refusal, "invalid session token");
            }
            return iid;
        }
    }

    /**
     * A plain placeholder image: one solid shape whose colour and form follow the key.
     */
    private static byte[] placeholder(String key, int size) throws IOException {
        int side = Math.max(16, Math.min(size, 512));
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int hash = key.hashCode();
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.6f, 0.85f));
        if ((hash & 0x100) == 0) {
            g.fillOval(side / 8, side / 8, side * 3 / 4, side * 3 / 4);
        } else {
            g.fillRoundRect(side / 8, side / 8, side * 3 / 4, side * 3 / 4, side / 6, side / 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- storage ----

    private void storage(HttpExchange exchange, String path) throws IOException, Reply {
        String method = exchange.getRequestMethod();
        if (path.startsWith("/sticker/v1")) {
            session(exchange, false, 403);
            stickers(exchange, path);
            return;
        }
        if ("PUT".equals(method) && path.matches("/(profile|attachment)/v1/?")) {
            upload(exchange, path.split("/")[1]);
            return;
        }
        Matcher stored = STORED.matcher(path);
        if (!"GET".equals(method) || !stored.matches()) {
            throw new Reply(404, "no such resource");
        }
        session(exchange, false, 403);
        StoredFile file;
        synchronized (files) {
            file = files.get(stored.group(2));
        }
        if (file == null || !file.kind.equals(stored.group(1))) {
            throw new Reply(404, "no such file");
        }
        if ("/info".equals(stored.group(3))) {
            json(exchange, info(file));
        } else if ("/thumbnail".equals(stored.group(3))) {
            send(exchange, 200, "image/png", thumbnail(file));
        } else {
            download(exchange, file);
        }
    }

    private static JsonObject info(StoredFile file) {
        JsonObject info = new JsonObject();
        info.addProperty("identity", file.identity);
        info.addProperty("name", file.name);
        info.addProperty("size", file.content.length);
        info.addProperty("mime", file.mime);
        info.addProperty("hash", file.hash);
        return info;
    }

    /**
     * Stores the multipart upload (parts uploader, hash and file) under a new identity.
     */
    private void upload(HttpExchange exchange, String kind) throws IOException, Reply {
        long owner = session(exchange, false, 403);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Reply(400, "multipart body expected");
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        StoredFile file = new StoredFile();
        for (Part part : parts(body(exchange), boundary)) {
            if ("hash".equals(part.name)) {
                file.hash = new String(part.content, StandardCharsets.UTF_8);
            } else if ("file".equals(part.name)) {
                file.content = part.content;
                file.name = part.fileName;
                file.mime = part.type == null ? "application/octet-stream" : part.type;
            }
        }
        if (file.content == null) {
            throw new Reply(400, "no file part");
        }
        file.kind = kind;
        file.owner = owner;
        store(file);
        json(exchange, info(file));
    }

    private void store(StoredFile file) {
        synchronized (state) {
            file.identity = state.token(16);
        }
        synchronized (files) {
            files.put(file.identity, file);
        }
    }

    /**
     * The content of the stored file of the kind ("profile", "attachment"), or null.
     */
    byte[] stored(String kind, String identity) {
        synchronized (files) {
            StoredFile file = identity == null ? null : files.get(identity);
            return file == null || !file.kind.equals(kind) ? null : file.content;
        }
    }

    /**
     * Stores an attachment as the owner's upload would and returns its identity.
     */
    String storeAttachment(long owner, String name, String mime, byte[] content) {
        StoredFile file = new StoredFile();
        file.kind = "attachment";
        file.owner = owner;
        file.name = name;
        file.mime = mime;
        file.content = content;
        store(file);
        return file.identity;
    }

    private static final class Part {
        String name;
        String fileName;
        String type;
        byte[] content;
    }

    private static List<Part> parts(byte[] body, String boundary) throws Reply {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') break;
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                throw new Reply(400, "malformed multipart body");
            }
            Part part = new Part();
            for (String header : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = parameter(header, "name");
                    part.fileName = parameter(header, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = header.substring(13).trim();
                }
            }
            part.content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String parameter(String header, String name) {
        Matcher matcher = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] thumbnail(StoredFile file) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.content));
        if (image == null) {
            return placeholder(file.identity, 96);
        }
        double scale = Math.min(1.0, 96.0 / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "png", out);
        return out.toByteArray();
    }

    /**
     * The whole file, or with "Range: bytes=from-[to]" the part from the offset (206).
     */
    private void download(HttpExchange exchange, StoredFile file) throws IOException, Reply {
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] content = file.content;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            stream(exchange, 200, file.mime, content);
            return;
        }
        // Only a single range of the form bytes=from- or bytes=from-to is read. HTTP also defines
        // a suffix range such as bytes=-500, meaning the last 500 bytes, and a list of several
        // ranges; both of these get a 416 here instead.
        Matcher matcher = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (!matcher.matches()) {
            throw new Reply(416, "bad range");
        }
        long from = Long.parseLong(matcher.group(1));
        long to = matcher.group(2).isEmpty() ? content.length - 1 : Math.min(Long.parseLong(matcher.group(2)), content.length - 1);
        if (from >= content.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            throw new Reply(416, "range not satisfiable");
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        stream(exchange, 206, file.mime, Arrays.copyOfRange(content, (int) from, (int) to + 1));
    }

    /**
     * Sends a download's bytes; while downloads are held, the second half waits until they are
     * released.
     */
    private void stream(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, 0, body.length / 2);
            out.flush();
            synchronized (this) {
                while (downloadsHeld) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            out.write(body, body.length / 2, body.length - body.length / 2);
        }
    }

    /**
     * sticker/v1 lists the packs of the data file, sticker/v1/{pack} describes one, and any path
     * below a pack is one of its images.
     */
    private void stickers(HttpExchange exchange, String path) throws IOException, Reply {
        JsonArray packs = StandInData.section("sticker_packs").getAsJsonArray();
        String[] segments = path.replaceAll("/+$", "").split("/");
        if (segments.length <= 3) {
            Map<String, String> query = query(exchange);
            int from = number(query.get("itert"), 0);
            int limit = number(query.get("limit"), 20);
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, from); i < packs.size() && list.size() < limit; i++) {
                JsonObject pack = packs.get(i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("count", pack.get("count").getAsInt());
                item.addProperty("name", pack.get("name").getAsString());
                item.addProperty("stringy", "sticker/v1/" + pack.get("code").getAsString());
                list.add(item);
            }
            int next = Math.max(0, from) + list.size();
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("iterationToken", next < packs.size() ? String.valueOf(next) : "null");
            json(exchange, page);
            return;
        }
        JsonObject pack = null;
        for (JsonElement element : packs) {
            if (element.getAsJsonObject().get("code").getAsString().equals(segments[3])) pack = element.getAsJsonObject();
        }
        if (pack == null) {
            throw new Reply(404, "no sticker pack " + segments[3]);
        }
        if (segments.length == 4) {
            JsonObject info = new JsonObject();
            info.addProperty("name", pack.get("name").getAsString());
            JsonArray stickers = new JsonArray();
            for (int id = 1; id <= pack.get("count").getAsInt(); id++) {
                JsonObject sticker = new JsonObject();
                sticker.addProperty("id", id);
                sticker.addProperty("widthx1", 128);
                sticker.addProperty("heightx1", 128);
                stickers.add(sticker);
            }
            info.add("stickers", stickers);
            json(exchange, info);
            return;
        }
        send(exchange, 200, "image/png", placeholder(path, 128));
    }

    // ---- discovery ----

    private List<State.Board> discoverable(String category) {
        List<State.Board> boards = new ArrayList<>();
        for (State.Board board : state.boards.values()) {
            if (board.discoverable && board.type == BoardType.CHANNEL && board.state != BoardState.DESTROYED
                    && (category == null || category.isEmpty() || category.equals(board.info.category))) {
                boards.add(board);
            }
        }
        return boards;
    }

    private JsonObject channel(State.Board board) {
        JsonObject item = new JsonObject();
        item.addProperty("internal", board.bid);
        item.addProperty("stringy", "channel/v1/" + board.bid);
        item.addProperty("public", board.publicId);
        item.addProperty("name", board.info.name);
        item.addProperty("desc", board.info.description);
        JsonObject cat = new JsonObject();
        cat.addProperty("title", board.info.category);
        cat.addProperty("value", board.info.category);
        item.add("cat", cat);
        item.add("tags", new Gson().toJsonTree(board.info.tags));
        item.addProperty("followers", board.count(SubscriberState.JOINED));
        item.addProperty("createdAt", board.createdAt);
        item.addProperty("icon", board.info.avatar);
        item.addProperty("cover", board.info.cover);
        return item;
    }

    /**
     * One page of channels, by followers for the order "followers", newest first for another
     * order, as given for none; itert is the count already returned.
     */
    private JsonObject page(List<State.Board> boards, String order, int from, int limit) {
        if ("followers".equalsIgnoreCase(order) || "popular".equalsIgnoreCase(order)) {
            boards.sort(Comparator.comparingInt((State.Board b) -> -b.count(SubscriberState.JOINED)).thenComparingLong(b -> b.bid));
        } else if (order != null) {
            boards.sort(Comparator.comparingLong((State.Board b) -> -b.createdAt).thenComparingLong(b -> b.bid));
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, from); i < boards.size() && list.size() < limit; i++) {
            list.add(channel(boards.get(i)));
        }
        int next = Math.max(0, from) + list.size();
        JsonObject page = new JsonObject();
        page.addProperty("itert", next < boards.size() ? String.valueOf(next) : null);
        page.add("list", list);
        return page;
    }

    private JsonObject categories() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (State.Board board : discoverable(null)) {
            if (board.info.category != null) counts.merge(board.info.category, 1, Integer::sum);
        }
        JsonArray value = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("key", entry.getKey());
            info.addProperty("count", entry.getValue());
            JsonObject cat = new JsonObject();
            cat.addProperty("title", entry.getKey());
            cat.add("value", info);
            value.add(cat);
        }
        JsonObject cats = new JsonObject();
        cats.addProperty("title", "Categories");
        cats.add("value", value);
        return cats;
    }

    private static JsonObject titled(String title, JsonElement value) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.add("value", value);
        return item;
    }

    private void discovery(HttpExchange exchange, String path) throws IOException, Reply {
        Map<String, String> query = query(exchange);
        String category = query.get("cat");
        int limit = number(query.get("limit"), 20);
        int from = number(query.get("itert"), 0);
        synchronized (state) {
            switch (path) {
                case "/discovery/v1/channel": {
                    String statement = query.getOrDefault("stmt", "").toLowerCase(Locale.ROOT);
                    List<State.Board> found = new ArrayList<>();
                    for (State.Board board : discoverable(category)) {
                        String text = (board.info.name + " " + board.info.description + " " + board.publicId).toLowerCase(Locale.ROOT);
                        if (text.contains(statement)) found.add(board);
                    }
                    json(exchange, page(found, query.get("order"), from, limit));
                    return;
                }
                case "/discovery/v1/channel-filter-by-tag": {
                    String tag = query.get("tag");
                    List<State.Board> found = new ArrayList<>();
                    for (State.Board board : discoverable(category)) {
                        if (tag != null && board.info.tags.contains(tag)) found.add(board);
                    }
                    json(exchange, page(found, query.get("order"), from, limit));
                    return;
                }
                case "/discovery/v1/channel-page": {
                    JsonObject page = new JsonObject();
                    page.add("trends", titled("Trends", page(trending(category), null, 0, 10)));
                    page.add("populars", titled("Popular", page(discoverable(category), "followers", 0, 10)));
                    page.add("news", titled("New", page(discoverable(category), "created", 0, 10)));
                    page.add("cats", categories());
                    JsonArray featured = new JsonArray();
                    for (State.Board board : discoverable(category)) {
                        if (board.info.cover != null) featured.add(channel(board));
                    }
                    page.add("featureds", titled("Featured", featured));
                    json(exchange, page);
                    return;
                }
                case "/discovery/v1/channel-cat":
                    json(exchange, categories());
                    return;
                case "/discovery/v1/channel-tag": {
                    String statement = query.getOrDefault("stmt", "").toLowerCase(Locale.ROOT);
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (State.Board board : discoverable(null)) {
                        for (String tag : board.info.tags) {
                            if (tag.toLowerCase(Locale.ROOT).contains(statement)) counts.merge(tag, 1, Integer::sum);
                        }
                    }
                    JsonArray tags = new JsonArray();
                    for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                        JsonObject tag = new JsonObject();
                        tag.addProperty("key", entry.getKey());
                        tag.addProperty("count", entry.getValue());
                        tags.add(tag);
                    }
                    json(exchange, tags);
                    return;
                }
                default:
                    throw new Reply(404, "no such resource");
            }
        }
    }

    /**
     * Discoverable channels, most recently updated first.
     */
    private List<State.Board> trending(String category) {
        List<State.Board> boards = discoverable(category);
        boards.sort(Comparator.comparingLong((State.Board b) -> -b.lastUpdate));
        return boards;
    }

    // ---- location sharing ----

    private static JsonObject shareItem(long iid, int appId) {
        JsonObject item = new JsonObject();
        item.addProperty("identity", iid);
        item.addProperty("appId", appId);
        return item;
    }

    private void location(HttpExchange exchange, String path) throws IOException, Reply {
        long me = session(exchange, true, 401);
        Matcher matcher = LOCATION_PATH.matcher(path);
        if (!matcher.matches()) {
            throw new Reply(404, "no such resource");
        }
        long owner = Long.parseLong(matcher.group(1));
        String what = matcher.group(2);
        String method = exchange.getRequestMethod();
        synchronized (state) {
            if (owner != me) {
                // A user's own locations, to a watcher that user has allowed.
                if (what != null || !"GET".equals(method) || !watchers.getOrDefault(owner, new HashMap<>()).containsKey(me)) {
                    throw new Reply(403, "not the token's user nor one of the user's watchers");
                }
                JsonArray shared = new JsonArray();
                for (JsonObject location : locations.getOrDefault(owner, new HashMap<>()).values()) {
                    shared.add(location);
                }
                json(exchange, shared);
                return;
            }
            if (what == null && "GET".equals(method)) {
                JsonArray shared = new JsonArray();
                for (Map.Entry<Long, Map<Long, Integer>> entry : watchers.entrySet()) {
                    if (!entry.getValue().containsKey(me)) continue;
                    for (JsonObject location : locations.getOrDefault(entry.getKey(), new HashMap<>()).values()) {
                        shared.add(location);
                    }
                }
                json(exchange, shared);
            } else if ("watcher".equals(what) && "GET".equals(method)) {
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, Integer> watcher : watchers.getOrDefault(me, new HashMap<>()).entrySet()) {
                    list.add(shareItem(watcher.getKey(), watcher.getValue()));
                }
                json(exchange, list);
            } else if ("watcher".equals(what) && ("PUT".equals(method) || "DELETE".equals(method))) {
                JsonObject body = new JsonParser().parse(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                Map<Long, Integer> mine = watchers.computeIfAbsent(me, k -> new LinkedHashMap<>());
                for (JsonElement element : body.getAsJsonArray("list")) {
                    JsonObject item = element.getAsJsonObject();
                    long iid = item.get("identity").getAsLong();
                    if ("PUT".equals(method)) {
                        if (!state.users.containsKey(iid)) throw new Reply(400, "no user " + iid);
                        mine.put(iid, item.has("appId") ? item.get("appId").getAsInt() : 0);
                    } else {
                        mine.remove(iid);
                    }
                }
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if ("watching".equals(what) && "GET".equals(method)) {
                Map<String, String> query = query(exchange);
                int from = number(query.get("iterationToken"), 0);
                int limit = number(query.get("limit"), 20);
                List<JsonObject> all = new ArrayList<>();
                for (Map.Entry<Long, Map<Long, Integer>> entry : watchers.entrySet()) {
                    Integer app = entry.getValue().get(me);
                    if (app != null) all.add(shareItem(entry.getKey(), app));
                }
                JsonArray list = new JsonArray();
                for (int i = Math.max(0, from); i < all.size() && list.size() < limit; i++) {
                    list.add(all.get(i));
                }
                int next = Math.max(0, from) + list.size();
                JsonObject page = new JsonObject();
                page.addProperty("iterationToken", next < all.size() ? String.valueOf(next) : null);
                page.add("list", list);
                json(exchange, page);
            } else if (what != null && what.matches("[0-9]+") && "PUT".equals(method)) {
                JsonObject body = new JsonParser().parse(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject location = new JsonObject();
                location.addProperty("identity", me);
                location.addProperty("app", Long.parseLong(what));
                location.add("coordination", body.has("coordination") ? body.get("coordination") : body);
                location.addProperty("time", System.currentTimeMillis());
                locations.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(Long.parseLong(what), location);
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Reply(405, "method not allowed");
            }
        }
    }

    /**
     * The watchers that the user allowed, by IID.
     */
    List<Long> watchers(long iid) {
        synchronized (state) {
            return new ArrayList<>(watchers.getOrDefault(iid, new HashMap<>()).keySet());
        }
    }

    /**
     * The latitude and longitude that the user's apps last submitted, or null.
     */
    double[] sharedLocation(long iid) {
        synchronized (state) {
            double[] last = null;
            for (JsonObject location : locations.getOrDefault(iid, new HashMap<>()).values()) {
                JsonObject at = location.getAsJsonObject("coordination");
                last = new double[]{at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble()};
            }
            return last;
        }
    }

    /**
     * Shares a user's location with a watcher, as the user's app would: allows the watcher, then
     * submits the position from app 0.
     */
    void shareLocation(long iid, long watcherIid, double latitude, double longitude) {
        synchronized (state) {
            watchers.computeIfAbsent(iid, k -> new LinkedHashMap<>()).put(watcherIid, 0);
            JsonObject coordination = new JsonObject();
            coordination.addProperty("latitude", latitude);
            coordination.addProperty("longitude", longitude);
            JsonObject location = new JsonObject();
            location.addProperty("identity", iid);
            location.addProperty("app", 0L);
            location.add("coordination", coordination);
            location.addProperty("time", System.currentTimeMillis());
            locations.computeIfAbsent(iid, k -> new LinkedHashMap<>()).put(0L, location);
        }
    }

    // ---- venue search ----

    /**
     * /v2/venues/search?ll=LAT,LNG[&query=TEXT]: the venues of the data file within 5 km of the
     * position whose name holds the query, nearest first.
     */
    private void venues(HttpExchange exchange, String path) throws IOException, Reply {
        Map<String, String> query = query(exchange);
        if (!"/v2/venues/search".equals(path) || query.get("ll") == null) {
            throw new Reply(400, "ll is required");
        }
        String[] ll = query.get("ll").split(",");
        double latitude = Double.parseDouble(ll[0]);
        double longitude = Double.parseDouble(ll[1]);
        String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : StandInData.section("venues").getAsJsonArray()) {
            JsonObject venue = element.getAsJsonObject();
            JsonObject location = venue.getAsJsonObject("location");
            double meters = distance(latitude, longitude, location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
            if (meters <= 5000 && venue.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject copy = venue.deepCopy();
                copy.getAsJsonObject("location").addProperty("distance", Math.round(meters));
                found.add(copy);
            }
        }
        found.sort(Comparator.comparingLong(v -> v.getAsJsonObject("location").get("distance").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject response = new JsonObject();
        response.add("venues", list);
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        json(exchange, reply);
    }

    /**
     * /maps/api/staticmap?size=WxH: a plain map picture of that size, a light ground with the
     * marker as a red dot in its middle (a stand-in for the map renderer).
     */
    private void staticMap(HttpExchange exchange, String path) throws IOException, Reply {
        // The query is read only for its size, so center, zoom and markers are ignored. Any asked
        // position gives the same ground and middle dot, whereas a map renderer draws the area
        // around the asked center.
        String[] size = query(exchange).getOrDefault("size", "").split("x");
        if (!"/maps/api/staticmap".equals(path) || size.length != 2) {
            throw new Reply(400, "size is required");
        }
        int width = Math.max(1, Math.min(1024, number(size[0], 1)));
        int height = Math.max(1, Math.min(1024, number(size[1], 1)));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new java.awt.Color(0xE8E4D8));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(java.awt.Color.RED);
        graphics.fillOval(width / 2 - 6, height / 2 - 6, 12, 12);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /**
     * Meters between two positions on a spherical earth.
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- campaigns ----

    private JsonObject campaign(JsonObject data) {
        String base = url(CAMPAIGN) + "v1/campaigns/" + data.get("id").getAsLong();
        JsonObject campaign = new JsonObject();
        campaign.addProperty("id", data.get("id").getAsLong());
        campaign.addProperty("title", data.get("title").getAsString());
        campaign.addProperty("cover", base + "/cover");
        campaign.addProperty("url", base + "/page");
        return campaign;
    }

    private void campaign(HttpExchange exchange, String path) throws IOException, Reply {
        JsonArray campaigns = StandInData.section("campaigns").getAsJsonArray();
        Matcher matcher = CAMPAIGN_PATH.matcher(path);
        if ("/v1/campaigns/active".equals(path)) {
            session(exchange, true, 401);
            JsonArray active = new JsonArray();
            for (JsonElement element : campaigns) {
                active.add(campaign(element.getAsJsonObject()));
            }
            json(exchange, active);
            return;
        }
        if (!matcher.matches()) {
            throw new Reply(404, "no such resource");
        }
        JsonObject found = null;
        for (JsonElement element : campaigns) {
            if (element.getAsJsonObject().get("id").getAsString().equals(matcher.group(1))) found = element.getAsJsonObject();
        }
        if (found == null) {
            throw new Reply(404, "no campaign " + matcher.group(1));
        }
        if ("/cover".equals(matcher.group(2))) {
            send(exchange, 200, "image/png", placeholder(path, 256));
        } else if ("/page".equals(matcher.group(2))) {
            send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + found.get("title").getAsString()
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            session(exchange, true, 401);
            json(exchange, campaign(found));
        }
    }

    // ---- card payments ----

    private void sep(HttpExchange exchange, String path) throws IOException, Reply {
        if ("/3/Charge/get".equals(path)) {
            JsonObject reply = new JsonObject();
            reply.add("charge_Info_List", StandInData.section("charge_Info_List"));
            json(exchange, reply);
        } else if ("/3/Internet/get".equals(path)) {
            JsonObject reply = new JsonObject();
            reply.add("internet_info_list", StandInData.section("internet_info_list"));
            json(exchange, reply);
        } else if ("/5/request".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            cardRequest(exchange);
        } else {
            throw new Reply(404, "no such resource");
        }
    }

    /**
     * A billing service, read as the card SDK sends it ('wrapped key#data': an AES key wrapped
     * with RSA/PKCS1 by the certificate of this stand-in's key store, and the JSON request in
     * AES/CBC with a zero IV, both Base64) and answered encrypted the same way. A token request
     * (its "ad" names a payment that PaymentAccess issued) opens a transaction of that payment,
     * with its amount and the user's wallet balance and saved cards. A payment request ("ap":
     * code|transaction|card|PIN2|type|CVV2|expiry|reference|kind, type 99 from the wallet) is
     * refused (a result code other than 0, the reason and the request's reference) unless a test
     * approved card payments with {@link StubServer#setCardPaymentsApproved}; approved, it is
     * answered with result code 0, and a wallet payment lowers the user's balance.
     */
    private void cardRequest(HttpExchange exchange) throws IOException, Reply {
        String request = new String(body(exchange), StandardCharsets.UTF_8).trim().replaceAll("^'|'$", "");
        int hash = request.indexOf('#');
        byte[] key;
        JsonObject plain;
        try {
            Cipher unwrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            unwrap.init(Cipher.DECRYPT_MODE, cardKey);
            key = unwrap.doFinal(Base64.getMimeDecoder().decode(request.substring(0, hash)));
            plain = new JsonParser().parse(new String(aes(Cipher.DECRYPT_MODE, key,
                    Base64.getMimeDecoder().decode(request.substring(hash + 1))), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Reply(402, "payment declined: unreadable request");
        }
        synchronized (state) {
            State.Payment payment = state.payments.get(plain.getAsJsonObject("ad").get("r").getAsString());
            String transaction = state.token(8);
            List<String> cards = new ArrayList<>();
            if (payment != null) {
                transactions.put(transaction, payment);
                for (String card : savedCards.getOrDefault(payment.iid, new ArrayList<>())) {
                    cards.add(card.substring(0, 6) + "******" + card.substring(card.length() - 4) + ".n." + (cards.size() + 1));
                }
            } else {
                String[] fields = plain.getAsJsonObject("ap").get("r").getAsString().split("\\|");
                payment = fields.length > 4 ? transactions.get(fields[1]) : null;
                if (!cardPaymentsApproved || payment == null) {
                    sendCard(exchange, key, refusal("5", "payment declined", fields));
                    return;
                }
                if ("99".equals(fields[4])) {
                    long amount = Long.parseLong(cardAmount(payment));
                    Long balance = wallets.get(payment.iid);
                    if (balance == null || balance < amount) {
                        sendCard(exchange, key, refusal("51", "payment declined: wallet balance too low", fields));
                        return;
                    }
                    wallets.put(payment.iid, balance - amount);
                }
                transaction = fields[1];
                transactions.remove(transaction);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("rc", "0");
            reply.addProperty("sm", "0");
            reply.addProperty("ds", "approved");
            JsonObject ard = new JsonObject();
            ard.addProperty("r", "1");
            reply.add("ard", ard);
            JsonObject rd = new JsonObject();
            rd.addProperty("pl", String.join(";", cards));
            rd.addProperty("bl", "");
            rd.addProperty("t", transaction);
            rd.addProperty("vu", url(SEP) + "5/request");
            rd.addProperty("mn", MERCHANT_ID);
            rd.addProperty("ta", "");
            rd.addProperty("tb", "");
            rd.addProperty("amn", cardAmount(payment));
            rd.addProperty("ttl", "");
            rd.addProperty("rn", state.token(6));
            rd.addProperty("wb", wallets.containsKey(payment.iid) ? String.valueOf(wallets.get(payment.iid)) : "");
            rd.addProperty("ldc", false);
            rd.addProperty("urn", state.token(6));
            rd.addProperty("mrn", state.token(6));
            reply.add("rd", rd);
            sendCard(exchange, key, reply);
        }
    }

    /**
     * A payment request's refusal: its result code and reason, no trace number, and the
     * reference the request carries.
     */
    private static JsonObject refusal(String code, String reason, String[] fields) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rc", code);
        reply.addProperty("sm", "0");
        reply.addProperty("ds", reason);
        JsonObject rd = new JsonObject();
        rd.addProperty("urn", "");
        rd.addProperty("mrn", fields.length > 7 ? fields[7] : "");
        reply.add("rd", rd);
        return reply;
    }

    private static void sendCard(HttpExchange exchange, byte[] key, JsonObject reply) throws IOException, Reply {
        try {
            send(exchange, 200, "text/plain", Base64.getEncoder().encode(
                    aes(Cipher.ENCRYPT_MODE, key, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new Reply(500, "cannot encrypt the reply");
        }
    }

    /**
     * Sets the user's wallet balance in rials and saved card numbers, as the payment service's
     * token reply gives them.
     */
    void setCardAccount(long iid, long walletRial, List<String> cardNumbers) {
        synchronized (state) {
            wallets.put(iid, walletRial);
            savedCards.put(iid, new ArrayList<>(cardNumbers));
        }
    }

    Long wallet(long iid) {
        synchronized (state) {
            return wallets.get(iid);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /**
     * The amount of a payment: its amount parameter, a bill's amount (its payment id holds it in
     * thousands of rials before the last five digits), else the price of its package in the data
     * file.
     */
    private static String cardAmount(State.Payment payment) {
        if (payment.params.containsKey("amount")) return payment.params.get("amount");
        String bill = payment.params.get("payment_id");
        if (bill != null) return String.valueOf(Long.parseLong("0" + bill.substring(0, Math.max(0, bill.length() - 5))) * 1000);
        String operator = payment.params.get("operator_id");
        String item = payment.params.get("package_id");
        for (String list : new String[]{"charge_Info_List", "internet_info_list"}) {
            for (JsonElement group : StandInData.section(list).getAsJsonArray()) {
                JsonObject owner = group.getAsJsonObject();
                JsonElement id = owner.has("operator_id") ? owner.get("operator_id") : owner.get("provider_id");
                if (operator != null && !operator.equals(id.getAsString())) continue;
                for (Map.Entry<String, JsonElement> packages : owner.entrySet()) {
                    if (!packages.getValue().isJsonArray()) continue;
                    for (JsonElement entry : packages.getValue().getAsJsonArray()) {
                        if (entry.getAsJsonObject().get("id").getAsString().equals(item)) {
                            return entry.getAsJsonObject().get("amount").getAsString();
                        }
                    }
                }
            }
        }
        return "0";
    }
}
