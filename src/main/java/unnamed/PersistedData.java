/*
 * A serializable record keeping its payload as JSON text; toJson parses it on every call and
 * returns null when parsing fails.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistedData implements Serializable {
  public int id;
  public int version;
  public boolean dirty = false;
  public int status = -1;
  public String json;

  public JSONObject toJson () {
    try {
      return new JSONObject (json);
    } catch (JSONException e) {
      e.printStackTrace ();
    }
    return null;
  }
  public void fromJson (JSONObject object) {
    json = object.toString ();
  }
}
