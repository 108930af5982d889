// Stand-in for the app's backend REST API and image server (see the class comment).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static it.taldalor.utility.UUIDHandler.sha256;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend REST API and image server, on 127.0.0.1. The REST calls of
 * it.telnomex.rest.ApiEndpointInterfaces are answered under /api/v1/ and the cover and page
 * images under /deploy/, so a run sets the "edicola.backend" property to baseUrl(). Answers come
 * from the data file /server/backend-data.json and from what happened since start (purchases,
 * spent credits, bindings, logins), which is kept in memory only.
 *
 * JSON answers have the shape {"status":"OK"|"KO","result":{"code":..,"msg":..,"data":..}}.
 * The request acts for the device of its "device_id" param, for the user of its
 * "Authorization: Bearer" app token, and for the user the device is bound to.
 */
public class BackendServer {

    private static final String DATA = "/server/backend-data.json";
    private static final String API = "/api/v1/";
    private static final String DEPLOY = "/deploy/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer httpServer;
    private final BackendData data = load();
    private final Map<String, BackendData.Owner> devices = new HashMap<>();
    private final Map<String, Account> users = new HashMap<>();
    /** App token -> user e-mail. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Device id -> the issue it last asked through authIssue, as "NEWSPAPER/EDITION/YYYYMMDD". */
    private final Map<String, String> lastAsked = new HashMap<>();
    /** Most devices one user's app token opens issues on; authIssue refuses a further one. */
    public static final int MAX_DEVICES = 5;
    /** User e-mail -> the devices its app token opened issues on. */
    private final Map<String, List<String>> userDevices = new HashMap<>();

    /** An account of the data file, as the sign-in stand-in sees it. */
    public static class Account extends BackendData.Owner {
        String email;
        String password;
        String name;
        String facebook;
        String twitter;

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getName() {
            return name;
        }

        /** The Facebook link of the account, or null. */
        public String getFacebook() {
            return facebook;
        }

        /** The Twitter link of the account, or null. */
        public String getTwitter() {
            return twitter;
        }
    }

