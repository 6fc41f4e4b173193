/*
 * Posts a data map as JSON to a fixed URL and reports the outcome to a callback. send serializes
 * the map with Gson, nests the result under a "msg" key, and builds the body through setJsonBody
 * with 20-second timeouts. The request runs on the calling thread.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class JsonHttpSender extends BaseSender {

  public String url;

  public JsonHttpSender(String url_) {
    url = url_;
  }

  @Override
  public void send(final String docId, final HashMap<String, Object> data,
                   final ResultCallback2 callback) {
    new ArrayList<>();
    Gson serializer = new Gson();
    String response = null;
    HttpClient client = null;
    // Set once a callback has been made, so an exception while consuming the response does not
    // report a second, contradicting failure.
    boolean reported = false;

    try {
      new com.google.gson.reflect.TypeToken<Map<String, Object>>() {
      }.getType();
      response = serializer.toJson(data);
      HttpPost httpRequest = new HttpPost(getUri());
      HashMap<String, Object> map = new HashMap<>();
      // The body wraps the data, so a map {"a":"x"} is sent as {"msg":{"a":"x"}}.
      map.put("msg", new JSONObject(response));
      setJsonBody(httpRequest, map);
      HttpParams params = httpRequest.getParams();
      HttpConnectionParams.setConnectionTimeout(params, 20000);
      HttpConnectionParams.setSoTimeout(params, 20000);
      ConnManagerParams.setTimeout(params, 20000L);
      client = new DefaultHttpClient(params);
      HttpResponse httpResponse = client.execute(httpRequest);

      reported = true;
      // Any status other than 200, including the other 2xx codes, counts as a failure.
      if (httpResponse.getStatusLine().getStatusCode() != 200) {
        callback.onFailure(docId, AnalyticsTracker.SendErrorSource.SENT_SOURCE_HTTP);
      } else {
        callback.onSuccess(docId);
      }

      HttpEntity entity = httpResponse.getEntity();

      if (entity != null) {
        entity.consumeContent();
      }
    } catch (Exception e) {
      // Serialization errors, a malformed URL from getUri() and network errors all end here and
      // become an HTTP failure, unless a result was already reported.
      e.printStackTrace();
      if (!reported) {
        callback.onFailure(docId, AnalyticsTracker.SendErrorSource.SENT_SOURCE_HTTP);
      }
    } finally {
      // The client is built on each call, so its connection manager is shut down on every path.
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    }
  }

  public final URI getUri() {
    return URI.create(url);
  }

  /**
   * Requests that cannot carry a body are left unchanged; the others get the map as a UTF-8
   * application/json entity.
   */
  public static void setJsonBody(HttpRequestBase request, Map<String, Object> body)
      throws UnsupportedEncodingException {
    if (request instanceof HttpEntityEnclosingRequestBase) {
      HttpEntityEnclosingRequestBase enclosingRequest = (HttpEntityEnclosingRequestBase) request;
      String jsonBody = new JSONObject(body).toString();
      StringEntity entity = new StringEntity(jsonBody, "utf-8");
      entity.setContentType(new BasicHeader("Content-Type", "application/json"));
      enclosingRequest.setEntity(entity);
    }
  }

}
