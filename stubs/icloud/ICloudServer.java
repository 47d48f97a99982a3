// Stand-in for Apple's iCloud web services (setup, Apple ID sign-in, contacts, CloudKit photos and
// photo downloads): a loopback HTTP server that answers from the accounts, contacts and photos it is given, and
// prints each verification code it sends, as the account's owner reads it.
package icloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ICloudServer {

    /** An Apple ID with its password, verification kind (1 SMS, 2 trusted device), contacts and photos. */
    public static class Account {
        public final String appleId;
        public final String password;
        public final int hsaVersion;
        public final String dsid = String.valueOf(10000000 + new SecureRandom().nextInt(80000000));
        public final List<Contact> contacts = new ArrayList<>();
        public final List<Photo> photos = new ArrayList<>();
        /** The last code sent to the account's phone or trusted device, as its owner would read it. */
        public volatile String lastCode;

        public Account(String appleId, String password, int hsaVersion) {
            this.appleId = appleId;
            this.password = password;
            this.hsaVersion = hsaVersion;
        }
    }

    public static class Contact {
        public final String firstName;
        public final String lastName;
        /** number, label, number, label ... */
        public final String[] phones;

        public Contact(String firstName, String lastName, String... phones) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.phones = phones;
        }
    }

    public static class Photo {
        public final String fileName;
        public final byte[] data;
        public final long created;
        public final long modified;

        public Photo(String fileName, byte[] data, long created, long modified) {
            this.fileName = fileName;
            this.data = data;
            this.created = created;
            this.modified = modified;
        }
    }

    private static class Session {
        final Account account;
        boolean verified;
        String code;

        Session(Account account) {
            this.account = account;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Web sessions by their X-APPLE-WEBAUTH-TOKEN cookie. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Apple ID sign-in sessions by X-Apple-ID-Session-Id. */
    private final Map<String, Session> idmsaSessions = new ConcurrentHashMap<>();
    /** Tokens handed out after a trusted-device code, by token. */
    private final Map<String, Account> sessionTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    public ICloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addAccount(Account account) {
        accounts.put(account.appleId, account);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/setup/ws/1/login":
                    login(exchange, body);
                    break;
                case "/setup/ws/1/listDevices":
                    listDevices(exchange);
                    break;
                case "/setup/ws/1/sendVerificationCode":
                    sendVerificationCode(exchange);
                    break;
                case "/setup/ws/1/validateVerificationCode":
                    validateVerificationCode(exchange, body);
                    break;
                case "/appleauth/auth/signin":
                    signin(exchange, body);
                    break;
                case "/appleauth/auth/verify/trusteddevice/securitycode":
                    verifyTrustedDevice(exchange, body);
                    break;
                case "/setup/ws/1/accountLogin":
                    accountLogin(exchange, body);
                    break;
                case "/co/startup":
                    contactsStartup(exchange, query);
                    break;
                case "/co/contacts":
                    contacts(exchange, query);
                    break;
                case "/database/1/com.apple.photos.cloud/production/private/records/query":
                    photoRecords(exchange, query, body);
                    break;
                default:
                    if (path.startsWith("/photo/")) {
                        download(exchange, path.substring("/photo/".length()));
                    } else {
                        send(exchange, 404, "{\"error\":\"not found\"}");
                    }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void login(HttpExchange exchange, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        Account account = accounts.get(request.get("apple_id").getAsString());
        if (account == null || !account.password.equals(request.get("password").getAsString())) {
            send(exchange, 401, "{\"error\":\"Invalid email/password combination.\"}");
            return;
        }
        Session session = new Session(account);
        session.verified = account.hsaVersion == 0;
        openSession(exchange, session);
    }

    private void openSession(HttpExchange exchange, Session session) throws IOException {
        String token = newToken();
        sessions.put(token, session);
        exchange.getResponseHeaders().add("Set-Cookie", "X-APPLE-WEBAUTH-TOKEN=" + token + "; Path=/");
        send(exchange, 200, accountReply(session));
    }

    private String accountReply(Session session) {
        JsonObject dsInfo = new JsonObject();
        dsInfo.addProperty("dsid", session.account.dsid);
        dsInfo.addProperty("appleId", session.account.appleId);
        dsInfo.addProperty("hsaVersion", session.account.hsaVersion);
        JsonObject services = new JsonObject();
        for (String name : new String[]{"contacts", "ckdatabasews"}) {
            JsonObject service = new JsonObject();
            service.addProperty("url", url());
            service.addProperty("status", "active");
            services.add(name, service);
        }
        JsonObject reply = new JsonObject();
        reply.add("dsInfo", dsInfo);
        reply.addProperty("hsaChallengeRequired", !session.verified);
        reply.add("webservices", services);
        return reply.toString();
    }

    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("X-APPLE-WEBAUTH-TOKEN")) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private void listDevices(HttpExchange exchange) throws IOException {
        Session session = session(exchange);
        if (session == null) {
            send(exchange, 401, "{\"error\":\"no session\"}");
            return;
        }
        String phone = session.account.appleId.hashCode() % 100 + "";
        send(exchange, 200, "{\"devices\":[{\"deviceType\":\"SMS\",\"deviceId\":\"1\",\"areaCode\":\"\","
                + "\"phoneNumber\":\"********" + phone + "\"}]}");
    }

    private void sendVerificationCode(HttpExchange exchange) throws IOException {
        Session session = session(exchange);
        if (session == null) {
            send(exchange, 401, "{\"error\":\"no session\"}");
            return;
        }
        // A code already sent stays valid until it is used; a resend repeats it.
        if (session.code == null) {
            session.code = newCode(session.account);
        }
        send(exchange, 200, "{\"success\":true}");
    }

    private void validateVerificationCode(HttpExchange exchange, String body) throws IOException {
        Session session = session(exchange);
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (session == null || session.code == null
                || !session.code.equals(request.get("verificationCode").getAsString())) {
            send(exchange, 400, "{\"errorCode\":-21669,\"errorMessage\":\"Incorrect verification code.\"}");
            return;
        }
        session.verified = true;
        session.code = null;
        send(exchange, 200, accountReply(session));
    }

    private void signin(HttpExchange exchange, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        Account account = accounts.get(request.get("accountName").getAsString());
        if (account == null || !account.password.equals(request.get("password").getAsString())) {
            send(exchange, 401, "{\"serviceErrors\":[{\"code\":\"-20101\"}]}");
            return;
        }
        Session session = new Session(account);
        session.code = newCode(account);
        String id = newToken();
        idmsaSessions.put(id, session);
        exchange.getResponseHeaders().add("X-Apple-ID-Session-Id", id);
        exchange.getResponseHeaders().add("scnt", newToken());
        send(exchange, 409, "{\"authType\":\"hsa2\"}");
    }

    private void verifyTrustedDevice(HttpExchange exchange, String body) throws IOException {
        String id = exchange.getRequestHeaders().getFirst("X-Apple-ID-Session-Id");
        Session session = id == null ? null : idmsaSessions.get(id);
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String code = request.getAsJsonObject("securityCode").get("code").getAsString();
        if (session == null || session.code == null || !session.code.equals(code)) {
            send(exchange, 400, "{\"service_errors\":[{\"code\":\"-21669\"}]}");
            return;
        }
        idmsaSessions.remove(id);
        String token = newToken();
        sessionTokens.put(token, session.account);
        exchange.getResponseHeaders().add("X-Apple-Session-Token", token);
        send(exchange, 204, null);
    }

    private void accountLogin(HttpExchange exchange, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        Account account = sessionTokens.remove(request.get("dsWebAuthToken").getAsString());
        if (account == null) {
            send(exchange, 421, "{\"error\":\"Missing X-APPLE-WEBAUTH-TOKEN cookie\"}");
            return;
        }
        Session session = new Session(account);
        session.verified = true;
        openSession(exchange, session);
    }

    private Session verifiedSession(HttpExchange exchange, Map<String, String> query) throws IOException {
        Session session = session(exchange);
        if (session == null || !session.verified || !session.account.dsid.equals(query.get("dsid"))) {
            send(exchange, 401, "{\"error\":\"Authentication required\"}");
            return null;
        }
        return session;
    }

    private void contactsStartup(HttpExchange exchange, Map<String, String> query) throws IOException {
        Session session = verifiedSession(exchange, query);
        if (session != null) {
            send(exchange, 200, "{\"prefToken\":\"" + session.account.dsid + "-pref\",\"syncToken\":\""
                    + session.account.dsid + "-" + session.account.contacts.size() + "\"}");
        }
    }

    private void contacts(HttpExchange exchange, Map<String, String> query) throws IOException {
        Session session = verifiedSession(exchange, query);
        if (session == null) {
            return;
        }
        if (query.get("prefToken") == null || query.get("syncToken") == null) {
            send(exchange, 400, "{\"error\":\"missing tokens\"}");
            return;
        }
        JsonArray list = new JsonArray();
        int id = 0;
        for (Contact contact : session.account.contacts) {
            id++;
            // Keys in the order the contacts service writes them.
            JsonObject item = new JsonObject();
            item.addProperty("firstName", contact.firstName);
            item.addProperty("lastName", contact.lastName);
            item.addProperty("contactId", UUID.nameUUIDFromBytes((session.account.dsid + id).getBytes()).toString());
            if (contact.phones.length > 0) {
                JsonArray phones = new JsonArray();
                for (int i = 0; i + 1 < contact.phones.length; i += 2) {
                    JsonObject phone = new JsonObject();
                    phone.addProperty("field", contact.phones[i]);
                    phone.addProperty("label", contact.phones[i + 1]);
                    phones.add(phone);
                }
                item.add("phones", phones);
            }
            item.addProperty("etag", "C=" + id + "@U=" + session.account.dsid);
            item.addProperty("isGuardianApproved", false);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("contacts", list);
        send(exchange, 200, reply.toString());
    }

    private void photoRecords(HttpExchange exchange, Map<String, String> query, String body) throws IOException {
        Session session = verifiedSession(exchange, query);
        if (session == null) {
            return;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        int start = 0;
        for (com.google.gson.JsonElement filter : request.getAsJsonObject("query").getAsJsonArray("filterBy")) {
            JsonObject object = filter.getAsJsonObject();
            if ("startRank".equals(object.get("fieldName").getAsString())) {
                start = object.getAsJsonObject("fieldValue").get("value").getAsInt();
            }
        }
        int limit = request.get("resultsLimit").getAsInt();
        List<Photo> photos = session.account.photos;
        JsonArray records = new JsonArray();
        for (int i = start; i < photos.size() && i < start + limit; i++) {
            Photo photo = photos.get(i);
            JsonObject fileName = new JsonObject();
            fileName.addProperty("value", Base64.getEncoder().encodeToString(photo.fileName.getBytes(StandardCharsets.UTF_8)));
            fileName.addProperty("type", "ENCRYPTED_BYTES");
            JsonObject res = new JsonObject();
            res.addProperty("size", photo.data.length);
            res.addProperty("downloadURL", url() + "/photo/" + session.account.dsid + "/" + i);
            JsonObject original = new JsonObject();
            original.add("value", res);
            original.addProperty("type", "ASSETID");
            JsonObject fields = new JsonObject();
            fields.add("filenameEnc", fileName);
            fields.add("resOriginalRes", original);
            JsonObject record = new JsonObject();
            record.addProperty("recordName", session.account.dsid + "-" + i);
            record.addProperty("recordType", "CPLMaster");
            record.add("fields", fields);
            JsonObject created = new JsonObject();
            created.addProperty("timestamp", photo.created);
            record.add("created", created);
            JsonObject modified = new JsonObject();
            modified.addProperty("timestamp", photo.modified);
            record.add("modified", modified);
            records.add(record);
        }
        JsonObject reply = new JsonObject();
        reply.add("records", records);
        send(exchange, 200, reply.toString());
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.dsid.equals(parts[0])) {
                account = candidate;
            }
        }
        int index = parts.length == 2 ? Integer.parseInt(parts[1]) : -1;
        if (account == null || index < 0 || index >= account.photos.size()) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        byte[] data = account.photos.get(index).data;
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private String newCode(Account account) {
        String code = String.format("%06d", random.nextInt(1000000));
        account.lastCode = code;
        // what the account's owner reads on the trusted device or phone
        System.out.println("iCloud: verification code " + code + " for " + account.appleId
                + (account.hsaVersion == 1 ? " (SMS)" : " (trusted device)"));
        return code;
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
