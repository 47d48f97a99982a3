package app.netlog;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL and the reply's code and time; bodies are not read.
 */
public class RequestLogInterceptor implements Interceptor {
    private static final String TAG = "RequestLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d(TAG, "--> " + request.method() + " " + request.url().encodedPath());
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + request.url().encodedPath() + " ("
                + (System.nanoTime() - start) / 1000000 + " ms)");
        return response;
    }
}
