// Stand-in for React Native (ByteDance fork) class com.facebook.react.bridge.JavaOnlyMap: a WritableMap backed by a HashMap.
// Nested java.util.Map / List values are read as ReadableMap / ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {

    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    public JavaOnlyMap() {
    }

    public JavaOnlyMap(Map<String, ?> map) {
        mBackingMap.putAll(map);
    }

    @Override
    public boolean hasKey(String name) {
        return mBackingMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mBackingMap.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) mBackingMap.get(name)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mBackingMap.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        Object value = mBackingMap.get(name);
        return value instanceof Map ? new JavaOnlyMap((Map<String, ?>) value) : (ReadableMap) value;
    }

    @Override
    public ReadableArray getArray(String name) {
        final Object value = mBackingMap.get(name);
        if (!(value instanceof List)) {
            return (ReadableArray) value;
        }
        return new ReadableArray() {
            @Override
            public ArrayList<Object> toArrayList() {
                ArrayList<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(toPlain(item));
                }
                return list;
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        // This stub turns nested ReadableMap and ReadableArray values into HashMap and ArrayList,
        // while React Native's JavaOnlyMap returns a shallow copy that keeps them as they are.
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    private static Object toPlain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }

    @Override
    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mBackingMap.put(key, value);
    }

    @Override
    public String toString() {
        return mBackingMap.toString();
    }
}
