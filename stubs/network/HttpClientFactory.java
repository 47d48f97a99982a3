// Stand-in for the ad SDK's HTTP client factory (network.HttpClientFactory, not served) and for the ad
// tracking server it posts to: the client answers each request itself with code 200; nothing leaves the machine.
package network;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> new Response.Builder()
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("OK")
                        .body(ResponseBody.create("{\"code\":200}", MediaType.get("application/json")))
                        .build())
                .build();
    }
}
