/*
 * A JSON array backed by ArrayList, with getters that read an element by index and return it as a
 * given type. parse delegates to JsonUtils, and JsonArrayDeserializer builds nested elements as
 * JsonObject or JsonArray, which lets getJsonObject and getJsonArray find them with instanceof.
 * Scalar getters convert through ObjectConverter: boxed ones pass safeMode true, while primitive
 * ones use the two-argument get and unbox the result.
 */
package kd.laver.dfa.common.entity.json;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import kd.bos.dataentity.entity.ObjectConverter;
import kd.laver.dfa.common.utils.JsonUtils;

@JsonDeserialize(using = JsonArrayDeserializer.class)
public class JsonArray extends ArrayList<Object> {

    public static JsonArray parse(String jsonString) {
        return JsonUtils.deserializeObject(jsonString, JsonArray.class);
    }

    @Override
    public String toString() {
        // Returns the serialized JSON text, so logging or string concatenation prints the array as
        // JSON.
        return this.toJsonString();
    }

    public String toJsonString() {
        return JsonUtils.serializeObject(this);
    }

    /**
     * Returns null rather than throwing when the element has another type, a plain Map included;
     * an out-of-range index still throws from ArrayList.get.
     */
    public JsonObject getJsonObject(int i) {
        Object value = this.get(i);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        } else {
            return null;
        }
    }

    public JsonArray getJsonArray(int i) {
        Object value = this.get(i);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        } else {
            return null;
        }
    }

    public <T> T get(int i, Class<T> valueType) {
        Object value = this.get(i);
        // The cast to T is unchecked, so a wrong result type surfaces later as a
        // ClassCastException at the caller's assignment.
        return (T) ObjectConverter.convert(value, valueType, false);
    }

    public <T> T get(int i, Class<T> valueType, boolean safeMode) {
        Object value = this.get(i);
        return (T) ObjectConverter.convert(value, valueType, safeMode);
    }

    public String getString(int i) {
        // Boxed getters pass safeMode true and return whatever the conversion yields, null
        // included.
        return this.get(i, String.class, true);
    }

    public Short getShort(int i) {
        return this.get(i, Short.class, true);
    }

    public short getShortValue(int i) {
        // Primitive getters convert with safeMode false and then unbox, so a null conversion
        // result throws NullPointerException here.
        return this.get(i, Short.class).shortValue();
    }

    public Integer getInt(int i) {
        return this.get(i, Integer.class, true);
    }

    public int getIntValue(int i) {
        return this.get(i, Integer.class).intValue();
    }

    public Long getLong(int i) {
        return this.get(i, Long.class, true);
    }

    public long getLongValue(int i) {
        return this.get(i, Long.class).longValue();
    }

    public Float getFloat(int i) {
        return this.get(i, Float.class, true);
    }

    public float getFloatValue(int i) {
        return this.get(i, Float.class).floatValue();
    }

    public Double getDouble(int i) {
        return this.get(i, Double.class, true);
    }

    public double getDoubleValue(int i) {
        return this.get(i, Double.class).doubleValue();
    }

    public Boolean getBoolean(int i) {
        return this.get(i, Boolean.class, true);
    }

    public boolean getBooleanValue(int i) {
        return this.get(i, Boolean.class).booleanValue();
    }

    public BigDecimal getBigDecimal(int i) {
        // BigDecimal and Date have only boxed getters, both in safe mode.
        return this.get(i, BigDecimal.class, true);
    }

    public Date getDate(int i) {
        return this.get(i, Date.class, true);
    }


}
