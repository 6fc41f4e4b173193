package unnamed;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.CalendarComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns a parsed calendar into JSON for the invitation page: the calendar's own properties under
 * "properties" and each component (event, time zone, ...) under "components" as its name and its
 * properties. A property that occurs more than once gives an array of its values. Only the
 * properties whose names match the pattern are written; a null pattern writes all.
 */
public class CalendarConverter {
    public final Pattern pattern;

    public CalendarConverter(Pattern pattern) {
        this.pattern = pattern;
    }

    public JSONObject convert(Calendar calendar) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("properties", convertProperties(calendar.getProperties()));
        JSONArray components = new JSONArray();
        List<CalendarComponent> list = calendar.getComponents();
        for (Component component : list) {
            JSONObject item = new JSONObject();
            item.put("name", component.getName());
            item.put("properties", convertProperties(component.getProperties()));
            components.put(item);
        }
        json.put("components", components);
        return json;
    }

    public JSONObject convertProperties(List<Property> properties) throws JSONException {
        JSONObject json = new JSONObject();
        for (Property property : properties) {
            String name = property.getName();
            if (pattern != null && !pattern.matcher(name).matches()) {
                continue;
            }
            String value = property.getValue();
            if (!json.has(name)) {
                json.put(name, value);
            } else {
                Object old = json.get(name);
                JSONArray values;
                if (old instanceof JSONArray) {
                    values = (JSONArray) old;
                } else {
                    values = new JSONArray();
                    values.put(old);
                    json.put(name, values);
                }
                values.put(value);
            }
        }
        return json;
    }
}
