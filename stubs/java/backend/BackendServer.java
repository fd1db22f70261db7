package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content server that the setting baseUrl_Server names (start, configuration,
 * authenticate with the menu, strata pages, paged lists, details, seasons, search, images). It
 * listens on 127.0.0.1:8765 and builds every answer from stubs/catalog.json and the PNG files in
 * stubs/images, paths relative to the working directory (the project root).
 */
public final class BackendServer {

    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** Items a row shows before its first "load more", and a recommendations page when no get is sent. */
    private static final int PAGE = 10;

    /** One route: the path segments (the first names the route) and the query parameters. */
    private interface Route {
        Object answer(String[] path, Map<String, String> query) throws JSONException, IOException;
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static HttpServer server;
    /** Listens on the fixed port in front of the server. */
    private static ServerSocket front;
    private static JSONObject catalog;
    private static final Map<String, JSONObject> programs = new HashMap<>();
    private static final Map<String, JSONObject> rows = new HashMap<>();
    /** The profiles of each account, by its pass token, with their changes while the server runs. */
    private static final Map<String, JSONArray> profiles = new HashMap<>();
    /** The playlist of each profile, by its profile token: its programs' ids in the order they were added. */
    private static final Map<String, List<String>> playlists = new HashMap<>();
    /**
     * The viewings of each profile, by its profile token: the last timecode sent for each program or episode (a
     * percentage; 0 once watched to its end), the latest last.
     */
    private static final Map<String, Map<String, Double>> viewings = new HashMap<>();
    /** The opinions of each profile, by its profile token: the rating of each program rated, the latest last. */
    private static final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    /** The rating that each opinion list gives, as the vitrine's userRating tells it (-2 while not rated). */
    private static final Map<String, Integer> OPINIONS = Map.of("likes", 1, "dislikes", -1, "neutrals", 0);
    private static int profilesCreated;

    static {
        routes.put("start", (path, query) -> catalog.getJSONArray("start"));
        routes.put("configuration", (path, query) -> catalog.getJSONObject("configuration"));
        routes.put("indirection", (path, query) -> catalog.getJSONObject("indirection"));
        routes.put("authenticate", (path, query) -> authenticate(path[1], query));
        routes.put("cms", (path, query) -> {
            switch (path[1]) {
                case "page":
                    return List.of("playlist", "watches", "likes", "dislikes").contains(path[2]) ? listPage(path[2]) : page(path[2]);
                case "list":
                    return list(path[2], query);
                case "collection":
                    return collection(path[2], query);
                case "detail":
                case "detailPage":
                case "detailShow":
                    return detail(path[2]);
                case "season":
                    return season(path[2], Integer.parseInt(path[3]), query);
                default:
                    return null;
            }
        });
        // spideo/<profile token>/get/recommendation/<token>: the catalog's recommended programs
        routes.put("spideo", (path, query) -> "search".equals(path[1]) ? search(path[3], query) : "suggest".equals(path[1]) ? suggest(path[2], query)
                : path.length > 3 && "recommendation".equals(path[3]) ? slice(catalog.getJSONArray("recommendations"), "34", 0, get(query, PAGE), null) : watched(path, query));
        routes.put("vitrine", (path, query) -> vitrine(path[1], path[2]));
        routes.put("images", (path, query) -> image(path[path.length - 1]));
        routes.put("thumbor", (path, query) -> image(path[path.length - 1]));
        routes.put("pass", (path, query) -> pass(path, query));
        routes.put("medias", (path, query) -> medias(path[path.length - 1]));
        routes.put("streams", (path, query) -> path.length == 3 || "film.ism".equals(path[2]) ? stream(path[1], path[path.length - 1]) : null);
        routes.put("drm", (path, query) -> new JSONObject().put("error", new JSONObject().put("code", "403").put("message", "Licence refusée")));
        routes.put("ping", (path, query) -> new JSONObject().put("RestCallResult", new JSONObject().put("Status", "0").put("Output", new JSONObject().put("Count", "1"))));
        routes.put("profile", (path, query) -> profile(path[1], query));
        routes.put("video", (path, query) -> streamManifest(path[1]));
        // the offer's terms, at the URL the configuration's cga_dialog_message gives
        routes.put("cga", (path, query) -> "<html><body><h1>Conditions g&eacute;n&eacute;rales d'abonnement</h1><p>L'abonnement mensuel est sans"
                + " engagement : il se renouvelle chaque mois et se r&eacute;silie &agrave; tout moment depuis le magasin d'applications.</p></body></html>");
    }

