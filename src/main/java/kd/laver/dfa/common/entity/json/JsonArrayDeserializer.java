/*
 * A custom Jackson deserializer that reads a JSON array into a JsonArray. It dispatches each
 * element on its first token, so nested objects and arrays become JsonObject and JsonArray instead
 * of Jackson's default maps and lists.
 */
package kd.laver.dfa.common.entity.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class JsonArrayDeserializer extends StdDeserializer<JsonArray> {

    public JsonArrayDeserializer() {
        super(JsonArray.class);
    }

    @Override
    public JsonArray deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return deserializeArray(p);
    }

    private JsonArray deserializeArray(JsonParser p) throws IOException {
        JsonArray array = new JsonArray();
        // Entered with the parser on START_ARRAY. Each nextToken moves to the next element's first
        // token, and readValueAs consumes the whole element, so the loop stops at this array's
        // matching END_ARRAY.
        while (p.nextToken() != JsonToken.END_ARRAY) {
            if (p.getCurrentToken() == JsonToken.START_OBJECT) {
                JsonObject value = p.readValueAs(JsonObject.class);
                array.add(value);
            } else if (p.getCurrentToken() == JsonToken.START_ARRAY) {
                // readValueAs(JsonArray.class) re-enters this deserializer through the class
                // annotation, which handles arrays nested to any depth recursively.
                JsonArray value = p.readValueAs(JsonArray.class);
                array.add(value);
            } else {
                // Scalars and null go through Jackson's untyped mapping; for example, 3 becomes an
                // Integer and "x" a String.
                Object value = p.readValueAs(Object.class);
                array.add(value);
            }
        }
        return array;
    }

}
