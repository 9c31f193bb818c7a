/*
 * Static helpers for the bundle runtime. They wrap results in a code/message/data response
 * serialized to JSON with Gson, and turn JSON strings into a Bundle or Map. They also copy one
 * asset file to disk, delete directory trees and read a key from the packaged config.json.
 * getBundleInfo and getBundleVersion locate a named bundle the same way: the local copy is checked
 * first, then the asset copy, recorded as fromWhere 1 or 2, or 0 when neither is found.
 */
package optional.rn;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.react.framework.model.RNResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnConfig {
    private static final String TAG = RnConfig.class.getSimpleName();

    /**
     * Fills the response envelope; callers in this class use code -1 for errors and 0 for success.
     */
    public static RNResponse buildResponse(int eCode, String eMsg, Object info) {
        RNResponse rnResponse = new RNResponse();
        rnResponse.code = eCode;
        rnResponse.msg = eMsg;
        rnResponse.data = info;
        return rnResponse;
    }

    public static String getErrorJson() {
        return RnConfig.toErrorJson("");
    }

    public static String getSuccessJson() {
        return RnConfig.toSuccessJson("");
    }

    /**
     * A plain new Object() is serialized by Gson as {}, so error and success responses carry an
     * empty data object rather than omitting the field.
     */
    public static String toErrorJson(String eMsg) {
        return toJson(buildResponse(-1, eMsg, new Object()));
    }

    public static String toSuccessJson(String eMsg) {
        return toJson(buildResponse(0, eMsg, new Object()));
    }

    /**
     * The message is always "success" here; only the data varies.
     */
    public static String toSuccessJsonData(Object info) {
        return toJson(buildResponse(0, "success", info));
    }

    /**
     * Each non-null value is stored as its string form, so numbers, booleans and nested objects or
     * arrays all become text. Keys whose value is JSON null are skipped, so {"a":1,"b":null} gives
     * a bundle with only a="1". Null or malformed input gives an empty Bundle instead of an
     * exception.
     */
    public static Bundle jsonToBundle(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Iterator it = object.keys();
            Bundle bundle = new Bundle();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (object.isNull(key)) {
                    continue;
                }
                bundle.putString(key, object.get(key).toString());
            }
            return bundle;
        } catch (Exception e) {
            return new Bundle();
        }
    }

    /**
     * json格式的字符串转化map
     */
    public static Map<String, String> jsonToMap(String json) {

        // Same conversion as jsonToBundle, but a parse failure returns null rather than an empty
        // map, so callers must check for null.
        try {
            JSONObject object = new JSONObject(json);
            Iterator it = object.keys();
            Map<String, String> map = new HashMap<>();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (object.isNull(key)) {
                    continue;
                }
                map.put(key, object.get(key).toString());
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the typed put method by each value's runtime class. JSONObject and JSONArray are
     * stored as their JSON text. Any other object is serialized with Gson, so a list holding "x"
     * is stored as the string ["x"]. Entries with a null key or null value are skipped.
     */
    public static void putMapIntoBundle(@NonNull Bundle bundle, @NonNull Map<String, ? extends Object> extra) {
        Gson gson = new Gson();
        for (Map.Entry<String, ? extends Object> entry : extra.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                if (entry.getValue() instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    bundle.putLong(entry.getKey(), (Long) entry.getValue());
                } else if (entry.getValue() instanceof Float) {
                    bundle.putFloat(entry.getKey(), (Float) entry.getValue());
                } else if (entry.getValue() instanceof Double) {
                    bundle.putDouble(entry.getKey(), (Double) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    bundle.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Short) {
                    bundle.putShort(entry.getKey(), (Short) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    bundle.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof JSONObject) {
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                } else if (entry.getValue() instanceof JSONArray) {
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                } else {
                    String value = gson.toJson(entry.getValue());
                    bundle.putString(entry.getKey(), value);
                }
            }
        }
    }

    public static boolean isEnabled() {
        return RnFeatureFlags.enabled;
    }

    /**
     * 判断当前系统环境是否适合RN运行
     * 1. 系统版本不低于16
     * 2. RN相关库是否已加载
     *
     * @return true:支持。false:不支持
     */
    public static boolean isRuntimeSupported() {

        // JELLY_BEAN is API level 16, the minimum named in the method's comment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        // Both checks must pass; a new enough system without the loaded library still reports
        // unsupported.
        if (!ReactLibLoader.isLoaded()) {
            return false;
        }

        return true;
    }

    /**
     * 拷贝assets下的单个文件到指定目录
     *
     * @param from    assets下的文件名
     * @param to      目标目录
     */
    public static void copyAssetFile(final Context context, final String from, final String to) {
        // A null context copies nothing and logs nothing.
        if (context == null) {
            return;
        }
        RnLogger.info(TAG, "start to copyFileFromAssets, from:" + from + ", to:" + to);

        //创建要拷贝的目标目录
        File f = new File(to);
        // If a plain file sits at the target path, it is removed so that mkdirs can create the
        // directory in its place.
        if (!f.exists()) {
            f.mkdirs();
        } else if (f.isFile()) {
            f.delete();
            f.mkdirs();
        }

        InputStream input = null;
        OutputStream out = null;
        // The copy keeps the asset's name under the target directory.
        File dst = new File(to + File.separator + from);

        // Any earlier copy is removed first, so the result is always a fresh copy of the asset.
        if (dst.exists()) {
            // delete &重新拷贝
            dst.delete();
        }

        AssetManager mgr = context.getAssets();
        try {
            input = mgr.open(from);
            out = new FileOutputStream(dst);
            // Copies in chunks of up to 2048 bytes, writing only the count each read returns.
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            RnLogger.info(TAG, "copyFileFromAssets, success");
            // The finally block still runs after this return, so both streams get closed on
            // success too.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // RM file
            dst.delete();

            RnLogger.error(TAG, "copyFileFromAssets IOException :" + e.toString());
        } finally {
            // Close failures are only logged, so the method never throws to its caller.
            try {
                if (input != null) {
                    input.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                RnLogger.error(TAG, e.toString());
            }
        }

    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories. A missing target does nothing. If listFiles returns null, the directory is
     * deleted directly.
     */
    public static void deleteRecursively(File target) {
        if (target.exists()) {
            if (target.isFile()) {
                target.delete();
            } else if (target.isDirectory()) { // 递归
                File[] files = target.listFiles();
                if (files == null || files.length == 0) {
                    target.delete();
                    return;
                }

                int i = 0;
                while (i < files.length) {
                    deleteRecursively(files[i]);
                    ++i;
                }

                target.delete();
                return;
            }

        }
    }

    /**
     * Returns the map loaded by BundleJsonReader plus a "fromWhere" entry. When the bundle is
     * found nowhere, the map holds only fromWhere 0. An empty name returns null.
     */
    public static HashMap<String, Object> getBundleInfo(Context context, String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        boolean[] localFlags = BundleManager.getLocalBundleFlags(bundleName);

        int fromWhere = 0;
        // The local copy takes precedence; asset flags are queried only when the local flag is
        // false.
        if (localFlags[0]) {
            fromWhere = 1;
        } else if (BundleManager.getAssetBundleFlags(context, bundleName)[0]) {
            fromWhere = 2;
        }

        HashMap<String, Object> result = null;
        if (fromWhere != 0) {
            result = BundleJsonReader.loadBundleMap(context, bundleName, fromWhere);
        }

        if (result == null) {
            result = new HashMap<>();
        }

        // Added last, so it replaces any fromWhere entry that came from the loaded map.
        result.put("fromWhere", fromWhere);
        return result;
    }

    /**
     * @return bundle版本号，找不到时为"0.0"
     */
    public static String getBundleVersion(Context context, String bundleName) {
        // Every path that finds no version, including an empty name, returns "0.0".
        if (TextUtils.isEmpty(bundleName)) {
            return "0.0";
        }
        boolean[] localFlags = BundleManager.getLocalBundleFlags(bundleName);

        int fromWhere = 0;
        if (localFlags[0]) {
            fromWhere = 1;
        } else if (BundleManager.getAssetBundleFlags(context, bundleName)[0]) {
            fromWhere = 2;
        }

        if (fromWhere == 0) {
            return "0.0";
        }

        VersionInfo versionInfo = null;
        try {
            // The boolean argument tells the reader to use the asset copy (fromWhere 2) rather
            // than the local one.
            versionInfo = BundleJsonReader.loadBundle(context, bundleName, fromWhere == 2);
        } catch (Exception e) {
            // ignore
        }

        return versionInfo != null ? versionInfo.version : "0.0";
    }

    /**
     * True only when the resolved path exists and lists at least one entry. list() returns null
     * for a plain file, so a file at that path counts as false. The empty string from
     * getBundlePath also counts as false.
     */
    public static boolean hasBundleFiles(String bundleName) {
        String bundleDir = RnFeatureFlags.getBundlePath(bundleName);
        if (TextUtils.isEmpty(bundleDir)) {
            return false;
        }

        File bundleRoot = new File(bundleDir);
        if (bundleRoot.exists()) {
            String[] files = bundleRoot.list();
            if (files != null && files.length > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 转化成String数据
     */
    public static String toJson(Object info) {
        // Returns an empty string if Gson throws.
        String content = "";
        try {
            Gson gson = new Gson();
            content = gson.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Reads assets/config.json, takes its "channel" object as a Map and returns the string form of
     * the aweme_platform_key entry. Gson maps JSON numbers to Double here, so a numeric 5 comes
     * back as "5.0". Any exception, including a missing file, object or entry, leaves the result
     * null.
     */
    public static String readPlatformKey(Context context) {
        String key = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("config.json");
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            String text = new String(buffer, "UTF-8");

            JsonObject jObject = (JsonObject) new JsonParser().parse(text);

            JsonObject sdkConfigObject = jObject.getAsJsonObject("channel");
            Type gsonType = new TypeToken<Map<String, Object>>() {
            }.getType();
            Gson gson = new Gson();
            Map<String, Object> params = gson.fromJson(sdkConfigObject, gsonType);
            Object platformKey = params.get("aweme_platform_key");
            key = platformKey.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return key;
    }

    /**
     * json格式的字符串转化map
     */
    public static Map<String, Object> jsonToObjectMap(String json) {
        // Unlike jsonToMap, values keep their org.json types (Integer, String, JSONObject,
        // JSONArray and so on). Unparseable input returns an empty map, never null.
        Map<String, Object> map = new HashMap<>();
        JSONObject object;
        try {
            object = new JSONObject(json);
            Iterator it = object.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (object.isNull(key)) {
                    continue;
                }
                map.put(key, object.get(key));
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
