/*
 * Wraps Jackson to serialize objects to JSON and to read JSON into plain, TypeReference or
 * parameterized types, using one ObjectMapper per thread. A call that needs a non-default setting
 * switches it on in the thread's mapper and switches it back in finally, so each call starts from
 * the same settings. Checked IOExceptions are rethrown as RuntimeException.
 */
package kd.laver.dfa.common.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import kd.laver.dfa.common.request.ResManagerCustom;

/**
 * Json工具类
 **/
public class JsonUtils {

	private JsonUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Each thread gets its own mapper because the methods below change its configuration around
	 * each call, which keeps those temporary changes within one thread.
	 */
	private static final ThreadLocal<ObjectMapper> mapperContext = new ThreadLocal<>();

	private static ObjectMapper getMapper() {
		// The mapper is created on the thread's first call and kept for the life of the thread.
		if (mapperContext.get() == null) {
			mapperContext.set(new ObjectMapper());
		}
		return mapperContext.get();
	}

	/**
	 * 将java对象序列化
	 **/
	public static String serializeObject(Object source) {
		return serializeObject(source, false);
	}

	/**
	 * 将java对象序列化
	 **/
	public static String serializeObject(Object source, boolean indent) {
		try {
			if (indent) {
				// Indentation is on only for this call and is turned off in finally, even when
				// writing fails.
				getMapper().configure(SerializationFeature.INDENT_OUTPUT, true);
			}
			return getMapper().writeValueAsString(source);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (indent) {
				getMapper().configure(SerializationFeature.INDENT_OUTPUT, false);
			}
		}
	}

	/**
	 * 将数据字符串转换为java实体
	 **/
	public static <T> T deserializeObject(String source, Class<T> type, boolean ignoreUnknownField) {
		// A blank or null source returns null before any parsing, so "  " gives null.
		if (StringUtils.isBlank(source)) return null;
		try {
			if (ignoreUnknownField) {
				getMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			}
			// Only this Class-based overload accepts comments in the JSON; the TypeReference and
			// JavaType overloads change only the unknown-field setting.
			getMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
			return getMapper().readValue(source, type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (ignoreUnknownField) {
				getMapper().enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			}
			getMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, false);
		}
	}

	/**
	 * 将数据字符串转换为java实体
	 **/
	public static <T> T deserializeObject(String source, Class<T> type) {

		// Unknown fields are ignored by default, so {"a":1,"x":2} reads into a type that has only
		// a.
		return deserializeObject(source, type, true);
	}

	/**
	 * 将数据字符串转换为java实体。如果无法转换成该类型的实体，则生成新的
	 **/
	public static <T> T deserializeObjectOrNew(String source, Class<T> type) {
		// The fallback runs only when parsing throws. A blank source already yields null without
		// throwing, so null is returned, while malformed JSON gives a new instance from the
		// no-argument constructor.
		return tryOrSupply(
				() -> deserializeObject(source, type),
				() -> {
					try {
						Constructor<T> constructor = type.getDeclaredConstructor();
						return constructor.newInstance();
					} catch (Exception e) {
						// A failed construction is rethrown with the class name appended to the
						// localized message.
						throw new RuntimeException(ResManagerCustom.loadKDString(
								"无法创建类的新实例: ",
								"JsonUtils_0", "laver-dfa-common") + type.getName(), e);
					}
				}
		);
	}

	/**
	 * 转换泛型
	 * @param valueTypeRef 例如 new TypeReference<HashMap<String, String>>(){}
	 **/
	public static <T> T deserializeObject(String source, TypeReference<T> valueTypeRef, boolean ignoreUnknownField) {
		try {
			if (ignoreUnknownField) {
				getMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			}
			return getMapper().readValue(source, valueTypeRef);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (ignoreUnknownField) {
				getMapper().enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			}
		}
	}

	/**
	 * 转换泛型
	 * @param valueTypeRef 例如 new TypeReference<HashMap<String, String>>(){}
	 **/
	public static <T> T deserializeObject(String source, TypeReference<T> valueTypeRef) {
		return deserializeObject(source, valueTypeRef, true);
	}

	/**
	 * 将json字符串转换成包含泛型结构的泛型，例如 JsonUtils.deserializeObject(json, Result.class, Person.class);
	 **/
	public static <T> T deserializeObject(String source, Class<?> parametrized, Class<?>... parameterClasses) {
		// Result.class with Person.class builds the type Result<Person>, which is then read with
		// unknown fields ignored.
		JavaType type = getMapper().getTypeFactory().constructParametricType(parametrized, parameterClasses);
		return deserializeObject(source, type, true);
	}

	/**
	 * 将json字符串转换成包含泛型结构的泛型，例如 JsonUtils.deserializeObject(json, true, Result.class, Person.class);
	 **/
	public static <T> T deserializeObject(String source, boolean ignoreUnknownField, Class<?> parametrized, Class<?>... parameterClasses) {
		JavaType type = getMapper().getTypeFactory().constructParametricType(parametrized, parameterClasses);
		return deserializeObject(source, type, ignoreUnknownField);
	}

	public static <T> T deserializeObject(String source, JavaType type, boolean ignoreUnknownField) {
		try {
			if (ignoreUnknownField) {
				getMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			}
			return getMapper().readValue(source, type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (ignoreUnknownField) {
				getMapper().enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			}
		}
	}

	/**
	 * Any exception from action, including the RuntimeException that wraps a parse error, triggers
	 * the fallback, and an exception from the fallback itself propagates.
	 */
	private static <T> T tryOrSupply(Supplier<T> action, Supplier<T> fallback) {
		try {
			return action.get();
		} catch (Exception e) {
			return fallback.get();
		}
	}
}
