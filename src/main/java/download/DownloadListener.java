/*
 * Callbacks for one download, keyed by URL: progress total, request body, response body and
 * failure; either body callback may throw IOException.
 */
package download;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface DownloadListener {
  void onProgress(String url, long total);

  void onResponseBody(String url, ResponseBody responseBody) throws IOException;

  void onFailure(String url, Exception e);

  void onRequestBody(String url, RequestBody requestBody) throws IOException;
}
