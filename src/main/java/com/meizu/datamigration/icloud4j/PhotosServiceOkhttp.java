/*
 * Queries the private photos database of the ckdatabasews web service over OkHttp and turns its
 * paged replies into photo records. Every request goes to the records/query endpoint built in the
 * constructor. It carries the URI parameters from populateUriParameters and the headers supplied
 * by ICloudServiceOkhttp. getAllRecords() drives the paging: it serializes the static
 * PhotoQueryObj, sends it through getBatchRecords and hands each reply body to the static
 * ParseRecord. It then moves the startRank offset forward until a page yields no records. The
 * query object and the parser are static, so every instance of the class shares them.
 */
package com.meizu.datamigration.icloud4j;

import com.google.gson.Gson;
import com.meizu.datamigration.icloud4j.photo.ParseRecord;
import com.meizu.datamigration.icloud4j.photo.PhotoQueryObj;
import com.meizu.datamigration.icloud4j.photo.PhotoRecord;
import com.meizu.datamigration.icloud4j.result.ICloudResult;
import com.meizu.datamigration.icloud4j.result.PhotoICloudResult;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PhotosServiceOkhttp {

    private static final String TAG = "PhotosServiceOkhttp";
    /**
     * Supplies the web services map, the session and client ids, the shared request headers and
     * the OkHttp client used for every call.
     */
    private final ICloudServiceOkhttp iCloudService;

    private final String serviceRoot;
    private final String endPoint;
    /**
     * Static, so all instances share it; getAllRecords() resets its offset to 0 and then advances
     * it page by page.
     */
    private static PhotoQueryObj photoQueryObj = new PhotoQueryObj();
    /**
     * Static parser whose record list setmJsonStr clears before each page is parsed.
     */
    private static ParseRecord mParseRecord = new ParseRecord();
    private Gson gson = new Gson();

    /**
     * Casting a missing ckdatabasews entry gives null, and calling get on it throws
     * NullPointerException, so construction fails without that entry.
     */
    public PhotosServiceOkhttp(ICloudServiceOkhttp iCloudService) {
        this.iCloudService = iCloudService;
        this.serviceRoot =
                (String) ((Map) iCloudService.getWebServicesMap().get("ckdatabasews")).get("url");
        this.endPoint = (this.serviceRoot + "/database/1/com.apple.photos.cloud/production/private");
    }

    /**
     * Sends a query body built by the caller and returns the raw reply text. A failed call or an
     * unreadable body yields an empty string rather than an exception, so an empty result covers
     * both failure and an empty reply.
     */
    public String getAllRecords(String queryStr) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(endPoint + "/records/query?").newBuilder();

        populateUriParameters(urlBuilder);
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build());
        requestBuilder.header("Content-type", "text/plain");

        iCloudService.populateRequestHeadersParameters(requestBuilder);

        RequestBody body = RequestBody.create(
                MediaType.get("application/json;charset=utf-8"),
                queryStr);
        requestBuilder.post(body);

        Response response = null;
        try {
            response = iCloudService.getOkHttpClient().newCall(requestBuilder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(response);
        String result = "";
        if (response != null && response.body() != null) {
            try {
                // string() reads the whole body and closes it.
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        System.out.println("result = " + result);

        return result;
    }

    /**
     * Builds the same request as getAllRecords(String) but returns the Response itself, never
     * null, and leaves reading or closing the body to the caller.
     */
    private Response getBatchRecords(String queryStr) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(endPoint + "/records/query?").newBuilder();

        populateUriParameters(urlBuilder);
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build());
        requestBuilder.header("Content-type", "text/plain");

        iCloudService.populateRequestHeadersParameters(requestBuilder);

        RequestBody body = RequestBody.create(
                MediaType.get("application/json;charset=utf-8"),
                queryStr);
        requestBuilder.post(body);

        Response response = null;
        try {
            response = iCloudService.getOkHttpClient().newCall(requestBuilder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null){
            // A failed call is reported as a 503 reply without content, so the caller sees an
            // unsuccessful response it can close.
            response = new Response.Builder().request(requestBuilder.build()).protocol(Protocol.HTTP_1_1)
                    .code(503).message("Service Unavailable").body(ResponseBody.create(null, "")).build();
        }
        System.out.println("PhotosServiceOkhttp response " + response);

        return response;
    }

    /**
     * Pages through every photo record. For example, pages with 60, 60 and 12 valid records move
     * the offset from 0 to 60, to 120, to 132. The query at startRank 132 then parses to no
     * records, and the result returns with mSuccess true.
     */
    public ICloudResult getAllRecords() {
        int offset = 0;
        String rawReps;
        List<PhotoRecord> photoRecordList;
        PhotoICloudResult ret = new PhotoICloudResult();
        // Resets the shared offset so each run starts at the first rank, whatever offset an
        // earlier run left behind.
        photoQueryObj.setOffSet(0);
        for(;;) {
            Response resp = getBatchRecords(gson.toJson(photoQueryObj));
            // A reply outside the 2xx range, including the synthetic 503 from getBatchRecords,
            // ends the run with mSuccess false and the reply's status message.
            if (!resp.isSuccessful()) {
                System.out.println("response = " + resp);
                ret.mSuccess = false;
                ret.mMessage = resp.message();
                resp.close();
                return ret;
            }
            rawReps = null;
            try {
                rawReps = resp.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("PhotosServiceOkhttprawReps" + rawReps);

            // An empty or unreadable body leaves the loop for the failure exit below; a body that
            // parses to no records takes the success exit instead.
            if (rawReps == null || rawReps.isEmpty()) {
                break;
            }
            mParseRecord.setmJsonStr(rawReps);
            photoRecordList = null;
            try {
                // parse returns the parser's own list object, and the next setmJsonStr clears that
                // list.
                photoRecordList = mParseRecord.parse();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A parse IOException also leaves the list null, so a page that fails to parse ends
            // the run through this success exit.
            if (photoRecordList == null || photoRecordList.size() <= 0) {
                // End.
                ret.mSuccess = true;
                System.out.println("rawReps " + rawReps + " , end http get photo");
                return ret;
            }
            // The offset advances only by the records that passed isValid, not by the raw records
            // in the reply, so dropped records lower the next startRank.
            offset += photoRecordList.size();
            photoQueryObj.setOffSet(offset);
            ret.addBatchList(photoRecordList);
            System.out.println("addBatchList, size = " + photoRecordList.size() + " offset " + offset);
        }
        System.out.println("rawReps" + rawReps + " break photo is null ? " + ret.photoIsNull());
        ret.mSuccess = false;
        return ret;
    }

    /**
     * Adds the five query parameters that every request carries, with the session id sent as dsid;
     * a null builder is ignored.
     */
    public void populateUriParameters(HttpUrl.Builder urlBuilder) {
        if (urlBuilder != null) {
            urlBuilder.addQueryParameter("remapEnums", "true");
            urlBuilder.addQueryParameter("getCurrentSyncToken", "true");
            urlBuilder.addQueryParameter("dsid", iCloudService.getSessionId());
            urlBuilder.addQueryParameter("clientBuildNumber", "14E45");
            urlBuilder.addQueryParameter("clientId", iCloudService.getClientId());
        }
    }
}
