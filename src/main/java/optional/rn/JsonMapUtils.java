/*
 * Converts org.json objects into plain HashMaps so that JSON config can be read with ordinary map
 * lookups.
 */
package optional.rn;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * utils to deal with json map value
 */
public class JsonMapUtils {
  /**
   * Walks the keys recursively. Nested objects become maps, and arrays become lists whose object
   * elements are converted too; primitives and strings are kept as they are. Arrays nested
   * directly inside arrays stay JSONArray, and other values such as JSONObject.NULL are dropped.
   * Example: {"a":[1,{"b":true}],"c":null} gives {a=[1, {b=true}]}, with c left out.
   */
  public static HashMap<String, Object> toMap(JSONObject object) {
    HashMap<String, Object> map = new HashMap<>();
    Iterator<?> keysItr = object.keys();
    while (keysItr.hasNext()) {
      String key = (String) keysItr.next();
      try {
        Object value = object.get(key);

        if (value instanceof JSONArray) {
          List<Object> values = new ArrayList<>();
          JSONArray array = (JSONArray) value;
          for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            values.add(item instanceof JSONObject ? toMap((JSONObject) item) : item);
          }
          map.put(key, values);
        } else if (value instanceof JSONObject) {
          map.put(key, toMap((JSONObject) value));
        } else if (value instanceof Boolean ||
                value instanceof Byte ||
                value instanceof Character ||
                value instanceof Double ||
                value instanceof Float ||
                value instanceof Integer ||
                value instanceof Long ||
                value instanceof Short ||
                value instanceof String) {
          map.put(key, value);
        }
      } catch (JSONException ex) {
        Log.d("KV_Config", "parse to hashmap failed" + ex.toString());
        ex.printStackTrace();
      }
    }
    return map;
  }

  public static HashMap<String, Object> parseJsonToMap(String json) {
    JSONObject rootObject = null;
    try {
      rootObject = new JSONObject(json);
    } catch (JSONException e) {
      Log.d("KV_Config", "parse exception happened" + e.toString());
      e.printStackTrace();
    }

    // Malformed input yields an empty map, so callers cannot tell bad JSON from an empty object.
    if (rootObject == null) {
      Log.d("KV_Config", "parse exception happened, return empty map");
      return new HashMap<>();
    }

    return toMap(rootObject);
  }
}
