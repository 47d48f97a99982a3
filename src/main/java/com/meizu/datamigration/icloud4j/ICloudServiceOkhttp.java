package com.meizu.datamigration.icloud4j;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.datamigration.icloud4j.json.TrustedDevice;
import com.meizu.datamigration.icloud4j.json.TrustedDeviceResponse;
import com.meizu.datamigration.icloud4j.json.TrustedDevices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An iCloud session: signs in with an Apple ID, passes the two-factor code (SMS to a trusted
 * phone, or a code pushed to a trusted device through the idmsa sign-in) and then serves the
 * contacts and photo services with the session's cookies, dsid and web service map. The session
 * is kept in the app's preferences, so every client made by create() for the same app shares it.
 * The service hosts are read from the system properties "icloud.setup.url" and "icloud.auth.url".
 */
public class ICloudServiceOkhttp {
    public static final String SETUP_URL_PROPERTY = "icloud.setup.url";
    public static final String AUTH_URL_PROPERTY = "icloud.auth.url";
    private static final String PREFS = "icloud_session";
    private static final MediaType JSON = MediaType.get("application/json;charset=utf-8");

    private final SharedPreferences prefs;
    private final OkHttpClient okHttpClient;
    private final Gson gson = new Gson();
    private final Session session;

    public static ICloudServiceOkhttp create(Context context, OkHttpClient.Builder builder) {
        return new ICloudServiceOkhttp(context, builder);
    }

    /** The app's one session, shared by every client made in the process. */
    private static class Session {
        final Map<String, Cookie> cookies = new HashMap<>();
        String clientId;
        String dsid;
        int authMethod;
        Map webServices;
        String idmsaSession;
        String scnt;
        TrustedDevice smsDevice;
    }

    private static Session shared;