    private BackendServer(int port) throws IOException {
        for (BackendData.Owner device : data.devices) {
            devices.put(device.id, device);
        }
        for (Account user : data.users) {
            users.put(user.email, user);
        }
        for (BackendData.Newspaper n : data.newspapers) {
            for (BackendData.Edition e : n.editions) {
                e.issues.sort((a, b) -> b.issue.compareTo(a.issue));
            }
        }
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in cannot listen on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the "edicola.backend" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The user accounts of the data file. */
    public static List<Account> accounts() {
        return Collections.unmodifiableList(load().users);
    }

    /**
     * The token the sign-in service gives for an account, which userLogin turns into the app's
     * token.
     */
    public static String signInToken(String email) {
        return "signin-" + sha256(email.trim().toLowerCase());
    }

    private static BackendData load() {
        try (InputStream in = BackendServer.class.getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IllegalStateException("Missing class path resource " + DATA);
            }
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), BackendData.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    /** One answer: HTTP status, content type and body. */
    private record Reply(int status, String type, byte[] body) {
    }

    /** One request: its params (query and form), its device and the users it acts for. */
    private class Req {
        final Map<String, String> params = new HashMap<>();
        final String deviceId;
        final BackendData.Owner device;
        /** The user of the app token, or null. */
        final Account user;

        Req(HttpExchange ex) throws IOException {
            parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            deviceId = params.getOrDefault("device_id", "");
            device = devices.computeIfAbsent(deviceId, id -> {
                BackendData.Owner owner = new BackendData.Owner();
                owner.id = id;
                return owner;
            });
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String email = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            user = email == null ? null : users.get(email);
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        String get(String key) {
            return params.get(key);
        }

        /** Everyone whose rights the request has: the app token's user, the bound user, the device. */
        List<BackendData.Owner> owners() {
            List<BackendData.Owner> owners = new ArrayList<>();
            if (user != null) {
                owners.add(user);
            }
            if (device.boundUser != null && users.get(device.boundUser) != user) {
                owners.add(users.get(device.boundUser));
            }
            owners.add(device);
            return owners;
        }

        boolean owns(String newspaper, String edition, String date) {
            for (BackendData.Owner owner : owners()) {
                if (owner.owns(newspaper, edition, date)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Reply reply;
            if (path.startsWith(DEPLOY)) {
                reply = image(path.substring(DEPLOY.length()));
            } else if (path.startsWith(API)) {
                synchronized (this) {
                    reply = route(new Req(ex), path.substring(API.length()).split("/"));
                }
            } else {
                reply = json(404, ko("NOT_FOUND", "Unknown path " + path));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r, String[] p) {
        String call = p.length > 1 ? p[0] + "/" + p[1] : p[0];
        switch (call) {
            case "device/status":
                return json(200, deviceStatus(r));
            case "device/bind":
                return json(200, bindDevice(r));
            case "device/unbind":
                return json(200, unbindDevice(r));
            case "device/buy":
                return json(200, deviceBuy(r));
            case "user/login":
                return json(200, userLogin(r));
            case "service/url":
                return json(200, serviceUrl(r));
            case "menu":
                return json(200, menu(r));
            case "newsstand":
                return json(200, newsstand(r, "true".equals(r.get("includeScalare")), false));
            case "arretrati":
                return json(200, newsstand(r, false, true));
            case "scalare":
                return json(200, scalare(r));
            case "auth/issue":
                return json(200, authIssue(r));
            case "articles":
                return json(200, articles(r));
            case "loyalty":
                int points = r.user != null ? r.user.loyalty : r.device.loyalty;
                return new Reply(200, "text/plain; charset=utf-8", String.valueOf(points).getBytes(StandardCharsets.UTF_8));
            default:
                break;
        }
        if (call.equals("service/conf") && p.length == 3) {
            return json(200, confServiceDevice(decode(p[2])));
        } else if (p[0].equals("content") && p.length == 5) {
            return timone(decode(p[1]), decode(p[2]), decode(p[3]), decode(p[4]));
        } else if (p[0].equals("enrichments") && p.length == 5) {
            return json(200, enrichments(decode(p[1]) + "/" + decode(p[2]) + "/" + decode(p[3]), decode(p[4])));
        }
        return json(404, ko("NOT_FOUND", "Unknown call " + String.join("/", p)));
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> answer(String status, String code, String msg, Object data) {
        return map("status", status, "result", map("code", code, "msg", msg, "data", data));
    }

    private static Map<String, Object> ok(String code, String msg, Object data) {
        return answer("OK", code, msg, data);
    }

    private static Map<String, Object> ko(String code, String msg) {
        return answer("KO", code, msg, null);
    }

    // ---- data lookups ----

    private BackendData.Newspaper newspaper(String code) {
        for (BackendData.Newspaper n : data.newspapers) {
            if (n.code.equals(code)) {
                return n;
            }
        }
        return null;
    }

    private static BackendData.Edition edition(BackendData.Newspaper n, String code) {
        if (n != null) {
            for (BackendData.Edition e : n.editions) {
                if (e.code.equals(code)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static BackendData.Issue issue(BackendData.Edition e, String date) {
        if (e != null) {
            for (BackendData.Issue i : e.issues) {
                if (i.issue.equals(date)) {
                    return i;
                }
            }
        }
        return null;
    }

    private BackendData.Article article(String issue, String id, String url) {
        for (BackendData.Article a : data.articles) {
            if (url != null ? a.url.equals(url) : a.issue.equals(issue) && String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The first of the request's owners holding a credit of the package, or null. */
    private static BackendData.Owner creditHolder(Req r, String packageid) {
        for (BackendData.Owner owner : r.owners()) {
            if (owner.credit(packageid) > 0) {
                return owner;
            }
        }
        return null;
    }

    /** The credits usable on the newspaper, as the app's ScalareData, or null when none. */
    private Map<String, Object> scalareFor(Req r, String newspaper) {
        for (BackendData.Pack pack : data.scalare) {
            BackendData.Owner holder = creditHolder(r, pack.packageid);
            if (pack.newspapers.contains(newspaper) && holder != null) {
                return scalareData(pack, holder.credit(pack.packageid));
            }
        }
        return null;
    }

    private static Map<String, Object> scalareData(BackendData.Pack pack, int available) {
        return map("id", pack.id, "packageid", pack.packageid, "titolo", pack.titolo, "available", available);
    }

    // ---- calls ----

    private Map<String, Object> deviceStatus(Req r) {
        Account bound = r.device.boundUser == null ? null : users.get(r.device.boundUser);
        return ok("DEVICE_STATUS_OK", bound == null ? "Dispositivo non associato" : "Dispositivo associato",
                map("bound", bound != null, "name", bound == null ? null : bound.name));
    }

    /** Binds the device to the logged user, or with no login to the user owning the password. */
    private Map<String, Object> bindDevice(Req r) {
        String password = r.get("password");
        Account found = null;
        for (Account user : users.values()) {
            if (user.password.equals(password) && (r.user == null || r.user == user)) {
                found = user;
            }
        }
        if (found == null) {
            return ko("DEVICE_BIND_KO_PASSWORD", "Password non valida");
        }
        r.device.boundUser = found.email;
        return ok("DEVICE_BIND_OK", "Dispositivo associato a " + found.name, map("name", found.name));
    }

    private Map<String, Object> unbindDevice(Req r) {
        if (r.device.boundUser == null) {
            return ko("DEVICE_UNBIND_KO_NOT_BOUND", "Il dispositivo non è associato");
        }
        r.device.boundUser = null;
        return ok("DEVICE_UNBIND_OK", "Dispositivo dissociato", null);
    }

    private Map<String, Object> userLogin(Req r) {
        for (Account user : users.values()) {
            if (signInToken(user.email).equals(r.get("token_bearer"))) {
                String token = "app-" + UUID.randomUUID();
                tokens.put(token, user.email);
                return ok("USER_LOGIN_OK", "Benvenuto " + user.name, map("token", token, "name", user.name));
            }
        }
        return ko("USER_LOGIN_KO", "Accesso non riuscito");
    }

    private Map<String, Object> deviceBuy(Req r) {
        String sku = r.get("productid");
        String cntrlcd = r.get("cntrlcd");
        if (cntrlcd == null || !sha256(cntrlcd + "|" + sku + "|" + r.deviceId).equals(r.get("hash"))) {
            return ko("GOOGLE_PAYMENT_KO_HASH", "Verifica dell'acquisto non riuscita");
        }
        BackendData.Offer offer = data.offers.get(sku);
        if (offer == null) {
            return ko("GOOGLE_PAYMENT_KO_PRODUCT", "Prodotto sconosciuto: " + sku);
        }
        // A subscription (buytype_id 2) gives every edition whose paywall offers the product. A
        // copy gives the issue this device last asked through authIssue when that edition offers
        // the product; with no such issue (a restore) it gives the newest issue of each edition
        // offering it.
        List<String> editions = new ArrayList<>();
        List<String> newest = new ArrayList<>();
        for (BackendData.Newspaper n : data.newspapers) {
            for (BackendData.Edition e : n.editions) {
                if (e.offers.contains(sku) && !e.issues.isEmpty()) {
                    editions.add(n.code + "/" + e.code);
                    newest.add(n.code + "/" + e.code + "/" + e.issues.get(0).issue);
                }
            }
        }
        if (editions.isEmpty()) {
            return ko("GOOGLE_PAYMENT_KO_PRODUCT", "Prodotto non in vendita: " + sku);
        }
        String last = lastAsked.get(r.deviceId);
        List<String> granted = newest;
        if (offer.buytype_id == 2) {
            granted = editions;
        } else if (last != null && editions.contains(last.substring(0, last.lastIndexOf('/')))) {
            granted = Collections.singletonList(last);
        }
        List<BackendData.Owner> recipients = new ArrayList<>();
        recipients.add(r.device);
        if (r.user != null) {
            recipients.add(r.user);
        }
        for (BackendData.Owner owner : recipients) {
            (offer.buytype_id == 2 ? owner.subscriptions : owner.purchases).addAll(granted);
            owner.loyalty += 10;
        }
        return ok("GOOGLE_PAYMENT_OK_GENERIC", "Acquisto registrato: " + String.join(", ", granted), null);
    }

    private Map<String, Object> confServiceDevice(String deviceType) {
        Map<String, String> byType = data.serviceMap.get(deviceType);
        if (byType == null || deviceType.equals("ALL")) {
            return ko("SERVICE_KO_DEVICE_TYPE", "Tipo di dispositivo sconosciuto: " + deviceType);
        }
        List<Object> entries = new ArrayList<>();
        Map<String, String> all = new LinkedHashMap<>(data.serviceMap.get("ALL"));
        all.putAll(byType);
        for (Map.Entry<String, String> entry : all.entrySet()) {
            entries.add(map("name", entry.getKey(), "url", entry.getValue()));
        }
        return ok("SERVICE_OK", null, entries);
    }

    private Map<String, Object> serviceUrl(Req r) {
        String service = r.get("__service");
        if (service == null || !data.services.containsKey(service)) {
            return ko("SERVICE_KO_NOT_FOUND", "Servizio sconosciuto: " + service);
        }
        List<Object> entries = new ArrayList<>();
        entries.add(map("name", service, "url", data.services.get(service)));
        return ok("SERVICE_OK", null, entries);
    }

    /**
     * The drawer items; the "open.newspaper" entry of the data stands for one item per newspaper,
     * and an entry with a devicetype goes only to that type of device.
     */
    private Map<String, Object> menu(Req r) {
        List<Object> items = new ArrayList<>();
        for (BackendData.MenuEntry entry : data.menu) {
            if (entry.devicetype != null && !entry.devicetype.equals(r.get("devicetype"))) {
                continue;
            }
            if (entry.action.equals("open.newspaper")) {
                for (int i = 0; i < data.newspapers.size(); i++) {
                    BackendData.Newspaper n = data.newspapers.get(i);
                    items.add(map("id", null, "title", n.description, "action", "open.newspaper." + n.code.toLowerCase(), "order", i));
                }
            } else {
                String title = entry.action.equals("open.profilo") && r.user != null ? r.user.name : entry.title;
                items.add(map("id", entry.id, "title", title, "action", entry.action, "order", items.size()));
            }
        }
        return ok("MENU_OK", null, items);
    }

    /** The newest issue of each edition, or with backIssues the older ones. */
    private Map<String, Object> newsstand(Req r, boolean includeScalare, boolean backIssues) {
        List<Object> items = new ArrayList<>();
        for (int position = 0; position < data.newspapers.size(); position++) {
            BackendData.Newspaper n = data.newspapers.get(position);
            List<Object> editions = new ArrayList<>();
            for (BackendData.Edition e : n.editions) {
                List<Object> issues = new ArrayList<>();
                List<BackendData.Issue> shown = backIssues ? e.issues.subList(Math.min(1, e.issues.size()), e.issues.size())
                        : e.issues.subList(0, Math.min(1, e.issues.size()));
                for (BackendData.Issue i : shown) {
                    String base = "covers/" + n.code + "/" + e.code + "/" + i.issue + "/";
                    issues.add(map("issue", i.issue, "issueDescription", i.description, "position", position,
                            "coverLow", base + "low.png", "coverLow2x", base + "low2x.png",
                            "coverHigh", base + "high.png", "coverHigh2x", base + "high2x.png",
                            "coverWidth", n.coverWidth, "coverHeight", n.coverHeight));
                }
                editions.add(map("newspaper", n.code, "edition", e.code, "newspaperDescription", n.description,
                        "editionDescription", e.description, "issues", issues));
            }
            Map<String, Object> item = map("newspaper", n.code, "description", n.description, "editions", editions);
            if (includeScalare) {
                item.put("scalare", scalareFor(r, n.code));
            }
            items.add(item);
        }
        return ok(backIssues ? "ARRETRATI_OK" : "NEWSSTAND_OK", null, items);
    }

    private Map<String, Object> authIssue(Req r) {
        String np = r.get("newspaper");
        String ed = r.get("edition");
        String date = r.get("issue");
        String who = r.user != null ? "USER" : "DEVICE";
        BackendData.Newspaper n = newspaper(np);
        BackendData.Edition e = edition(n, ed);
        if (issue(e, date) == null) {
            String msg = n == null ? "La testata " + np + " non è disponibile"
                    : e == null ? "L'edizione " + ed + " non è disponibile"
                    : "Il numero del " + date + " non è disponibile";
            return ko(who + "_AUTH_ISSUE_KO_NO_EDITION", msg);
        }
        lastAsked.put(r.deviceId, np + "/" + ed + "/" + date);
        if (r.owns(np, ed, date)) {
            List<String> used = r.user == null ? null : userDevices.computeIfAbsent(r.user.email, k -> new ArrayList<>());
            if (used != null && !used.contains(r.deviceId)) {
                if (used.size() >= MAX_DEVICES) {
                    return ko("DEVICE_AUTH_KO_SOGLIE_MOBILE_FINISHED", "Numero massimo di dispositivi raggiunto");
                }
                used.add(r.deviceId);
            }
            return ok(who + "_AUTH_ISSUE_OK", null, null);
        }
        List<Object> objects = new ArrayList<>();
        boolean anyOffer = false;
        for (BackendData.Edition each : n.editions) {
            List<Object> offers = new ArrayList<>();
            for (String code : each.offers) {
                BackendData.Offer o = data.offers.get(code);
                offers.add(map("marketplaceCode", code, "title", o.title, "packageid", o.packageid,
                        "time_interval", o.time_interval, "buytype_id", o.buytype_id));
            }
            anyOffer |= !offers.isEmpty();
            // An edition with no offers is sent as "paywall": false, as the backend does.
            Map<String, Object> object = map("newspaper", n.code, "edition", each.code,
                    "local_edition", map("local_edition_name", n.description + " " + each.description),
                    "paywall", offers.isEmpty() ? (Object) false : offers);
            // A credit package is for the newspaper: every edition's paywall offers it.
            object.put("scalare", scalareFor(r, np));
            objects.add(object);
        }
        return answer("KO", "DEVICE_AUTH_ISSUE_KO_NO_ACCESS", "Numero non acquistato",
                map("paywall_object", objects, "paywall_string", anyOffer ? null : data.noOffersText));
    }

    /** Spends a credit of the package on the issue the device last asked through authIssue. */
    private Map<String, Object> scalare(Req r) {
        BackendData.Pack pack = null;
        for (BackendData.Pack each : data.scalare) {
            pack = each.packageid.equals(r.get("__scala")) ? each : pack;
        }
        if (pack == null || !String.valueOf(pack.id).equals(r.get("doc_id"))) {
            return ko("SCALARE_KO_NO_PACKAGE", "Pacchetto sconosciuto");
        }
        String last = lastAsked.get(r.deviceId);
        if (last == null || !pack.newspapers.contains(last.split("/")[0])) {
            return ko("SCALARE_KO_NO_ISSUE", "Nessun numero da sbloccare con questo pacchetto");
        }
        BackendData.Owner holder = creditHolder(r, pack.packageid);
        if (holder == null) {
            return ko("SCALARE_KO_NO_CREDITS", "Non hai crediti disponibili");
        }
        String[] key = last.split("/");
        if (!r.owns(key[0], key[1], key[2])) {
            holder.credits.put(pack.packageid, holder.credit(pack.packageid) - 1);
            holder.purchases.add(last);
        }
        return ok("SCALARE_OK", "Credito usato per " + last, map("scalare", scalareData(pack, holder.credit(pack.packageid))));
    }

    /** The page plan; an unknown service or issue is an HTTP 404 with a KO body. */
    private Reply timone(String service, String np, String ed, String date) {
        if (!service.equals("timone")) {
            return json(404, ko("CONTENT_KO_SERVICE", "Servizio sconosciuto: " + service));
        }
        BackendData.Newspaper n = newspaper(np);
        BackendData.Issue i = issue(edition(n, ed), date);
        if (i == null) {
            return json(404, ko("TIMONE_KO_NO_ISSUE", "Numero sconosciuto: " + np + "/" + ed + "/" + date));
        }
        List<Object> pages = new ArrayList<>();
        for (int page = 1; page <= i.pages.size(); page++) {
            pages.add(map("page", page, "image", "pages/" + np + "/" + ed + "/" + date + "/" + page + ".png",
                    "width", n.coverWidth, "height", n.coverHeight));
        }
        return json(200, ok("TIMONE_OK", null, map("newspaper", np, "edition", ed, "issue", date,
                "issueDescription", i.description, "pages", pages)));
    }

    /** The enrichments of an article; environment and __force_user are not used here. */
    private Map<String, Object> enrichments(String issue, String articleId) {
        BackendData.Article article = article(issue, articleId, null);
        if (article == null) {
            return ko("ENRICHMENTS_KO_NO_ARTICLE", "Articolo " + articleId + " non trovato in " + issue);
        }
        return ok("ENRICHMENTS_OK", null, article.enrichments);
    }

    /** The articles of the comma-separated urls, each only for whoever owns its issue. */
    private Map<String, Object> articles(Req r) {
        List<Object> articles = new ArrayList<>();
        String urls = r.get("urls");
        for (String url : urls == null ? new String[0] : urls.split(",")) {
            BackendData.Article a = article(null, null, url.trim());
            if (a == null) {
                return ko("ARTICLES_KO_NOT_FOUND", "Articolo sconosciuto: " + url);
            }
            String[] key = a.issue.split("/");
            if (!r.owns(key[0], key[1], key[2])) {
                return ko("ARTICLES_KO_NO_ACCESS", "Numero non acquistato: " + a.issue);
            }
            articles.add(map("id", a.id, "url", a.url, "title", a.title, "text", a.text));
        }
        if (articles.isEmpty()) {
            return ko("ARTICLES_KO_NOT_FOUND", "Nessun articolo richiesto");
        }
        return ok("ARTICLES_OK", null, articles);
    }

    /** covers/NP/ED/DATE/{low,low2x,high,high2x}.png and pages/NP/ED/DATE/N.png. */
    private Reply image(String path) throws IOException {
        String[] p = path.split("/");
        String name = null;
        if (p.length == 5) {
            BackendData.Issue i = issue(edition(newspaper(p[1]), p[2]), p[3]);
            if (i != null && p[0].equals("covers") && p[4].matches("(low|low2x|high|high2x)\\.png")) {
                name = i.cover;
            } else if (i != null && p[0].equals("pages") && p[4].matches("[1-9][0-9]*\\.png")) {
                int page = Integer.parseInt(p[4].substring(0, p[4].length() - 4));
                name = page <= i.pages.size() ? i.pages.get(page - 1) : null;
            }
        }
        try (InputStream in = name == null ? null : BackendServer.class.getResourceAsStream("/server/deploy/" + name + ".png")) {
            if (in == null) {
                return new Reply(404, "text/plain", ("No image " + path).getBytes(StandardCharsets.UTF_8));
            }
            return new Reply(200, "image/png", in.readAllBytes());
        }
    }
}
