/*
 * Reads a user's iCloud contacts over OkHttp and turns the result into position pairs. The
 * constructor builds the startup and contacts URLs from the contacts entry of the shared service's
 * web-services map. refreshClient makes a startup call for sync tokens, passes them to a second
 * call and returns its contacts value as text. The static parseResponse scans such text for
 * contactId/etag markers and keeps the pairs IndexPair accepts.
 */
package com.meizu.datamigration.icloud4j;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meizu.datamigration.icloud4j.result.IndexPair;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class ContactsServiceOkhttp {
    private final ICloudServiceOkhttp iCloudService;

    private static final String KEY_CONTACTS = "contacts";

    Map<String, String> params = new HashMap<>();

    String serviceRoot;

    String endPoint;

    String refreshUrl;

    String nextUrl;

    public ContactsServiceOkhttp(ICloudServiceOkhttp iCloudService) {
        this.iCloudService = iCloudService;

        // Throws if the map has no contacts entry; every later URL is built from this root.
        serviceRoot = (String) ((Map) iCloudService.getWebServicesMap().get("contacts")).get("url");

        endPoint = serviceRoot + "/co";

        refreshUrl = endPoint + "/startup";

        nextUrl = endPoint + "/contacts";
    }

    /**
     * Suppresses the API-level lint warning raised by Map.getOrDefault below.
     */
    @SuppressLint("NewApi")
    public String refreshClient() {
        // Stays empty when either request throws an IOException or returns a non-success status.
        String ret = "";
        HttpUrl.Builder urlStartupBuilder = HttpUrl.get(refreshUrl).newBuilder();

        this.iCloudService.populateUriParameters(urlStartupBuilder);
        urlStartupBuilder.addQueryParameter("clientVersion", "2.1");
        urlStartupBuilder.addQueryParameter("locale", "en_US");
        urlStartupBuilder.addQueryParameter("order", "last,first");

        Response contactsResponseStartup = null;

        Request.Builder requestBuilder;
        requestBuilder = new Request.Builder().url(urlStartupBuilder.build());
        iCloudService.populateRequestHeadersParameters(requestBuilder);
        try {
            contactsResponseStartup = iCloudService.getOkHttpClient().newCall(requestBuilder.get().build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUrl.Builder urlBuilder = HttpUrl.get(nextUrl).newBuilder();

        if (contactsResponseStartup != null) {
            if (contactsResponseStartup.isSuccessful()) {
                Gson gson = new GsonBuilder().create();

                // The startup body is read as a JSON object; the contacts request needs its
                // prefToken and syncToken values.
                Map<String, String> response = (Map<String, String>) gson.fromJson(new InputStreamReader(contactsResponseStartup.body().byteStream(), Charset.forName("UTF-8")), (Type) Map.class);

                iCloudService.populateUriParameters(urlBuilder);
                urlBuilder.addQueryParameter("clientVersion", "2.1");
                urlBuilder.addQueryParameter("locale", "en_US");
                urlBuilder.addQueryParameter("order", "last,first");
                urlBuilder.addQueryParameter("prefToken", response.get("prefToken"));
                urlBuilder.addQueryParameter("syncToken", response.get("syncToken"));
                urlBuilder.addQueryParameter("limit", "0");
                urlBuilder.addQueryParameter("offset", "0");

                Response contactsResponse = null;

                requestBuilder = new Request.Builder().url(urlBuilder.build());
                iCloudService.populateRequestHeadersParameters(requestBuilder);
                try {
                    contactsResponse = iCloudService.getOkHttpClient().newCall(requestBuilder.get().build()).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (contactsResponse != null) {
                    if (contactsResponse.isSuccessful()) {
                        Map<String, Object> result = (Map) gson.fromJson(new InputStreamReader(contactsResponse.body().byteStream(), Charset.forName("UTF-8")), (Type) Map.class);
                        // The parsed value is turned back into text with toString, so nested JSON
                        // objects appear as {key=value, ...}, the form parseResponse searches for;
                        // a missing key gives an empty string.
                        ret = result.getOrDefault(KEY_CONTACTS, "").toString();
                    }
                    // Each response is closed to release its connection; the startup one is closed
                    // only after the nested call finishes.
                    contactsResponse.close();
                }
            }
            contactsResponseStartup.close();
        }
        return ret;
    }

    /**
     * The anonymous subclass keeps the generic List<IndexPair> argument, which a plain class
     * literal would lose.
     */
    public static Type getJsonType() {
        return new TypeToken<List<IndexPair>>() {
        }.getType();
    }

    public static List<IndexPair> parseResponse(String resp) {
        List<IndexPair> result = new ArrayList<>();
        List<IndexPair> cleanResult = new ArrayList<>();
        if (resp != null && !resp.isEmpty()) {
            // Record the positions of each contactId/etag pair in the raw text
            int startIndex = 0, singleIndex = 0, lastEtagIndex = 0;
            do {
                singleIndex = resp.indexOf("contactId=", startIndex);
                // A match at index 0 counts as absent, like -1, and ends the scan.
                if (singleIndex > 0) {
                    IndexPair indexPair = new IndexPair();
                    indexPair.mContactId = singleIndex;
                    // The etag search starts from the same offset as the contactId search; for "x
                    // contactId=1, etag=a, contactId=2, etag=b" the pairs are (2,15) then (23,36),
                    // with startIndex moving to 20 after the first.
                    singleIndex = resp.indexOf("etag=", startIndex);
                    // A contactId with no later etag is dropped and the scan stops.
                    if (singleIndex < 0) {
                        break;
                    }
                    indexPair.mEtag = singleIndex;
                    lastEtagIndex = singleIndex;
                    startIndex = lastEtagIndex + "etag=".length();
                    result.add(indexPair);
                }
            } while (singleIndex > 0);
        }
        if (result.size() > 0) {
            System.out.println(" result size " + result.size());
            int nextStartIndex = 0;
            int index = 0;
            int tmpStartIndex = 0;
            for (IndexPair indexPair : result) {
                // nextStartIndex holds the comma after the previous pair's etag and is the search
                // start given to findValidContent.
                if (indexPair.isVaild()) {
                    if (indexPair.findValidContent(resp, nextStartIndex)) {
                        System.out.println("add pair " + indexPair);
                        cleanResult.add(indexPair);
                    }
                    index = resp.indexOf(",", indexPair.mEtag);
                    nextStartIndex = index;
                    System.out.println("pair = " + indexPair + " nextStartIndex = " + nextStartIndex);
                } else {
                    // Invalid pairs still move the start past their etag, or past their contactId
                    // when the etag offset is not positive, so later pairs are not checked from an
                    // earlier point.
                    if (indexPair.mEtag > 0) {
                        index = indexPair.mEtag;
                        tmpStartIndex = resp.indexOf(",", indexPair.mEtag);
                    } else {
                        if (indexPair.mContactId > 0) {
                            index = indexPair.mContactId;
                            tmpStartIndex = resp.indexOf(",", indexPair.mContactId);
                        }
                    }
                    // When no comma follows, nextStartIndex keeps its previous value.
                    if (tmpStartIndex > 0) {
                        nextStartIndex = tmpStartIndex;
                    }
                    System.out.println("pair is invalid" + indexPair + " nextStartIndex = " + nextStartIndex + " tmpStartIndex= " + tmpStartIndex);
                }
                // Reset so one pair's comma position never carries into the next invalid pair.
                tmpStartIndex = 0;
            }
        }
        return cleanResult;
    }
}
