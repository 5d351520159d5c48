/*
 * Builds model objects from JSON by reflection. toObject creates the class through its no-argument
 * constructor and walks up the superclasses, stopping before Object. At each level it sets every
 * non-static, non-final field whose name matches a non-null key. toJSONArray does this for each
 * element, and any JSON or reflection error propagates to the caller.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按字段名把 JSON 填进 model：每个字段取同名的 key
 */
public class JSONUtils {

	/**
	 * Throws at the first element that is not a JSON object.
	 */
	public static List<Object> toJSONArray(JSONArray array, Class<?> clazz) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toObject(array.getJSONObject(i), clazz));
		}
		return list;
	}

	public static Object toObject(JSONObject json, Class<?> clazz) throws Exception {
		Object object = clazz.newInstance();
		// Superclass fields are filled too, so a model can inherit shared fields.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
						|| json.isNull(field.getName())) {
					continue;
				}
				// Needed so that private fields can be set.
				field.setAccessible(true);
				setField(object, field, json);
			}
		}
		return object;
	}

	// 只填简单类型，List 等字段由调用方自己解析
	private static void setField(Object object, Field field, JSONObject json) throws Exception {
		String key = field.getName();
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(object, json.getString(key));
		} else if (type == int.class || type == Integer.class) {
			// org.json coerces numeric strings and doubles, so "12" and 12.7 both give 12.
			field.set(object, json.getInt(key));
		} else if (type == double.class || type == Double.class) {
			field.set(object, json.getDouble(key));
		} else if (type == long.class || type == Long.class) {
			field.set(object, json.getLong(key));
		} else if (type == float.class || type == Float.class) {
			field.set(object, (float) json.getDouble(key));
		} else if (type == boolean.class || type == Boolean.class) {
			// getBoolean also accepts the strings "true" and "false"; a field of any other type is
			// left unassigned.
			field.set(object, json.getBoolean(key));
		}
	}
}
