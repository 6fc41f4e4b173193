/*
 * Gson adapter that reads a Boolean leniently from a JSON boolean, number, string or null, and
 * writes it back as a plain JSON boolean or null.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek) {
        case BOOLEAN:
            return in.nextBoolean();
        case NULL:
            in.nextNull();
            // A JSON null reads as false, never as a null Boolean.
            return Boolean.FALSE;
        case NUMBER:
            // Any nonzero integer is true, so 2 gives true and 0 gives false.
            return (in.nextInt() != 0);
        case STRING:
            // Any non-empty string is true, so only "" gives false.
            return !(in.nextString().isEmpty());
        default:
            throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }

}
