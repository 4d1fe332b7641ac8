package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Stand-in for a Realtime Database snapshot, because the Firebase SDK is not served here.
 * getValue(Class) is null for a missing node and fills a POJO's public fields from the stored
 * keys (through its no-argument constructor), ignoring keys it has no field for.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return toObject(value, valueType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T toObject(Object value, Class<T> type) {
        if (value == null || type.isPrimitive() || type.isAssignableFrom(Map.class)) {
            return (T) value;
        }
        if (!(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            T object = type.newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && map.containsKey(field.getName())) {
                    field.set(object, toObject(map.get(field.getName()), field.getType()));
                }
            }
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Can't convert the stored value to " + type.getName(), e);
        }
    }
}
