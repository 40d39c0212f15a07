/*
 * Replacement for the platform's common library: maps an object's instance fields, its
 * superclasses' included, to and from same-named JSON keys.
 */
package com.dorbebex.common.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JsonParser {

    /** Fills the target's fields from the keys of json, converting each value to the field's type. */
    public static void parseJson(Object target, JSONObject json) throws JSONException {
        for (Field field : fields(target.getClass())) {
            String name = field.getName();
            if (!json.has(name) || json.isNull(name)) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == int.class || type == Integer.class) {
                value = json.getInt(name);
            } else if (type == long.class || type == Long.class) {
                value = json.getLong(name);
            } else if (type == double.class || type == Double.class) {
                value = json.getDouble(name);
            } else if (type == float.class || type == Float.class) {
                value = (float) json.getDouble(name);
            } else if (type == boolean.class || type == Boolean.class) {
                value = json.getBoolean(name);
            } else if (type == String.class) {
                value = json.getString(name);
            } else if (type == JSONObject.class) {
                value = json.getJSONObject(name);
            } else {
                value = json.get(name);
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new JSONException(name + ": " + e.getMessage());
            }
        }
    }

    /** The object's fields as JSON; a null field is left out, a nested IJsonParse becomes an object. */
    public static JSONObject toJson(Object source) {
        JSONObject json = new JSONObject();
        for (Field field : fields(source.getClass())) {
            try {
                Object value = field.get(source);
                json.put(field.getName(), value instanceof IJsonParse ? toJson(value) : value);
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    /** Instance fields, superclasses' first, each made accessible. */
    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            result.addAll(0, own);
        }
        return result;
    }
}