    public ICloudServiceOkhttp(Context context, OkHttpClient.Builder builder) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (ICloudServiceOkhttp.class) {
            if (shared == null) {
                shared = new Session();
                load(shared);
            }
            session = shared;
        }
        final Map<String, Cookie> cookies = session.cookies;
        okHttpClient = builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                synchronized (cookies) {
                    for (Cookie cookie : list) {
                        cookies.put(cookie.name(), cookie);
                    }
                }
                save();
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> result = new ArrayList<>();
                synchronized (cookies) {
                    for (Cookie cookie : cookies.values()) {
                        if (cookie.matches(url)) {
                            result.add(cookie);
                        }
                    }
                }
                return result;
            }
        }).build();
    }

    private static String setupUrl() {
        return System.getProperty(SETUP_URL_PROPERTY, "https://setup.icloud.com");
    }

    private static String authUrl() {
        return System.getProperty(AUTH_URL_PROPERTY, "https://idmsa.apple.com");
    }

    private void load(Session session) {
        Map<String, Cookie> cookies = session.cookies;
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().toUpperCase();
        }
        session.clientId = clientId;
        session.dsid = prefs.getString("dsid", null);
        session.authMethod = prefs.getInt("auth_method", 0);
        String services = prefs.getString("web_services", null);
        session.webServices = services == null ? new HashMap() : gson.fromJson(services, Map.class);
        session.idmsaSession = prefs.getString("idmsa_session", null);
        session.scnt = prefs.getString("scnt", null);
        Set<String> saved = prefs.getStringSet("cookies", new HashSet<String>());
        synchronized (cookies) {
            for (String line : saved) {
                int split = line.indexOf(' ');
                HttpUrl url = HttpUrl.parse(line.substring(0, split));
                Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(split + 1));
                if (cookie != null) {
                    cookies.put(cookie.name(), cookie);
                }
            }
        }
    }

    private void save() {
        Map<String, Cookie> cookies = session.cookies;
        Set<String> saved = new HashSet<>();
        synchronized (cookies) {
            for (Cookie cookie : cookies.values()) {
                saved.add((cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path()
                        + " " + cookie.toString());
            }
        }
        prefs.edit().putString("client_id", session.clientId)
                .putString("dsid", session.dsid)
                .putInt("auth_method", session.authMethod)
                .putString("web_services", gson.toJson(session.webServices))
                .putString("idmsa_session", session.idmsaSession)
                .putString("scnt", session.scnt)
                .putStringSet("cookies", saved)
                .commit();
    }

    /**
     * Forgets the signed-in account, its cookies and any pending code request.
     */
    public void reset() {
        synchronized (session.cookies) {
            session.cookies.clear();
        }
        session.dsid = null;
        session.authMethod = 0;
        session.webServices = new HashMap();
        session.idmsaSession = null;
        session.scnt = null;
        session.smsDevice = null;
        save();
    }

    /**
     * Signs in; returns the account reply (dsInfo, webservices) or null when the Apple ID or
     * password is refused or the service can't be reached.
     */
    public Map authenticate(String appleId, char[] password) {
        Map<String, Object> body = new HashMap<>();
        body.put("apple_id", appleId);
        body.put("password", new String(password));
        body.put("extended_login", true);
        Map reply = postSetup("/setup/ws/1/login", gson.toJson(body));
        if (reply != null) {
            readAccount(reply);
        }
        return reply;
    }

    private void readAccount(Map reply) {
        Map dsInfo = (Map) reply.get("dsInfo");
        if (dsInfo != null) {
            session.dsid = String.valueOf(dsInfo.get("dsid"));
            Object hsaVersion = dsInfo.get("hsaVersion");
            session.authMethod = hsaVersion instanceof Number ? ((Number) hsaVersion).intValue() : 0;
        }
        Object services = reply.get("webservices");
        if (services instanceof Map) {
            session.webServices = (Map) services;
        }
        save();
    }

    /**
     * The account's verification kind: 1 two-step (SMS to a trusted phone), 2 two-factor (code
     * on a trusted device), 0 none.
     */
    public int getAuthMethod() {
        return session.authMethod;
    }

    /**
     * Asks the service to send a code by SMS to the account's first trusted phone.
     */
    public boolean sendCode() {
        Response response = execute(setupRequest("/setup/ws/1/listDevices").get().build());
        if (response == null) {
            return false;
        }
        TrustedDevices devices = null;
        try {
            if (response.isSuccessful()) {
                devices = gson.fromJson(response.body().string(), TrustedDevices.class);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            response.close();
        }
        if (devices == null || devices.devices == null || devices.devices.length == 0) {
            return false;
        }
        session.smsDevice = devices.devices[0];
        return postSetup("/setup/ws/1/sendVerificationCode", gson.toJson(session.smsDevice)) != null;
    }

    /**
     * Checks a code sent by SMS; true once the service accepts it for this session.
     */
    public boolean verifySmsCode(String code) {
        TrustedDeviceResponse body = new TrustedDeviceResponse();
        if (session.smsDevice != null) {
            body.deviceType = session.smsDevice.deviceType;
            body.deviceId = session.smsDevice.deviceId;
            body.areaCode = session.smsDevice.areaCode;
            body.phoneNumber = session.smsDevice.phoneNumber;
        }
        body.verificationCode = code;
        body.trustBrowser = true;
        Map reply = postSetup("/setup/ws/1/validateVerificationCode", gson.toJson(body));
        if (reply == null) {
            return false;
        }
        readAccount(reply);
        return true;
    }

    /**
     * Signs in at the Apple ID service, which pushes a code to the trusted devices and opens a
     * sign-in session (see getSession()) that the code is then checked against.
     */
    public boolean authenticateIdmsa(String appleId, char[] password) {
        Map<String, Object> body = new HashMap<>();
        body.put("accountName", appleId);
        body.put("password", new String(password));
        body.put("rememberMe", true);
        Response response = execute(authRequest("/appleauth/auth/signin")
                .post(RequestBody.create(JSON, gson.toJson(body))).build());
        if (response == null) {
            return false;
        }
        try {
            // 409: the account needs the second factor; 200: signed in without one.
            if (response.code() == 409 || response.isSuccessful()) {
                synchronized (session) {
                    session.idmsaSession = response.header("X-Apple-ID-Session-Id");
                    session.scnt = response.header("scnt");
                    save();
                }
                return session.idmsaSession != null;
            }
            return false;
        } finally {
            response.close();
        }
    }

    public String getSession() {
        return session.idmsaSession;
    }

    /**
     * Checks a code shown on a trusted device, then opens the iCloud session with the token the
     * Apple ID service hands back.
     */
    public boolean verifyTrustedCode(String code) {
        if (session.idmsaSession == null) {
            return false;
        }
        Map<String, Object> securityCode = new HashMap<>();
        securityCode.put("code", code);
        Map<String, Object> body = new HashMap<>();
        body.put("securityCode", securityCode);
        Response response = execute(authRequest("/appleauth/auth/verify/trusteddevice/securitycode")
                .post(RequestBody.create(JSON, gson.toJson(body))).build());
        if (response == null) {
            return false;
        }
        String token;
        try {
            if (!response.isSuccessful()) {
                return false;
            }
            token = response.header("X-Apple-Session-Token");
        } finally {
            response.close();
        }
        if (token == null) {
            return false;
        }
        Map<String, Object> login = new HashMap<>();
        login.put("dsWebAuthToken", token);
        login.put("extended_login", true);
        Map reply = postSetup("/setup/ws/1/accountLogin", gson.toJson(login));
        if (reply == null) {
            return false;
        }
        readAccount(reply);
        return true;
    }

    public Map getWebServicesMap() {
        return session.webServices;
    }

    public String getSessionId() {
        return session.dsid;
    }

    public String getClientId() {
        return session.clientId;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void populateUriParameters(HttpUrl.Builder builder) {
        builder.addQueryParameter("clientBuildNumber", "14E45");
        builder.addQueryParameter("clientId", session.clientId);
        if (session.dsid != null) {
            builder.addQueryParameter("dsid", session.dsid);
        }
    }

    public void populateRequestHeadersParameters(Request.Builder builder) {
        builder.header("Origin", "https://www.icloud.com");
        builder.header("Referer", "https://www.icloud.com/");
        builder.header("User-Agent", "Opera/9.52 (X11; Linux i686; U; en)");
    }

    private Request.Builder setupRequest(String path) {
        HttpUrl.Builder url = HttpUrl.get(setupUrl() + path).newBuilder();
        populateUriParameters(url);
        Request.Builder builder = new Request.Builder().url(url.build());
        populateRequestHeadersParameters(builder);
        return builder;
    }

    private Request.Builder authRequest(String path) {
        Request.Builder builder = new Request.Builder().url(authUrl() + path)
                .header("Accept", "application/json")
                .header("X-Apple-Widget-Key", session.clientId);
        if (session.idmsaSession != null) {
            builder.header("X-Apple-ID-Session-Id", session.idmsaSession);
        }
        if (session.scnt != null) {
            builder.header("scnt", session.scnt);
        }
        return builder;
    }

    private Map postSetup(String path, String json) {
        Response response = execute(setupRequest(path).post(RequestBody.create(JSON, json)).build());
        if (response == null) {
            return null;
        }
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            Map reply = gson.fromJson(response.body().string(), new TypeToken<Map<String, Object>>() {
            }.getType());
            return reply == null ? new HashMap() : reply;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            response.close();
        }
    }

    private Response execute(Request request) {
        try {
            return okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
