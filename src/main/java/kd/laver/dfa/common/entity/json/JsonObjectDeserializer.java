/*
 * A custom Jackson deserializer that reads a JSON object into a JsonObject. It reads each field
 * name, then dispatches on the value's first token, so nested objects and arrays become JsonObject
 * and JsonArray through their own deserializers.
 */
package kd.laver.dfa.common.entity.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class JsonObjectDeserializer extends StdDeserializer<JsonObject> {

    public JsonObjectDeserializer() {
        super(JsonObject.class);
    }

    @Override
    public JsonObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return deserializeObject(p);
    }

    private JsonObject deserializeObject(JsonParser p) throws IOException {
        JsonObject jObject = new JsonObject();
        // Entered with the parser on START_OBJECT. Each nextToken lands on a FIELD_NAME until
        // END_OBJECT, and getCurrentName reads the key before the parser moves on.
        while (p.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = p.getCurrentName();
            // Moves from the field name onto the value's first token, which the branches below
            // dispatch on.
            p.nextToken();
            if (p.getCurrentToken() == JsonToken.START_OBJECT) {
                JsonObject value = p.readValueAs(JsonObject.class);
                // put replaces the earlier value for a duplicate key, so the last occurrence wins
                // while the key keeps its first position in the order.
                jObject.put(fieldName, value);
            } else if (p.getCurrentToken() == JsonToken.START_ARRAY) {
                JsonArray value = p.readValueAs(JsonArray.class);
                jObject.put(fieldName, value);
            } else {
                // Scalars and null use Jackson's untyped mapping; for example, true becomes a
                // Boolean and 2.5 a Double.
                Object value = p.readValueAs(Object.class);
                jObject.put(fieldName, value);
            }

        }
        return jObject;
    }

}
