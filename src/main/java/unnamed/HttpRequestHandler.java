/*
 * Turns a JSON request description into one blocking OkHttp call and packs the result into a
 * JSONObject. The fields url, method, followRedirect, timeout and headers, plus a body taken from
 * base64 or textPayload, configure one Request and a new OkHttpClient for each call. The status,
 * message, Base64 body and headers of the response form the returned object. A missing headers
 * object throws JSONException before any request is sent.
 */
package unnamed;

import android.util.Base64;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes an HTTP request described by a JSON object and returns the response as JSON.
 */
public class HttpRequestHandler {

    public static Object executeRequest(JSONObject httpRequest) throws Exception {
        String requestUrl = httpRequest.optString("url");
        String method = httpRequest.optString("method", "GET");
        boolean followRedirect = httpRequest.optBoolean("followRedirect", true);
        httpRequest.optBoolean("ssl_no_cert");
        String responseBase64 = httpRequest.optString("base64");
        String responseString = httpRequest.optString("textPayload");
        // The timeout defaults to 30000 ms and is used for both connect and read.
        int timeout = httpRequest.optInt("timeout", 30000);
        JSONObject requestHeaders = httpRequest.getJSONObject("headers");
        Request.Builder request = new Request.Builder();
        request.url(requestUrl);
        RequestBody body = null;
        // A base64 body wins over textPayload. With neither, the body stays null, which OkHttp
        // rejects for methods such as POST; it also rejects any body sent with GET.
        if (!StringUtils.isEmpty(responseBase64)) {
            body = RequestBody.create(null, Base64.decode(responseBase64, 0));
        } else if (!StringUtils.isEmpty(responseString)) {
            body = RequestBody.create(null, responseString);
        }
        request.method(method, body);
        Iterator headerKeys = requestHeaders.keys();
       while (headerKeys.hasNext()) {
           String headerKey = (String) headerKeys.next();
           // A value that cannot be read as a string is skipped rather than failing the request.
           try {
               String headerVal = requestHeaders.getString(headerKey);
               request.addHeader(headerKey, headerVal);
           } catch (JSONException e) {
           }
       }

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.followRedirects(followRedirect);
        httpClientBuilder.connectTimeout((long)timeout, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout((long)timeout, TimeUnit.MILLISECONDS);

        OkHttpClient httpClient = httpClientBuilder.build();
        Response response = httpClient.newCall(request.build()).execute();
        JSONObject httpResponse = new JSONObject();
        httpResponse.put("status", response.code());
        httpResponse.put("statusText", response.message());
        // The whole response body is read into memory before encoding.
        httpResponse.put("responseBase64", Base64.encodeToString(response.body().bytes(), 2));
        JSONObject responseHeaders = new JSONObject();
        for (Map.Entry<String, List<String>> entry : response.headers().toMultimap().entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                for (String value : entry.getValue()) {
                    // Repeated header names overwrite earlier values, so a header listed twice
                    // keeps only its last value.
                    responseHeaders.put(key, value);
                }
            }
        }
        httpResponse.put("responseHeaders", responseHeaders);
        return httpResponse;
    }
}
