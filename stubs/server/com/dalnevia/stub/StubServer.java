// Stand-in for the app's backend API (dataManagers/Api.java), the gzip bulk file, the web sessions
// behind auth and auth/logout, the consent endpoint and the images the data names: a small local
// HTTP server that serves the JSON files in stubs/server/data for the region and language asked.
// It also stands in for the sign-in service (Auth0's authorize, oauth/token and JWKS endpoints):
// authorize signs in one user at once, as a user who signs in would, and the token endpoint
// exchanges the code (checking the PKCE verifier) for tokens with an RS256-signed ID token.
package com.dalnevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class StubServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Sessions starting before this hour belong to the evening before (AppSettings.MIDNIGHT_HOUR_OFFSET). */
    private static final int MIDNIGHT_HOUR_OFFSET = 4;
    private static final DateTimeFormatter SHOWTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxx");
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Pattern BULK_FILE = Pattern.compile("/bulk/([A-Z]{2})-([a-z]{2})\\.json\\.gz");
    private static final Pattern IMAGE = Pattern.compile("/images/([a-z]+)/[\\w.+-]+\\.png");
    private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;\\s]+)");
    /** Placeholder images: one solid colour and size per kind. */
    private static final Map<String, Object[]> IMAGE_KINDS = Map.of(
            "poster", new Object[]{new Color(0x8E2430), 400, 600},
            "banner", new Object[]{new Color(0x1F3A68), 1280, 720},
            "slide", new Object[]{new Color(0x5B2C83), 1080, 600},
            "promotion", new Object[]{new Color(0x127369), 1080, 360},
            "experience", new Object[]{new Color(0x7A5230), 640, 360},
            "logo", new Object[]{new Color(0xC9A227), 300, 100},
            "flag", new Object[]{new Color(0x2E7D32), 120, 80},
            "classification", new Object[]{new Color(0xE67E22), 64, 64},
            "page", new Object[]{new Color(0x607D8B), 96, 96});

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, String> webSessions = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> consents = new CopyOnWriteArrayList<>();
    /** Sign-in: the authorize requests waiting for their code's exchange, by code. */
    private final Map<String, Map<String, String>> authorizations = new ConcurrentHashMap<>();
    /** Sign-in: the access and refresh tokens issued. */
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet(), refreshTokens = ConcurrentHashMap.newKeySet();
    private final String userId = UUID.randomUUID().toString().replace("-", "");
    private final KeyPair signingKey;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server on the port (0 = any free port) of the loopback address. */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request served so far, as "METHOD /path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The open web sessions (JSESSIONID values) issued by POST api/auth. */
    public Set<String> webSessions() {
        return new HashSet<>(webSessions.keySet());
    }

    /** The bodies of the consent posts received. */
    public List<String> consents() {
        return new ArrayList<>(consents);
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.baseUrl());
    }

    // Routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            requests.add(method + " " + exchange.getRequestURI());
            String region = query.getOrDefault("region", ""), language = query.getOrDefault("language", "");
            Matcher bulkFile = BULK_FILE.matcher(path), image = IMAGE.matcher(path);

            if (method.equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                json(exchange, post(path, body, exchange));
            } else if (!method.equals("GET")) {
                send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/authorize")) {
                exchange.getResponseHeaders().set("Location", authorize(query));
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/api/bulk/location") && known(region, language)) {
                send(exchange, 200, "text/plain; charset=utf-8",
                        (baseUrl + "bulk/" + region + "-" + language + ".json.gz").getBytes(StandardCharsets.UTF_8));
            } else if (bulkFile.matches() && known(bulkFile.group(1), bulkFile.group(2))) {
                // Raw gzip bytes without Content-Encoding: the app un-gzips the body itself.
                send(exchange, 200, "application/octet-stream", gzip(bulk(bulkFile.group(1), bulkFile.group(2)).toString()));
            } else if (image.matches() && IMAGE_KINDS.containsKey(image.group(1))) {
                send(exchange, 200, "image/png", images.computeIfAbsent(image.group(1), StubServer::png));
            } else {
                json(exchange, get(path, query, region, language));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer of a GET under /api/, or null (404). */
    private JsonElement get(String path, Map<String, String> query, String region, String language) {
        switch (path) {
            case "/api/setup": return setup();
            case "/api/features": return data("features");
            case "/api/movies/order": return personalisation(region, language);
            case "/api/prepare": return prepare(region, language);
            case "/api/promotion": return promotion(region, language, query.get("slot"));
            case "/api/carousel":
                JsonElement carousel = data("carousels").getAsJsonObject().get(query.getOrDefault("alias", ""));
                return carousel == null ? null : substitute(carousel, region, language);
            case "/api/message": return data("message");
            case "/api/sessions": return sessions(region, language, query.get("movie"));
            case "/.well-known/jwks.json": return jwks();
            default:
                return path.startsWith("/api/tracking/firebase/")
                        ? tracking(path.substring("/api/tracking/firebase/".length()), query) : null;
        }
    }

    private JsonElement post(String path, String body, HttpExchange exchange) {
        switch (path) {
            case "/api/auth":
                JsonObject session = auth(body);
                if (session.has("sessionId")) {
                    exchange.getResponseHeaders().add("Set-Cookie",
                            "JSESSIONID=" + session.get("sessionId").getAsString() + "; Path=/; HttpOnly");
                }
                return session;
            case "/api/auth/logout": return logout(exchange.getRequestHeaders().getFirst("Cookie"));
            // The token request is read only as a JSON body. A form-encoded body, which Auth0's
            // token endpoint also takes, fails to parse here and gets a 400.
            case "/oauth/token": return token(JsonParser.parseString(body).getAsJsonObject());
            case "/api/consent":
                JsonParser.parseString(body).getAsJsonObject();
                consents.add(body);
                return JsonParser.parseString("{\"status\":\"ok\"}");
            default: return null;
        }
    }

    // Answers

    private JsonObject setup() {
        JsonObject setup = new JsonObject();
        JsonArray cinemas = new JsonArray();
        for (JsonElement region : data("regions").getAsJsonArray()) {
            cinemas.addAll(localised("cinemas", code(region, "regionCode"), code(region, "languageCode")));
        }
        setup.add("regions", data("regions"));
        setup.add("cinemas", cinemas);
        return setup;
    }

    private JsonObject bulk(String region, String language) {
        JsonObject bulk = new JsonObject();
        JsonArray cinemas = localised("cinemas", region, language);
        JsonArray movies = movies(region, language);
        bulk.add("regions", data("regions"));
        // Every region's cinemas in the language asked: Settings' region change reads them from the store.
        JsonArray allCinemas = new JsonArray();
        for (JsonElement other : data("regions").getAsJsonArray()) {
            if (code(other, "languageCode").equals(language)) {
                allCinemas.addAll(localised("cinemas", code(other, "regionCode"), language));
            }
        }
        bulk.add("cinemas", allCinemas);
        bulk.add("movies", movies);
        bulk.add("sessions", sessions(region, language, null));
        bulk.add("experiences", experiences(region, language, cinemas));
        bulk.add("classifications", data("classifications"));
        JsonArray promotions = new JsonArray();
        for (JsonElement element : localised("promotions", region, language)) {
            JsonObject promotion = element.getAsJsonObject(), stored = new JsonObject();
            for (String key : new String[]{"regionCode", "languageCode", "slot", "width", "height"}) {
                stored.add(key, promotion.get(key));
            }
            // The bulk file names the image "url" and the link "action" (as Promotion reads them).
            stored.add("url", promotion.get("image"));
            stored.add("action", promotion.get("url"));
            promotions.add(stored);
        }
        bulk.add("promotions", promotions);
        bulk.add("collections", localised("collections", region, language));
        bulk.add("filters", data("filters"));
        JsonObject android = new JsonObject(), pages = new JsonObject();
        android.add("settings", localised("pages", region, language));
        pages.add("android", android);
        bulk.add("pages", pages);
        bulk.add("messages", data("messages"));
        JsonObject firebase = new JsonObject(), tracking = new JsonObject();
        firebase.add("events", data("tracking").getAsJsonObject().get("events"));
        JsonArray items = new JsonArray();
        movies.forEach(movie -> items.add(trackingItem(movie.getAsJsonObject())));
        firebase.add("items", items);
        tracking.add("firebase", firebase);
        bulk.add("tracking", tracking);
        return bulk;
    }

    /** The region's movies, with release dates counted from today. */
    private JsonArray movies(String region, String language) {
        JsonArray movies = localised("movies", region, language);
        for (JsonElement movie : movies) {
            long days = movie.getAsJsonObject().remove("releaseInDays").getAsLong();
            movie.getAsJsonObject().addProperty("releaseDate", LocalDate.now().plusDays(days).toString());
        }
        return movies;
    }

    /** The experiences, each naming the region's cinemas that list it (comma-separated ids). */
    private JsonArray experiences(String region, String language, JsonArray cinemas) {
        JsonArray experiences = localised("experiences", region, language);
        for (JsonElement experience : experiences) {
            List<String> ids = new ArrayList<>();
            for (JsonElement cinema : cinemas) {
                if (List.of(code(cinema, "experiences").split(",")).contains(code(experience, "code"))) {
                    ids.add(code(cinema, "id"));
                }
            }
            experience.getAsJsonObject().addProperty("cinemas", String.join(",", ids));
        }
        return experiences;
    }

    /** Sessions from the schedule: days from today in each cinema's time zone, past ones left out. */
    private JsonArray sessions(String region, String language, String movieId) {
        Map<String, JsonObject> cinemas = byId(localised("cinemas", region, language));
        Map<String, JsonObject> movies = byId(movies(region, language));
        JsonObject schedule = data("schedule").getAsJsonObject();
        Map<String, JsonObject> sessions = new LinkedHashMap<>();
        for (String part : new String[]{"shows", "soon"}) {
            for (JsonElement element : schedule.getAsJsonArray(part)) {
                JsonObject show = element.getAsJsonObject();
                JsonObject cinema = cinemas.get(code(show, "cinema")), movie = movies.get(code(show, "movie"));
                if (cinema == null || movie == null || (movieId != null && !movieId.equals(code(movie, "id")))) {
                    continue;
                }
                ZonedDateTime now = ZonedDateTime.now(ZoneId.of(code(cinema, "timezone"))).truncatedTo(ChronoUnit.MINUTES);
                List<ZonedDateTime> times = new ArrayList<>();
                if (part.equals("soon")) {
                    ZonedDateTime base = now.plusMinutes((5 - now.getMinute() % 5) % 5);
                    show.getAsJsonArray("inMinutes").forEach(minutes -> times.add(base.plusMinutes(minutes.getAsLong())));
                } else {
                    LocalDate today = now.minusHours(MIDNIGHT_HOUR_OFFSET).toLocalDate();
                    int from = show.has("fromDay") ? show.get("fromDay").getAsInt() : 0;
                    int to = show.has("toDay") ? show.get("toDay").getAsInt() : schedule.get("days").getAsInt() - 1;
                    for (int day = from; day <= to; day++) {
                        for (JsonElement time : show.getAsJsonArray("times")) {
                            LocalTime at = LocalTime.parse(time.getAsString());
                            LocalDate date = today.plusDays(at.getHour() < MIDNIGHT_HOUR_OFFSET ? day + 1 : day);
                            times.add(date.atTime(at).atZone(now.getZone()));
                        }
                    }
                }
                for (ZonedDateTime time : times) {
                    if (!time.isBefore(now)) {
                        JsonObject session = session(region, language, schedule, show, cinema, movie, time);
                        sessions.putIfAbsent(code(session, "id"), session);
                    }
                }
            }
        }
        JsonArray result = new JsonArray();
        sessions.values().forEach(result::add);
        return result;
    }

    private static JsonObject session(String region, String language, JsonObject schedule, JsonObject show,
                                      JsonObject cinema, JsonObject movie, ZonedDateTime time) {
        String id = code(cinema, "id") + "-" + code(movie, "id") + "-" + time.format(ID_TIME);
        JsonObject session = new JsonObject();
        session.addProperty("id", id);
        session.addProperty("languageCode", language);
        session.addProperty("regionCode", region);
        session.addProperty("movieId", code(movie, "id"));
        session.addProperty("movieTitle", code(movie, "title"));
        session.addProperty("movieClassification", code(movie, "rating"));
        session.addProperty("movieGenre", code(movie, "genre"));
        session.addProperty("cinemaId", code(cinema, "id"));
        session.addProperty("experience", code(show, "experience"));
        session.addProperty("attributes", code(show, "attributes"));
        session.addProperty("seats", (show.has("seats") ? show : schedule).get("seats").getAsInt());
        session.addProperty("bookingUrl", code(schedule, "bookingUrl").replace("{region}", region.toLowerCase(Locale.ROOT))
                .replace("{language}", language).replace("{session}", id));
        // Tags as the filter options make them: "<category tag>:<option tag>", joined by "::".
        session.addProperty("filterTags", "g:" + code(movie, "genre").toLowerCase(Locale.ROOT)
                + "::l:" + code(movie, "language").toLowerCase(Locale.ROOT));
        session.addProperty("showtime", time.format(SHOWTIME));
        session.addProperty("displayDate", Integer.parseInt(time.minusHours(MIDNIGHT_HOUR_OFFSET).format(DISPLAY_DATE)));
        return session;
    }

    private JsonObject personalisation(String region, String language) {
        Map<String, JsonObject> movies = byId(localised("movies", region, language));
        JsonArray order = new JsonArray();
        data("personalisation").getAsJsonObject().getAsJsonArray("order").forEach(id -> {
            if (movies.containsKey(id.getAsString())) order.add(id);
        });
        JsonObject response = new JsonObject();
        response.add("order", order);
        return response;
    }

    /** Prepare-now orders of the region's cinemas, their showtime the given minutes from now. */
    private JsonArray prepare(String region, String language) {
        Map<String, JsonObject> cinemas = byId(localised("cinemas", region, language));
        JsonArray orders = new JsonArray();
        for (JsonElement element : localised("prepare", region, language)) {
            JsonObject order = element.getAsJsonObject(), cinema = cinemas.get(code(order, "cinema"));
            if (cinema != null) {
                JsonObject result = new JsonObject();
                result.add("collectionId", order.get("collectionId"));
                result.add("prepareUrl", order.get("prepareUrl"));
                result.addProperty("showtime", ZonedDateTime.now(ZoneId.of(code(cinema, "timezone")))
                        .plusMinutes(order.get("inMinutes").getAsLong()).format(SHOWTIME));
                orders.add(result);
            }
        }
        return orders;
    }

    private JsonObject promotion(String region, String language, String slot) {
        for (JsonElement promotion : localised("promotions", region, language)) {
            if (code(promotion, "slot").equals(slot)) {
                promotion.getAsJsonObject().remove("regionCode");
                promotion.getAsJsonObject().remove("languageCode");
                return promotion.getAsJsonObject();
            }
        }
        return null;
    }

    /** The event's template with the items of the movie the identifier names (slug, id or session id). */
    private JsonObject tracking(String event, Map<String, String> query) {
        JsonElement template = data("tracking").getAsJsonObject().getAsJsonObject("events").get(event);
        if (template == null) {
            return null;
        }
        JsonObject response = template.deepCopy().getAsJsonObject();
        String identifier = query.getOrDefault("identifier", "");
        List<String> names = new ArrayList<>(List.of(identifier.split("-")));
        names.add(identifier);
        JsonArray items = new JsonArray();
        for (JsonElement movie : data("movies").getAsJsonArray()) {
            if (names.contains(code(movie, "id")) || names.contains(code(movie, "slug"))) {
                items.add(trackingItem(movie.getAsJsonObject()));
            }
        }
        response.add("items", items);
        response.addProperty("zone", query.getOrDefault("zone", ""));
        return response;
    }

    private static JsonObject trackingItem(JsonObject movie) {
        JsonObject item = new JsonObject(), dimensions = new JsonObject();
        item.addProperty("item_name", code(movie, "slug"));
        item.addProperty("item_id", code(movie, "id"));
        item.addProperty("item_category", code(movie, "genre"));
        item.addProperty("item_variant", code(movie, "language"));
        dimensions.addProperty("movie_title", code(movie, "title"));
        item.add("event_level_dimensions", dimensions);
        return item;
    }

    /** Issues a web session for a sign-in's tokens; the session id also goes out as a cookie. */
    private JsonObject auth(String body) {
        JsonObject fields = JsonParser.parseString(body).getAsJsonObject(), response = new JsonObject();
        JsonElement accessToken = fields.get("accessToken");
        if (accessToken == null || accessToken.isJsonNull() || !accessTokens.contains(accessToken.getAsString())) {
            response.addProperty("error", "invalid_token");
            return response;
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        webSessions.put(sessionId, accessToken.getAsString());
        response.addProperty("sessionId", sessionId);
        return response;
    }

    /** Ends the web sessions the cookie names. */
    private JsonObject logout(String cookie) {
        int ended = 0;
        Matcher matcher = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
        while (matcher.find()) {
            if (webSessions.remove(matcher.group(1)) != null) ended++;
        }
        JsonObject response = new JsonObject();
        response.addProperty("ended", ended);
        return response;
    }

    // Sign-in

    /** Signs the user in for an authorize request: the redirect back to the app with a code. */
    private String authorize(Map<String, String> query) {
        String redirectUri = query.get("redirect_uri"), state = query.get("state");
        if (redirectUri == null || state == null || !"code".equals(query.get("response_type"))
                || !"S256".equals(query.get("code_challenge_method"))) {
            throw new IllegalArgumentException("invalid_request");
        }
        String code = UUID.randomUUID().toString();
        authorizations.put(code, new HashMap<>(query));
        return redirectUri + "?code=" + code + "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
    }

    /** Exchanges an authorization code (with its PKCE verifier) or a refresh token for credentials. */
    private JsonObject token(JsonObject request) {
        String grant = code(request, "grant_type"), clientId = code(request, "client_id");
        String nonce = null;
        if (grant.equals("authorization_code")) {
            Map<String, String> authorization = authorizations.remove(code(request, "code"));
            if (authorization == null || !authorization.get("client_id").equals(clientId)
                    || !authorization.get("redirect_uri").equals(code(request, "redirect_uri"))
                    || !authorization.get("code_challenge").equals(base64(sha256(code(request, "code_verifier"))))) {
                // A failed exchange reaches handle's catch and goes back as a 400 plain-text
                // reply, not as the JSON error object with an "error" field that an OAuth 2.0
                // token endpoint sends.
                throw new IllegalArgumentException("invalid_grant");
            }
            nonce = authorization.get("nonce");
        } else if (!grant.equals("refresh_token") || !refreshTokens.contains(code(request, "refresh_token"))) {
            throw new IllegalArgumentException("invalid_grant");
        }
        long now = System.currentTimeMillis() / 1000, expiresIn = 86400;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", baseUrl);
        claims.addProperty("sub", "auth0|" + userId);
        claims.addProperty("aud", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + expiresIn);
        claims.addProperty("mafid", userId.substring(0, 10));
        if (nonce != null) claims.addProperty("nonce", nonce);
        JsonObject credentials = new JsonObject();
        String accessToken = UUID.randomUUID().toString(), refreshToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        refreshTokens.add(refreshToken);
        credentials.addProperty("access_token", accessToken);
        credentials.addProperty("refresh_token", refreshToken);
        credentials.addProperty("id_token", idToken(claims));
        credentials.addProperty("token_type", "Bearer");
        credentials.addProperty("expires_in", expiresIn);
        return credentials;
    }

    private String idToken(JsonObject claims) {
        String content = base64("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"stub\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(content.getBytes(StandardCharsets.US_ASCII));
            return content + "." + base64(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key that verifies the ID tokens, as a JSON Web Key Set. */
    private JsonObject jwks() {
        RSAPublicKey key = (RSAPublicKey) signingKey.getPublic();
        // This key set carries only n and e. Auth0's key sets also carry the key's x5c certificate
        // chain and its x5t thumbprint, so a verifier that reads the key from x5c finds none here.
        JsonObject jwk = new JsonObject(), jwks = new JsonObject();
        jwk.addProperty("kty", "RSA");
        jwk.addProperty("use", "sig");
        jwk.addProperty("alg", "RS256");
        jwk.addProperty("kid", "stub");
        jwk.addProperty("n", base64(unsigned(key.getModulus().toByteArray())));
        jwk.addProperty("e", base64(unsigned(key.getPublicExponent().toByteArray())));
        JsonArray keys = new JsonArray();
        keys.add(jwk);
        jwks.add("keys", keys);
        return jwks;
    }

    private static byte[] unsigned(byte[] bytes) {
        return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // Data

    /** A data file, read from the class path (stub-data/) or else from stubs/server/data on disk. */
    private JsonElement data(String name) {
        return data.computeIfAbsent(name, key -> {
            String file = key + ".json";
            try (InputStream stream = StubServer.class.getClassLoader().getResourceAsStream("stub-data/" + file)) {
                String text;
                if (stream != null) {
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                } else {
                    Path path = Path.of("stubs/server/data", file);
                    text = Files.readString(Files.exists(path) ? path : Path.of("data", file));
                }
                return JsonParser.parseString(text.replace("{base}", baseUrl));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Copies of a data file's objects for one region and language: those whose regionCode is the
     * region, or whose "regions" list holds it, or that name no region; with regionCode and
     * languageCode set and {region}/{language} in their texts filled in.
     */
    private JsonArray localised(String name, String region, String language) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data(name).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            boolean inRegion = item.has("regionCode") ? code(item, "regionCode").equals(region)
                    : !item.has("regions") || item.getAsJsonArray("regions").contains(new JsonPrimitive(region));
            if (inRegion) {
                JsonObject copy = substitute(item, region, language).getAsJsonObject();
                copy.remove("regions");
                copy.addProperty("regionCode", region);
                copy.addProperty("languageCode", language);
                result.add(copy);
            }
        }
        return result;
    }

    private static JsonElement substitute(JsonElement element, String region, String language) {
        return JsonParser.parseString(element.toString()
                .replace("{region}", region.toLowerCase(Locale.ROOT)).replace("{language}", language));
    }

    private boolean known(String region, String language) {
        for (JsonElement element : data("regions").getAsJsonArray()) {
            if (code(element, "regionCode").equals(region) && code(element, "languageCode").equals(language)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, JsonObject> byId(JsonArray items) {
        Map<String, JsonObject> map = new HashMap<>();
        items.forEach(item -> map.put(code(item, "id"), item.getAsJsonObject()));
        return map;
    }

    private static String code(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsString();
    }

    // HTTP helpers

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] png(String kind) {
        Object[] spec = IMAGE_KINDS.get(kind);
        BufferedImage image = new BufferedImage((int) spec[1], (int) spec[2], BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor((Color) spec[0]);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
