/*
 * Reads a bundle's bundle.json, either from the APK assets under react/<bundleName>/ or from the
 * directory that RnFeatureFlags.getBundlePath gives for the bundle. getBundleJson resolves the
 * path, checks that the file exists and hands it to readFileText. loadBundle and loadBundleMap
 * both start from that text; one binds it to VersionInfo with Gson, the other turns it into a
 * HashMap through JsonMapUtils. Missing paths, missing files, empty text and JSON that
 * loadBundleMap cannot parse all end in null rather than an exception.
 */
package optional.rn;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleJsonReader {

    /**
     * Returns null when the text is null or empty; a Gson syntax error is not caught here and
     * reaches the caller.
     */
    public static VersionInfo loadBundle(Context context, String bundleName, boolean isAssets){
    	VersionInfo versionInfo = null;

    	String jsonString = getBundleJson(context, bundleName, isAssets);
    	if (TextUtils.isEmpty(jsonString)){
    		return null;
    	}
    	
    	Gson gson = new Gson();
        versionInfo = gson.fromJson(jsonString, VersionInfo.class);
 
    	
        return versionInfo;
    }

    /**
     * Returns null if no bundle directory is known or the file is absent; otherwise returns the
     * read text, which is empty if reading failed.
     */
    public static String getBundleJson(Context context, String bundleName, boolean isAssets) {
        boolean fileExists = false;
        String filePath = "";

        if (isAssets){
            filePath = "react" + File.separator + bundleName + File.separator +"bundle.json";
            fileExists = BundleManager.hasAssetBundleJson(context, bundleName);
        }else{
            String bundlePath = RnFeatureFlags.getBundlePath(bundleName);
            if (TextUtils.isEmpty(bundlePath)){
                return null;
            }
            filePath = bundlePath +  File.separator + "bundle.json";
            fileExists = new File(filePath).exists();
        }
        if (!fileExists){
            return null;
        }
        return readFileText(context, filePath, isAssets);
    }

    public static HashMap<String , Object> loadBundleMap(Context context, String bundleName, int sourceType) {
        // Only sourceType 2 reads from assets; every other value reads from the filesystem bundle
        // path.
        boolean isAssets = (sourceType == 2);
        String versionString = getBundleJson(context, bundleName, isAssets);
        if (TextUtils.isEmpty(versionString)){
            return null;
        }
        JSONObject jsonObject = null;
    	try {
            jsonObject = new JSONObject(versionString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        if (jsonObject == null){
    		return null;
    	}
    	HashMap<String, Object> map = null;
        try {
            map = JsonMapUtils.toMap(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return map;
    }

    /**
     * Lines are joined without their line breaks, so "{\n\"v\":1\n}" comes back as "{\"v\":1}",
     * which is harmless for JSON. On an IOException the trace is printed and whatever was read so
     * far is returned, possibly "".
     */
    public static String readFileText(Context context, String nameOrPath, boolean isAssets){
        StringBuilder container = new StringBuilder();
        try {
            BufferedReader reader;
            if(isAssets){
                AssetManager assetManager = context.getAssets();
                reader = new BufferedReader(new InputStreamReader(assetManager.open(nameOrPath)));
            }else{
                File file = new File(nameOrPath);
                FileInputStream fis = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fis) );
            }
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    container.append(line);
                }
            } finally {
                // Closing in finally releases the stream even when readLine throws partway.
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return container.toString();
    }

}
