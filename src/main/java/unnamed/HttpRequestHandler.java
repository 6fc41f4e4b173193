package unnamed;

import android.util.Base64;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes an HTTP request described by a JSON object and returns the response as JSON.
 */
public class HttpRequestHandler {

    /**
     * Request keys: url; method, default GET; followRedirect, default true; timeout in ms, default
     * 30000; an optional body; and a required "headers" object. getJSONObject throws JSONException
     * if "headers" is missing.
     */
    public static Object executeRequest(JSONObject httpRequest) throws Exception {
        String requestUrl = httpRequest.optString("url");
        String method = httpRequest.optString("method", "GET");
        boolean followRedirect = httpRequest.optBoolean("followRedirect", true);
        httpRequest.optBoolean("ssl_no_cert");
        String responseBase64 = httpRequest.optString("base64");
        String responseString = httpRequest.optString("textPayload");
        int timeout = httpRequest.optInt("timeout", 30000);
        JSONObject requestHeaders = httpRequest.getJSONObject("headers");
        w60.a request = new w60.a();
        request.h(requestUrl);
        x60 body = null;
        // base64 wins over textPayload. With both empty, the body is null.
        if (!TextUtil.isEmpty(responseBase64)) {
            body = x60.d(null, Base64.decode(responseBase64, 0));
        } else if (!TextUtil.isEmpty(responseString)) {
            body = x60.c(null, responseString);
        }
        request.e(method, body);
        Iterator headerKeys = requestHeaders.keys();
       // A header whose value can't be read as a string is skipped and the rest are still sent.
       while (headerKeys.hasNext()) {
           String headerKey = (String) headerKeys.next();
           try {
               String headerVal = requestHeaders.getString(headerKey);
               request.a(headerKey, headerVal);
           } catch (JSONException e) {
           }
       }

        t60.b httpClientBuilder = new t60.b();
        httpClientBuilder.d(followRedirect);
        // The single timeout value is passed to both builder calls.
        httpClientBuilder.c((long)timeout, TimeUnit.MILLISECONDS);
        httpClientBuilder.e((long)timeout, TimeUnit.MILLISECONDS);

        t60 httpClient = httpClientBuilder.a();
        y60 response = httpClient.q(request.b()).c0();
        JSONObject httpResponse = new JSONObject();
        httpResponse.put("status", response.g());
        httpResponse.put("statusText", response.o());
        // The body is always returned base64-encoded, whatever its content type.
        httpResponse.put("responseBase64", Base64.encodeToString(response.d().d(), 2));
        JSONObject responseHeaders = new JSONObject();
        // put replaces earlier entries, so a header with several values keeps only the last one.
        // Headers with a null name are dropped.
        for (Map.Entry<String, List<String>> entry : response.m().f().entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                for (String value : entry.getValue()) {
                    responseHeaders.put(key, value);
                }
            }
        }
        httpResponse.put("responseHeaders", responseHeaders);
        return httpResponse;
    }
}
