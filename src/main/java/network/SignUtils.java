package network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Signed form posts to the migration server: each request carries a nonce and the MD5 of the
 * nonce with the app's key. The "datamigration.server" setting (e.g. http://127.0.0.1:8080)
 * replaces the server's scheme, host and port; the key comes from "datamigration.sign.key".
 */
public final class SignUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private SignUtils() {
    }

    public static String getSecretKey() {
        return System.getProperty("datamigration.sign.key", "");
    }

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where a server URL goes: the setting's scheme, host and port with the URL's path. */
    public static String resolve(String url) {
        String server = System.getProperty("datamigration.server");
        HttpUrl parsed = HttpUrl.parse(url);
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        if (parsed == null || base == null) {
            return url;
        }
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    public static void postForm(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(resolve(url)).post(form.build()).build();
        CLIENT.newCall(request).enqueue(callback);
    }
}
