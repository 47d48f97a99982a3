package download;

import java.io.IOException;

import okhttp3.b0_2;
import okhttp3.d0_2;

/**
 * Callbacks for a download, each keyed by the request URL.
 */
public interface DownloadListener {
  void onProgress(String url, long total);

  void onResponseBody(String url, d0_2 responseBody) throws IOException;

  void onFailure(String url, Exception e);

  void onRequestBody(String url, b0_2 requestBody) throws IOException;
}
