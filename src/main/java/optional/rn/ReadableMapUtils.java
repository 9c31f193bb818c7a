/*
 * Lookups on a React Native ReadableMap that return null instead of throwing when the map is null,
 * the key is empty or the key is absent.
 */
package optional.rn;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class ReadableMapUtils {

  public static String getString(ReadableMap map, String key) {
    if (map == null) {
      return null;
    }
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    if (map.hasKey(key)) {
      // Only the key's presence is checked, not its type, so a present key holding another type
      // goes straight to ReadableMap's typed getter.
      return map.getString(key);
    }

    return null;
  }

  public static ReadableMap getMap(ReadableMap map, String key) {
    if (map == null) {
      return null;
    }
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    if (map.hasKey(key)) {
      return map.getMap(key);
    }

    return null;
  }

  public static ReadableArray getArray(ReadableMap map, String key) {

    if (map == null) {
      return null;
    }
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    if (map.hasKey(key)) {
      return map.getArray(key);
    }

    return null;
  }

}
