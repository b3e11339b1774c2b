/*
 * A JSON object backed by LinkedHashMap, so keys keep their parse or insertion order when
 * serialized again. parse delegates to JsonUtils, and JsonObjectDeserializer stores nested values
 * as JsonObject or JsonArray, which the nested getters check with instanceof. Typed getters
 * convert through ObjectConverter: boxed ones pass safeMode true, while primitive ones convert
 * with safeMode false and unbox.
 */
package kd.laver.dfa.common.entity.json;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.ObjectConverter;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.StringUtils;

@JsonDeserialize(using = JsonObjectDeserializer.class)
public class JsonObject extends LinkedHashMap<String, Object> {

    public static JsonObject parse(String jsonString) {
        return JsonUtils.deserializeObject(jsonString, JsonObject.class);
    }

    @Override
    public String toString() {
        // Returns the serialized JSON text, so printing the object shows JSON rather than the
        // default map format.
        return this.toJsonString();
    }

    public String toJsonString() {
        return JsonUtils.serializeObject(this);
    }

    /**
     * Returns null both when the key is absent and when its value is not a JsonObject, such as a
     * string, so callers need containsKey to tell the two cases apart.
     */
    public JsonObject getJsonObject(String key) {
        Object value = this.get(key);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        } else {
            return null;
        }
    }

    public JsonArray getJsonArray(String key) {
        Object value = this.get(key);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        } else {
            return null;
        }
    }

    public <T> T get(String key, Class<T> valueType) {
        Object value = this.get(key);
        // The cast to T is unchecked, so a mismatched type fails later at the caller's assignment.
        return (T) ObjectConverter.convert(value, valueType, false);
    }

    public <T> T get(String key, Class<T> valueType, boolean safeMode) {
        Object value = this.get(key);
        return (T) ObjectConverter.convert(value, valueType, safeMode);
    }

    public String getString(String key) {
        return this.get(key, String.class, true);
    }

    public String getStringValue(String key) {
        // Unlike getString, this passes the converted value and StringUtils.getEmpty() to
        // StringUtils.getStringValue rather than returning the conversion directly.
        return StringUtils.getStringValue(this.get(key, String.class, true), StringUtils.getEmpty());
    }

    public Short getShort(String key) {
        return this.get(key, Short.class, true);
    }

    public short getShortValue(String key) {
        // Primitive getters unbox the converted value, so a missing key whose conversion yields
        // null throws NullPointerException.
        return this.get(key, Short.class).shortValue();
    }

    public Integer getInt(String key) {
        return this.get(key, Integer.class, true);
    }

    public int getIntValue(String key) {
        return this.get(key, Integer.class).intValue();
    }

    public Long getLong(String key) {
        return this.get(key, Long.class, true);
    }

    public long getLongValue(String key) {
        return this.get(key, Long.class).longValue();
    }

    public Float getFloat(String key) {
        return this.get(key, Float.class, true);
    }

    public float getFloatValue(String key) {
        return this.get(key, Float.class).floatValue();
    }

    public Double getDouble(String key) {
        return this.get(key, Double.class, true);
    }

    public double getDoubleValue(String key) {
        return this.get(key, Double.class).doubleValue();
    }

    public Boolean getBoolean(String key) {
        return this.get(key, Boolean.class, true);
    }

    public boolean getBooleanValue(String key) {
        return this.get(key, Boolean.class).booleanValue();
    }

    public BigDecimal getBigDecimal(String key) {
        // BigDecimal and Date have only boxed getters, both in safe mode.
        return this.get(key, BigDecimal.class, true);
    }

    public Date getDate(String key) {
        return this.get(key, Date.class, true);
    }

}