    private BackendServer() {
    }

    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "catalog.json")), StandardCharsets.UTF_8));
        JSONArray list = catalog.getJSONArray("programs");
        for (int i = 0; i < list.length(); i++) {
            programs.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        JSONObject pages = catalog.getJSONObject("pages");
        for (Iterator<String> pageIds = pages.keys(); pageIds.hasNext(); ) {
            JSONArray pageRows = pages.getJSONObject(pageIds.next()).getJSONArray("rows");
            for (int i = 0; i < pageRows.length(); i++) {
                rows.put(pageRows.getJSONObject(i).getString("id"), pageRows.getJSONObject(i));
            }
        }
        // A collection is also served as a plain grid list (cms/list/<id>).
        JSONObject collections = catalog.getJSONObject("collections");
        for (Iterator<String> ids = collections.keys(); ids.hasNext(); ) {
            String id = ids.next();
            rows.put(id, collections.getJSONObject(id));
        }
        profiles.put(catalog.getJSONObject("account").getString("passToken"), new JSONArray(catalog.getJSONArray("profiles").toString()));
        playlists.clear();
        watches.clear();
        viewings.clear();
        ratings.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService threads = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(threads);
        server.createContext("/", BackendServer::handle);
        server.start();
        // The fixed port hands each connection on to the server; a TLS handshake (the program sends its pings over
        // https) is closed at once, as this server speaks only HTTP, instead of waiting for the client's timeout.
        final ServerSocket accepting = new ServerSocket();
        accepting.setReuseAddress(true);
        accepting.bind(new InetSocketAddress("127.0.0.1", PORT));
        front = accepting;
        final int port = server.getAddress().getPort();
        threads.execute(() -> {
            try {
                while (true) {
                    Socket client = accepting.accept();
                    threads.execute(() -> relay(client, port, threads));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
    }

    private static void relay(Socket client, int port, ExecutorService threads) {
        try {
            int first = client.getInputStream().read();
            // 22: the first byte of a TLS handshake record
            if (first == 22 || first == -1) {
                client.close();
                return;
            }
            Socket backend = new Socket("127.0.0.1", port);
            // each piece goes on as it comes, as it would straight from the server
            client.setTcpNoDelay(true);
            backend.setTcpNoDelay(true);
            // a guest's URLs keep the program's placeholders ("[uuid]"), and the recommendations' path begins with "//",
            // which a web server takes and this server's URI parser refuses: the request line goes on with its brackets
            // escaped and its path's repeated slashes as one, one request a connection (each answer closes it)
            StringBuilder line = new StringBuilder().append((char) first);
            for (int next = first; next != '\n' && (next = client.getInputStream().read()) != -1; ) {
                line.append((char) next);
            }
            String request = line.toString().replace("[", "%5B").replace("]", "%5D");
            int path = request.indexOf(' ') + 1;
            int end = path;
            while (end < request.length() && " ?".indexOf(request.charAt(end)) < 0) {
                end++;
            }
            request = request.substring(0, path) + request.substring(path, end).replaceAll("/{2,}", "/") + request.substring(end);
            backend.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            threads.execute(() -> pump(backend, client));
            pump(client, backend);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies what one side sends to the other until either side closes, then closes both. */
    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try (Socket in = from; Socket out = to) {
            for (int n; (n = in.getInputStream().read(buffer)) != -1; ) {
                out.getOutputStream().write(buffer, 0, n);
            }
        } catch (IOException e) {
            // the other direction closed both
        }
    }

    /** Lets a test change what the catalog holds (a route's answer) until the server stops. */
    public static synchronized void put(String key, Object value) throws JSONException {
        catalog.put(key, value);
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException ignored) {
            }
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (Boolean.getBoolean("log")) {
            System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        // baseUrl ends in "/" and some callers add one more ("//spideo/...", which the URI takes for
        // a host): the path is read from the request's own text
        String[] path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/").substring(1).split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            // A parameter sent twice keeps its last value: callers append from/get to URLs that
            // may already hold them.
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            // Form bodies (the sign-in SDK posts its parameters) are read like query parameters;
            // a JSON body (the SDK's profile calls) is kept whole as "json".
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.startsWith("{")) {
                query.put("json", body);
            }
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Object answer = null;
        try {
            Route route = routes.get(path[0]);
            if (route != null) {
                answer = route.answer(path, query);
            }
        } catch (JSONException | IOException | RuntimeException e) {
            answer = null;
        }
        byte[] body;
        String type = "application/json";
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "image/png";
        } else {
            type = answer instanceof String && ((String) answer).startsWith("<html>") ? "text/html" : type;
            body = answer == null ? "{}".getBytes(StandardCharsets.US_ASCII) : ascii(answer.toString().replace("{base}", BASE));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** JSON with every non-ASCII character escaped, so any reader's charset decodes it alike. */
    private static byte[] ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] image(String name) {
        try {
            Path file = Paths.get("stubs", "images", name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ----- start: token, subscriber state and the menu (drawer items, their tabs) -----

    /**
     * The sign-in SDK's servers: version, login (email and password of the catalog's one account),
     * createToken (its passId), checkExistingAccount, and the web views' pages under mobile/, which
     * give the page's answer (pass:// links and the account's JSON) in a small HTML page.
     */
    private static Object pass(String[] path, Map<String, String> query) throws JSONException {
        JSONObject account = catalog.getJSONObject("account");
        switch (path[1]) {
            case "version":
                return new JSONObject().put("info", new JSONObject().put("env", "PROD").put("serverVersion", "1.0").put("version", "1.0"));
            case "login":
                boolean known = account.getString("email").equals(query.get("email"))
                        && account.getString("password").equals(query.get("password"));
                return known ? passAccount(account) : passError(1, "Identifiant ou mot de passe incorrect");
            case "createToken":
                return account.getString("passId").equals(query.get("passId")) ? passAccount(account) : passError(13, "Identité inconnue");
            case "checkExistingAccount":
                return new JSONObject().put("response", new JSONObject().put("errorCode", 0)
                        .put("existingAccount", account.getString("email").equals(query.get("email"))));
            case "mobile":
                return passPage(path[2], query, account);
            default:
                return null;
        }
    }

    /**
     * A web view's page: without a form (GET) the form, whose script posts it through the SDK's
     * JavaScript interface ("Android"); with one, the answer: authentication hands the account's
     * JSON to the interface and leads to pass://authenticationOk, or to the SDK's alert on a wrong
     * password; every other page leads to its pass:// success link.
     */
    private static String passPage(String page, Map<String, String> query, JSONObject account) throws JSONException {
        String script;
        if (!query.containsKey("email")) {
            script = "function send(){Android.post(location.href,'email='+encodeURIComponent(document.getElementById('sso-email').value)"
                    + "+'&password='+encodeURIComponent(document.getElementById('sso-password').value));}";
            return "<html><body><input id=\"sso-email\"/><input id=\"sso-password\" type=\"password\"/>"
                    + "<button onclick=\"send()\">OK</button><script>" + script + "</script></body></html>";
        }
        if ("authentication".equals(page)) {
            script = account.getString("email").equals(query.get("email")) && account.getString("password").equals(query.get("password"))
                    ? "Android.authenticate('" + passAccount(account) + "');location.href='pass://authenticationOk';"
                    : "location.href='pass://alert/Erreur/Identifiant ou mot de passe incorrect/b/OK:none';";
        } else {
            String[][] links = {{"registration", "registrationOk"}, {"passwordReinitialisation", "lostPasswordOk"},
                    {"passwordChange", "passwordChangeOk"}, {"changeEmail", "changeEmailOk"}, {"smsActivation", "getRightsOk"},
                    {"subscriberAccessControl", "subscriberAccessControlOk"}, {"sendActivation", "sendActivationOk"}};
            script = "location.href='pass://closeWebView';";
            for (String[] link : links) {
                if (link[0].equals(page)) {
                    script = "location.href='pass://" + link[1] + "';";
                }
            }
        }
        return "<html><body><script>" + script + "</script></body></html>";
    }

    private static JSONObject passAccount(JSONObject account) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("errorCode", 0).put("errorMessage", "")
                .put("passId", account.getString("passId")).put("passToken", account.getString("passToken"))
                .put("userData", account.getJSONObject("userData")));
    }

    private static JSONObject passError(int code, String message) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("errorCode", code).put("errorMessage", message));
    }

    /**
     * The SDK's profile calls: the version, the avatars, and the profiles of the account whose
     * pass token the JSON body carries (list, details, create, update, delete of the one whose
     * profileToken it names), in the SDK's form: errorCode "PR0" on success, and the profile, the
     * list or the avatars under "response".
     */
    private static synchronized Object profile(String call, Map<String, String> query) throws JSONException {
        if ("profileVersion".equals(call)) {
            return new JSONObject().put("info", new JSONObject().put("env", "PROD").put("serverVersion", "1.0").put("version", "1.0"));
        }
        JSONObject request = new JSONObject(query.containsKey("json") ? query.get("json") : "{}");
        JSONArray list = profiles.get(request.optString("passToken"));
        if (list == null) {
            return profileAnswer("PR1", "Utilisateur non authentifié", null);
        }
        JSONObject data = request.optJSONObject("data");
        switch (call) {
            case "getListProfile":
                return profileAnswer("PR0", "", list);
            case "getListAvatar":
                return profileAnswer("PR0", "", catalog.getJSONObject("avatars"));
            case "createProfile":
                String id = "P" + (100 + ++profilesCreated);
                JSONObject created = new JSONObject(data.toString()).put("profileId", id).put("profileToken", "PROFILE-" + id);
                list.put(created);
                return profileAnswer("PR0", "", created);
            default:
                break;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject profile = list.getJSONObject(i);
            if (!profile.getString("profileToken").equals(request.optString("profileToken"))) {
                continue;
            }
            switch (call) {
                case "getDetailsProfile":
                    return profileAnswer("PR0", "", profile);
                case "updateProfile":
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        profile.put(key, data.get(key));
                    }
                    return profileAnswer("PR0", "", null);
                case "deleteProfile":
                    list.remove(i);
                    return profileAnswer("PR0", "", null);
                default:
                    return null;
            }
        }
        return profileAnswer("PR2", "Profil inconnu", null);
    }

    private static JSONObject profileAnswer(String code, String message, Object response) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorMessage", message).putOpt("response", response);
    }

    /** The menu; the TV (device Android_Tab, as a tablet) gets only the entries that open a page. */
    private static JSONObject authenticate(String device, Map<String, String> query) throws JSONException {
        JSONArray tree = new JSONArray();
        JSONArray menu = catalog.getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            JSONObject entry = menu.getJSONObject(i);
            // the account entry is the signed-in user's, as the sign-in entry below is a guest's
            if (entry.optBoolean("signedIn") && !"1".equals(query.get("isAuthenticated"))) {
                continue;
            }
            JSONArray tabs = entry.getJSONArray("tabs");
            // An entry whose first tab is written out (Mes vidéos, the account) opens it, offline too if it says so; the TV shows pages only.
            boolean written = tabs.get(0) instanceof JSONObject;
            if (written && "Android_Tab".equals(device)) {
                continue;
            }
            JSONObject item = (written ? new JSONObject(tabs.get(0).toString()).put("displayName", entry.getString("name"))
                    : link(entry.getString("name"), tabs.getString(0)))
                    .put("picto", entry.getString("picto"))
                    .put("startPage", entry.optBoolean("startPage"))
                    .put("availableOffline", entry.optBoolean("availableOffline"));
            if (tabs.length() > 1 || written) {
                JSONArray children = new JSONArray();
                for (int t = 0; t < tabs.length(); t++) {
                    // A tab written out in the catalog (a grid, a web page) is sent as it is.
                    JSONObject child = tabs.get(t) instanceof JSONObject ? tabs.getJSONObject(t)
                            : link(catalog.getJSONObject("pages").getJSONObject(tabs.getString(t)).getString("name"), tabs.getString(t));
                    // the start entry's first tab is the start page, where back leaves the program
                    children.put(t == 0 && entry.optBoolean("startPage") ? new JSONObject(child.toString()).put("startPage", true) : child);
                }
                item.put("children", children);
            }
            tree.put(item);
        }
        // a guest's sign-in entry (the phone's drawer leaves it out, the TV's headers show it)
        if (!"1".equals(query.get("isAuthenticated"))) {
            tree.put(new JSONObject().put("displayName", "Se connecter").put("picto", "login")
                    .put("onClick", new JSONObject().put("displayTemplate", "authentication").put("displayName", "Se connecter")));
        }
        return new JSONObject()
                .put("token", "guest")
                .put("userStatus", new JSONObject().put("isSubscriber", false))
                .put("arborescence", tree);
    }

    private static JSONObject link(String name, String pageId) throws JSONException {
        return new JSONObject().put("displayName", name).put("onClick", new JSONObject()
                .put("displayTemplate", "strataList")
                .put("displayName", name)
                .put("URLPage", BASE + "cms/page/" + pageId));
    }

    // ----- pages of strata and paged lists -----

    private static JSONObject page(String pageId) throws JSONException {
        JSONObject page = catalog.getJSONObject("pages").getJSONObject(pageId);
        JSONArray strates = new JSONArray();
        JSONArray carousel = new JSONArray();
        JSONArray ids = page.getJSONArray("carousel");
        for (int i = 0; i < ids.length(); i++) {
            carousel.put(content(ids.getString(i), "169"));
        }
        strates.put(new JSONObject().put("type", "carrousel").put("title", page.getString("name")).put("contents", carousel));
        JSONArray pageRows = page.getJSONArray("rows");
        for (int i = 0; i < pageRows.length(); i++) {
            JSONObject row = pageRows.getJSONObject(i);
            JSONObject first = slice(row.getJSONArray("items"), row.getString("format"), 0, PAGE, BASE + "cms/list/" + row.getString("id") + "?get=" + PAGE);
            strates.put(new JSONObject()
                    .put("type", "contentRow")
                    .put("title", row.getString("title"))
                    .put("templateParameters", new JSONObject().put("image", row.getString("format")))
                    .put("contents", first.get("contents"))
                    .put("paging", first.get("paging")));
        }
        return new JSONObject().put("currentPage", current(page.getString("name"), "strataList")).put("strates", strates)
                .put("navbar", new JSONObject().put("onClick", new JSONObject().put("URLPage", BASE + "spideo/suggest/[uuid]")));
    }

    /**
     * A grid list: its items at the top level (the phone's grid), and again as the page's one strate (the TV's
     * grid and home read them so); without a get (the TV sends none) every item comes at once.
     */
    private static JSONObject list(String rowId, Map<String, String> query) throws JSONException {
        JSONObject row = rows.get(rowId);
        JSONObject answer = slice(row.getJSONArray("items"), row.getString("format"), from(query), get(query, row.getJSONArray("items").length()),
                BASE + "cms/list/" + rowId + "?get=" + PAGE);
        JSONObject strate = new JSONObject().put("type", "contentGrid").put("title", row.getString("title"))
                .put("templateParameters", new JSONObject().put("image", row.getString("format")))
                .put("contents", answer.get("contents")).put("paging", answer.get("paging"));
        return answer.put("currentPage", current(row.getString("title"), "contentGrid")).put("strates", new JSONArray().put(strate));
    }

    /**
     * A page of "Mes vidéos" (playlist, watches, likes, dislikes): one grid, whose items the program asks with the
     * profile's token in place of [uuid].
     */
    private static JSONObject listPage(String list) throws JSONException {
        JSONObject grid = new JSONObject().put("type", "contentGrid").put("templateParameters", new JSONObject().put("image", "34"))
                .put("paging", new JSONObject().put("URLPage", BASE + "spideo/[uuid]/get/" + list));
        return new JSONObject().put("currentPage", current(list, "strataList")).put("strates", new JSONArray().put(grid));
    }

    /**
     * A collection page: its informations (title, header image), its items from..from+get and their
     * paging. An empty collection answers the catalogue error "CAT-2" (nothing to show).
     */
    private static JSONObject collection(String id, Map<String, String> query) throws JSONException {
        JSONObject collection = catalog.getJSONObject("collections").getJSONObject(id);
        String title = collection.getString("title");
        if (collection.getJSONArray("items").length() == 0) {
            return new JSONObject().put("currentPage", current(title, "error"))
                    .put("title", title).put("text", "Cette collection est vide.").put("code", "CAT-2");
        }
        JSONObject page = slice(collection.getJSONArray("items"), collection.getString("format"), from(query),
                get(query, collection.getJSONArray("items").length()), BASE + "cms/collection/" + id);
        JSONObject informations = new JSONObject().put("contentID", id).put("title", title)
                .put("URLImage", BASE + "images/" + collection.getString("img") + "_l.png")
                .put("URLImageCollection", BASE + "images/" + collection.getString("img") + "_l.png");
        return new JSONObject().put("currentPage", current(title, "collection"))
                .put("detail", new JSONObject().put("informations", informations).put("contents", page.get("contents")))
                .put("paging", page.get("paging"));
    }

    /** The items from..from+get of ids, with the paging that leads to the next ones. */
    private static JSONObject slice(JSONArray ids, String format, int from, int get, String url) throws JSONException {
        JSONArray contents = new JSONArray();
        int end = Math.min(ids.length(), from + get);
        for (int i = from; i < end; i++) {
            contents.put(ids.get(i) instanceof JSONObject ? ids.get(i) : content(ids.getString(i), format));
        }
        return new JSONObject().put("contents", contents).put("paging", new JSONObject()
                .put("URLPage", url)
                .put("indexEnd", Math.max(end, from))
                .put("nbContents", contents.length())
                .put("totalAvailableContents", ids.length())
                .put("hasNextPage", end < ids.length()));
    }

    private static int from(Map<String, String> query) {
        return query.containsKey("from") ? Integer.parseInt(query.get("from")) : 0;
    }

    private static int get(Map<String, String> query, int standard) {
        return query.containsKey("get") ? Integer.parseInt(query.get("get")) : standard;
    }

    private static JSONObject current(String name, String template) throws JSONException {
        return new JSONObject().put("displayName", name).put("displayTemplate", template);
    }

    /** A program as an item of a row: format "169" shows its landscape image, "34" its portrait. */
    private static JSONObject content(String id, String format) throws JSONException {
        JSONObject program = programs.get(id);
        boolean show = program.has("seasons");
        return new JSONObject()
                .put("contentID", id)
                .put("mvsContentID", id)
                .put("title", program.getString("title"))
                .put("URLImage", imageUrl(program, format))
                .put("URLImageLandscape", imageUrl(program, "169"))
                .put("URLImagePortrait", imageUrl(program, "34"))
                .put("onClick", new JSONObject()
                        .put("displayTemplate", show ? "detailShow" : "detailPage")
                        .put("displayName", program.getString("title"))
                        .put("URLPage", BASE + "cms/detail/" + id));
    }

    /** The images are placeholders with no title drawn on them; their URLs say so, as the TV cards read. */
    private static String imageUrl(JSONObject program, String format) throws JSONException {
        return BASE + "images/placeholder/" + program.getString("img") + ("34".equals(format) ? "_p.png" : "_l.png");
    }

    // ----- details, seasons and episodes -----

    private static JSONObject informations(JSONObject program) throws JSONException {
        return new JSONObject()
                .put("contentID", program.getString("id"))
                .put("mvsContentID", program.getString("id"))
                .put("title", program.getString("title"))
                .put("editorialTitle", program.getString("genre") + " - " + program.getInt("year"))
                .put("summary", program.getString("summary"))
                .put("CSA", program.getInt("csa"))
                .put("HD", true)
                .put("audioLanguage", "VF")
                .put("URLImage", imageUrl(program, "169"))
                .put("URLImage169", imageUrl(program, "169"))
                .put("URLImage34", imageUrl(program, "34"))
                .put("URLMedias", BASE + "medias/" + program.getString("id"))
                .put("isInOfferForD2G", program.has("videoURLs"))
                .put("availableInD2GOnDevice", program.has("videoURLs"))
                .put("reviews", program.optJSONArray("reviews"));
    }

    /** A fragmented stream's manifest (video/<id>.ism/Manifest): one video and one audio quality, two chunks, protected
     * (its header names a made-up key id; no licence is served anywhere). */
    private static String streamManifest(String name) {
        return name.endsWith(".ism") ? "<SmoothStreamingMedia MajorVersion=\"2\" TimeScale=\"10000000\" Duration=\"40000000\">"
                + "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">"
                + "PABXAFIATQBIAEUAQQBEAEUAUgA+ADwARABBAFQAQQA+ADwASwBJAEQAPgBBAFEASQBEAEIAQQBVAEcAQgB3AGcASgBDAGcAcwBNAEQAUQA0AFAARQBBAD0APQA8AC8ASwBJAEQAPgA8AC8ARABBAFQAQQA+ADwALwBXAFIATQBIAEUAQQBEAEUAUgA+AA==</ProtectionHeader></Protection>"
                + "<StreamIndex Type=\"video\" Name=\"video\" Chunks=\"2\"><QualityLevel Index=\"0\" Bitrate=\"400000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>"
                + "<c d=\"20000000\"/><c d=\"20000000\"/></StreamIndex>"
                + "<StreamIndex Type=\"audio\" Name=\"audio\" Chunks=\"2\"><QualityLevel Index=\"0\" Bitrate=\"64000\" FourCC=\"AACL\"/>"
                + "<c d=\"20000000\"/><c d=\"20000000\"/></StreamIndex></SmoothStreamingMedia>" : null;
    }

    private static JSONObject detail(String id) throws JSONException {
        JSONObject program = programs.get(id);
        JSONObject detail = new JSONObject().put("informations", informations(program));
        if (program.has("seasons")) {
            detail.put("seasons", seasons(program));
        }
        return new JSONObject()
                .put("currentPage", current(program.getString("title"), program.has("seasons") ? "detailShow" : "detailPage")
                        .put("URLVitrine", BASE + "vitrine/" + id + "/[uuid]"))
                .put("detail", detail);
    }

    /**
     * The viewer's side of a detail page (asked at URLVitrine with the profile's token, or "[no_reco]" without one, and
     * by the player at get/contents): whether it is in the profile's playlist, its rating, how far a film was watched
     * or which episodes of a series were and the next one to play, the program's genre as its theme, and for a
     * profile its personal row, the programs recommended to it (with which the TV detail shows its playlist and opinion).
     */
    private static synchronized JSONObject vitrine(String id, String profile) throws JSONException {
        JSONObject program = programs.get(id);
        // the detail reads a theme's name as display, the suggestions (a theme as a content) as title
        JSONObject theme = new JSONObject().put("display", program.getString("genre")).put("title", program.getString("genre"))
                .put("onClick", new JSONObject().put("displayName", program.getString("genre"))
                        .put("URLPage", BASE + "spideo/theme/" + program.getString("genre")));
        JSONObject informations = new JSONObject().put("isInPlaylist", playlists.getOrDefault(profile, List.of()).contains(id))
                .put("userRating", ratings.getOrDefault(profile, Map.of()).getOrDefault(id, -2)).put("themes", new JSONArray().put(theme));
        JSONObject perso = new JSONObject().put("informations", informations);
        Map<String, Double> seen = viewings.getOrDefault(profile, Map.of());
        JSONArray episodes = new JSONArray();
        if (program.has("seasons")) {
            // a series has no position of its own: the player then looks for the episode's; its next episode is the
            // first until one is watched
            String last = id + "-1-1";
            for (Map.Entry<String, Double> viewing : seen.entrySet()) {
                if (viewing.getKey().startsWith(id + "-")) {
                    episodes.put(new JSONObject().put("contentID", viewing.getKey()).put("playbackPosition", viewing.getValue()));
                    last = viewing.getKey();
                }
            }
            // then the episode watched last, or once watched to its end the one after it, when there is one
            int season = Integer.parseInt(last.split("-")[1]);
            int episode = Integer.parseInt(last.split("-")[2]);
            JSONArray seasons = program.getJSONArray("seasons");
            if (seen.getOrDefault(last, 1.0) == 0 && episode < seasons.getInt(season - 1)) {
                episode++;
            } else if (seen.getOrDefault(last, 1.0) == 0 && season < seasons.length()) {
                season++;
                episode = 1;
            }
            perso.put("nextEpisode", new JSONObject().put("seasonNumber", season).put("episodeNumber", episode));
        } else {
            informations.put("playbackPosition", seen.getOrDefault(id, 0.0));
        }
        JSONArray strates = new JSONArray();
        if (profile != null && !profile.contains("no_reco")) {
            strates.put(new JSONObject().put("type", "contentRow").put("title", "Vous aimerez aussi").put("templateParameters", new JSONObject().put("image", "34"))
                    .put("contents", slice(catalog.getJSONArray("recommendations"), "34", 0, PAGE, null).get("contents")));
        }
        return new JSONObject().put("currentPage", current(program.getString("title"), "vitrine"))
                .put("detailPerso", perso.put("episodes", episodes)).put("strates", strates);
    }

    private static JSONArray seasons(JSONObject program) throws JSONException {
        JSONArray seasons = new JSONArray();
        for (int n = 1; n <= program.getJSONArray("seasons").length(); n++) {
            seasons.put(new JSONObject()
                    .put("contentID", program.getString("id") + "-" + n)
                    .put("title", "Saison " + n)
                    .put("seasonNumber", n)
                    .put("URLImage", imageUrl(program, "169"))
                    .put("onClick", new JSONObject()
                            .put("displayTemplate", "detailSeason")
                            .put("displayName", "Saison " + n)
                            .put("URLPage", BASE + "cms/season/" + program.getString("id") + "/" + n)));
        }
        return seasons;
    }

    private static JSONObject season(String id, int number, Map<String, String> query) throws JSONException {
        JSONObject program = programs.get(id);
        JSONArray episodes = new JSONArray();
        for (int e = 1; e <= program.getJSONArray("seasons").getInt(number - 1); e++) {
            String episodeId = id + "-" + number + "-" + e;
            episodes.put(new JSONObject()
                    .put("contentID", episodeId)
                    .put("mvsContentID", episodeId)
                    .put("title", "Épisode " + e)
                    .put("episodeName", "Épisode " + e)
                    .put("episodeNumber", e)
                    .put("seasonNumber", number)
                    .put("summary", program.getString("title") + ", saison " + number + ", épisode " + e + ".")
                    .put("URLImage", imageUrl(program, "169"))
                    .put("onClick", new JSONObject()
                            .put("displayTemplate", "detailEpisode")
                            .put("URLMedias", BASE + "medias/" + episodeId)));
        }
        String url = BASE + "cms/season/" + id + "/" + number;
        JSONObject page = slice(episodes, null, from(query), get(query, episodes.length()), url);
        JSONObject detail = new JSONObject()
                .put("informations", informations(program).put("seasonNumber", number))
                .put("seasons", seasons(program))
                .put("episodes", page.get("contents"))
                .put("paging", page.get("paging"))
                .put("parentShow", new JSONObject().put("informations", informations(program)).put("allSeasons", seasons(program)));
        return new JSONObject()
                .put("currentPage", current(program.getString("title") + " - Saison " + number, "detailSeason")
                        .put("URLVitrine", BASE + "vitrine/" + id + "/[uuid]"))
                .put("detail", detail);
    }

    // ----- playback: stream URLs, streams, subtitles, progress -----

    /** The progress and watched reports the player sent since the server started (route, mvsId and timecode), oldest first. */
    public static final List<String> watches = new CopyOnWriteArrayList<>();

    /**
     * spideo/<profile token>/<add|remove|get>/<list>/...: the reports, recorded; the profile's playlist, viewings and
     * opinions kept, a program added or removed, its vitrine (get/contents) or a list's page (from..from+get) given.
     * The answer to an add or a remove tells whether the program is in the playlist.
     */
    private static synchronized Object watched(String[] path, Map<String, String> query) throws JSONException {
        List<String> playlist = playlists.computeIfAbsent(path[1], profile -> new ArrayList<>());
        Map<String, Double> seen = viewings.computeIfAbsent(path[1], profile -> new LinkedHashMap<>());
        Map<String, Integer> rated = ratings.computeIfAbsent(path[1], profile -> new LinkedHashMap<>());
        String id = query.get("mvsId");
        String list = path.length > 3 ? path[3] : "";
        boolean add = "add".equals(path[2]);
        if ("get".equals(path[2])) {
            if ("contents".equals(list)) {
                return vitrine(id, path[1]);
            }
            JSONArray ids = listed(list, playlist, seen, rated);
            return ids == null ? null : slice(ids, "34", from(query), get(query, ids.length()), BASE + "spideo/[uuid]/get/" + list)
                    .put("currentPage", current(list, "contentGrid"));
        }
        // leaving the suggestions asks to forget the ones queued for the profile: none are queued here
        if ("delete".equals(path[2])) {
            return new JSONObject();
        }
        // a report on no program of the catalog (the player may send "null") is refused
        if (id == null || !programs.containsKey(id.split("-")[0])) {
            return null;
        }
        switch (list) {
            case "playlist":
                playlist.remove(id);
                if (add) {
                    playlist.add(id);
                }
                break;
            case "watchings":
            case "watches":
                // a program taken off the watched goes with its episodes
                seen.keySet().removeIf(key -> key.equals(id) || !add && key.startsWith(id + "-"));
                if (add) {
                    seen.put(id, "watches".equals(list) ? 0 : Double.parseDouble(query.get("timecode")));
                }
                break;
            case "likes":
            case "dislikes":
            case "neutrals":
                if (add || OPINIONS.get(list).equals(rated.get(id))) {
                    rated.remove(id);
                }
                if (add) {
                    rated.put(id, OPINIONS.get(list));
                }
                break;
            default:
                break;
        }
        if (path.length > 3 && add) {
            watches.add(path[3] + " " + id + (query.containsKey("timecode") ? " " + query.get("timecode") : ""));
        }
        return path.length > 3 && (add || "remove".equals(path[2])) ? new JSONObject().put("inPlaylist", playlist.contains(id)) : null;
    }

    /** A list of "Mes vidéos": the playlist in the order added; the programs watched, and those liked or disliked, latest first. */
    private static JSONArray listed(String list, List<String> playlist, Map<String, Double> seen, Map<String, Integer> rated) {
        if ("playlist".equals(list)) {
            return new JSONArray(playlist);
        }
        List<String> ids = new ArrayList<>();
        if ("watches".equals(list)) {
            for (String key : seen.keySet()) {
                // an episode stands for its series
                ids.remove(key.split("-")[0]);
                ids.add(0, key.split("-")[0]);
            }
        } else if ("likes".equals(list) || "dislikes".equals(list)) {
            for (Map.Entry<String, Integer> opinion : rated.entrySet()) {
                if (opinion.getValue().equals(OPINIONS.get(list))) {
                    ids.add(0, opinion.getKey());
                }
            }
        } else {
            return null;
        }
        return new JSONArray(ids);
    }

    /**
     * One film stream: an HLS master with two audio languages and a SAMI file, or for the
     * catalog's "protected" programs a protected fragmented stream, or for its "broken" ones a
     * URL that answers nothing.
     */
    private static JSONObject medias(String id) throws JSONException {
        JSONObject playback = catalog.getJSONObject("playback");
        String url = BASE + "streams/" + id + "/manifest.m3u8";
        if (playback.getJSONArray("protected").toString().contains("\"" + id + "\"")) {
            url = BASE + "streams/" + id + "/film.ism/Manifest";
        } else if (playback.getJSONArray("broken").toString().contains("\"" + id + "\"")) {
            url = BASE + "streams/" + id + "/missing/manifest.m3u8";
        }
        JSONObject video = new JSONObject().put("productId", id).put("optionId", "1").put("mediaPackId", "1")
                .put("videoURL", url).put("subtitleURL", BASE + "streams/" + id + "/subtitles.smi")
                .put("encryption", "DRM Widevine").put("functionalType", "Film").put("audioLanguage", "VF");
        // the downloadable streams that the catalog gives a program come after the one to play
        JSONArray videos = new JSONArray().put(video);
        JSONArray more = programs.containsKey(id) ? programs.get(id).optJSONArray("videoURLs") : null;
        for (int i = 0; more != null && i < more.length(); i++) {
            videos.put(more.get(i));
        }
        return new JSONObject().put("detail", new JSONObject().put("informations",
                new JSONObject().put("videoURLs", videos)));
    }

    private static byte[] stream(String id, String file) throws JSONException {
        int segments = catalog.getJSONObject("playback").getInt("seconds") / 10;
        StringBuilder text = new StringBuilder();
        if (file.equals("manifest.m3u8")) {
            text.append("#EXTM3U\n")
                    .append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Français\",LANGUAGE=\"fre\",URI=\"audio_fre.m3u8\"\n")
                    .append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"eng\",URI=\"audio_eng.m3u8\"\n")
                    .append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f\",AUDIO=\"a\"\n")
                    .append("video.m3u8\n");
        } else if (file.endsWith(".m3u8")) {
            text.append("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
            for (int i = 0; i < segments; i++) {
                text.append("#EXTINF:10.0,\n").append(file.replace(".m3u8", "")).append(i).append(".ts\n");
            }
            text.append("#EXT-X-ENDLIST\n");
        } else if (file.equals("Manifest")) {
            // protected: its header names a made-up key id, as the download's manifest does
            text.append("<?xml version=\"1.0\"?><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" TimeScale=\"10000000\" Duration=\"")
                    .append(segments * 100000000L).append("\"><Protection><ProtectionHeader SystemID=\"edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\">PABXAFIATQBIAEUAQQBEAEUAUgA+ADwARABBAFQAQQA+ADwASwBJAEQAPgBBAFEASQBEAEIAQQBVAEcAQgB3AGcASgBDAGcAcwBNAEQAUQA0AFAARQBBAD0APQA8AC8ASwBJAEQAPgA8AC8ARABBAFQAQQA+ADwALwBXAFIATQBIAEUAQQBEAEUAUgA+AA==</ProtectionHeader></Protection>")
                    .append("<StreamIndex Type=\"video\" Name=\"video\" Chunks=\"").append(segments).append("\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">")
                    .append("<QualityLevel Index=\"0\" Bitrate=\"1500000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\" CodecPrivateData=\"00000001\"/>")
                    .append("<c t=\"0\" d=\"100000000\" r=\"").append(segments).append("\"/></StreamIndex></SmoothStreamingMedia>");
        } else if (file.equals("subtitles.smi")) {
            text.append("<SAMI><HEAD><TITLE>").append(id).append("</TITLE></HEAD><BODY>\n")
                    .append("<SYNC START=1000><P CLASS=SUBTTL>Bonjour à tous.\n")
                    .append("<SYNC START=4000><P CLASS=SUBTTL>&nbsp;\n")
                    .append("<SYNC START=6000><P CLASS=SUBTTL>Où est la ferme ?\n")
                    .append("</BODY></SAMI>\n");
        } else if (file.endsWith(".ts")) {
            // Every segment is 188 zero bytes, whatever its name, so it holds no media, unlike the
            // segments of a real HLS stream.
            return new byte[188];
        } else {
            return null;
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The suggestions: one program a page, of those the profile has not rated yet, in catalog order, its detail URL
     * naming its kind as the TV reads it; none once all are rated.
     */
    private static synchronized JSONObject suggest(String profile, Map<String, String> query) throws JSONException {
        JSONArray all = catalog.getJSONArray("programs");
        Map<String, Integer> rated = ratings.getOrDefault(profile, Map.of());
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (!rated.containsKey(all.getJSONObject(i).getString("id"))) {
                list.add(all.getJSONObject(i));
            }
        }
        if (list.isEmpty()) {
            return new JSONObject().put("contents", new JSONArray());
        }
        int from = from(query) % list.size();
        JSONObject program = list.get(from);
        boolean show = program.has("seasons");
        String id = program.getString("id");
        JSONObject content = informations(program)
                .put("URLDetailPage", BASE + "cms/" + (show ? "detailShow/" : "detailPage/") + id)
                .put("URLVitrine", BASE + "vitrine/" + id + "/[uuid]")
                .put("themes", vitrine(id, null).getJSONObject("detailPerso").getJSONObject("informations").getJSONArray("themes"));
        if (show) {
            content.put("totalSeasons", program.getJSONArray("seasons").length());
        }
        return new JSONObject().put("contents", new JSONArray().put(content))
                .put("paging", new JSONObject().put("URLPage", BASE + "spideo/suggest/" + profile + "?from=" + (from + 1)));
    }

    // ----- search: titles holding the query, accents and case aside -----

    private static JSONObject search(String words, Map<String, String> query) throws JSONException, UnsupportedEncodingException {
        // the words come joined by '+' (encoded as %2B by the suggestions): a '+' is a space
        String typed = URLDecoder.decode(words, "UTF-8").replace('+', ' ');
        String wanted = plain(typed);
        JSONArray found = new JSONArray();
        JSONArray list = catalog.getJSONArray("programs");
        for (int i = 0; i < list.length(); i++) {
            if (plain(list.getJSONObject(i).getString("title")).contains(wanted)) {
                found.put(list.getJSONObject(i).getString("id"));
            }
        }
        JSONObject results = slice(found, "34", from(query), get(query, found.length()), BASE + "spideo/search/guest/" + words + "?get=" + PAGE);
        // Without a get every result comes at once, and no URL invites the grid to page further.
        if (!results.getJSONObject("paging").getBoolean("hasNextPage")) {
            results.getJSONObject("paging").remove("URLPage");
        }
        JSONObject strate = new JSONObject()
                .put("type", "contentGrid")
                .put("title", "Résultats pour « " + typed + " »")
                .put("templateParameters", new JSONObject().put("image", "34"))
                .put("contents", results.get("contents"))
                .put("paging", results.get("paging"));
        return new JSONObject().put("currentPage", current("Recherche", "strataList")).put("strates", new JSONArray().put(strate));
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
