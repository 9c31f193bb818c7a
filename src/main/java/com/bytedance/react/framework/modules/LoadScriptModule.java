package com.bytedance.react.framework.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import optional.rn.RnFeatureFlags;
import optional.rn.RnConfig;
import optional.rn.BundleManager;
import optional.rn.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

@ReactModule(name = LoadScriptModule.name)
public class LoadScriptModule extends ReactContextBaseJavaModule {

    public static final String name = "LoadScriptModule";

    public LoadScriptModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the text captured between `start` and `end`, which are regex fragments rather than
     * literal text. The capture `(.*)` is greedy and does not cross line breaks. The loop keeps
     * matching against the original string, so the last match wins. Example: `cutString("a[x]b",
     * "\\[", "\\]")` gives "x", and "[a][b]" gives "a][b". With no match, or with an empty or null
     * `s`, the input comes back unchanged.
     */
    public static String cutString(String s, String start, String end){
        if(TextUtils.isEmpty(s)){
            return s;
        }
        Pattern pattern = Pattern.compile(start + "(.*)" + end);
        Matcher matcher = pattern.matcher(s);
        // Check all occurrences
        while (matcher.find()) {
            s = matcher.group(1);
        }
        return s;
    }

    @ReactMethod
    public void load(ReadableMap options, Promise promise) {
        // Without a `bundleName` there is nothing to look up, so the promise is rejected at the
        // bottom.
        if (options.hasKey("bundleName")) {
            String bundleName = options.getString("bundleName");
            boolean isSync = false;
            if (options.hasKey("sync")) {
                isSync = options.getBoolean("sync");
            }
            CatalystInstance catalystInstance = getReactApplicationContext().getCatalystInstance();
            // Only CatalystInstanceImpl offers the bundle info and source URL used here; any other
            // instance type is rejected.
            if (catalystInstance != null && catalystInstance instanceof CatalystInstanceImpl) {
                CatalystInstanceImpl catalystInstanceImpl = (CatalystInstanceImpl) catalystInstance;
                Bundle bundleInfo = catalystInstanceImpl.getBundleInfo();
                // An empty "module" entry makes the code fall back to the source URL below.
                String moduleName = bundleInfo.getString("module", "");
                if (TextUtils.isEmpty(moduleName)) {
                    String source = catalystInstanceImpl.getSourceURL();
                    if (!TextUtils.isEmpty(source)) {
                        int end = source.lastIndexOf("/");
                        if(end >= 0){
                            String preString = source.substring(0, end);
                            if(!TextUtils.isEmpty(preString)){
                                int start = preString.lastIndexOf("/");
                                if(start >= 0 && start + 1 < preString.length()){
                                    moduleName = source.substring(start + 1, preString.length());
                                }
                            }
                        }
                    }

                }
                // Neither the bundle info nor the URL gave a name, so no config can be found.
                if (TextUtils.isEmpty(moduleName)) {
                    promise.reject("failed");
                    return;
                }
                ReactApplicationContext application = getReactApplicationContext();
                if (application == null) {
                    promise.reject("failed");
                    return;
                }
                // The config is expected to nest as "modules" → bundleName → a map with
                // "fileName", "version" and "dependence". A missing level leaves fileName empty,
                // which rejects below.
                HashMap configHashMap = RnConfig.getBundleInfo(application, moduleName);
                String fileName = "";
                // Stays true unless the dependence range check below fails.
                boolean check = true;
                // The default "0.0" turns the dependence range check off entirely.
                String commonVersion = bundleInfo.getString("commonVersion", "0.0");
                String version = "0.0";
                HashMap modules = null;
                if (configHashMap != null) {
                    modules = (HashMap) configHashMap.get("modules");
                }
                if (modules != null) {
                    HashMap bundleConfig = null;
                    if (modules != null) {
                        bundleConfig = (HashMap) modules.get(bundleName);
                    }
                    if (bundleConfig != null) {
                        if (bundleConfig.containsKey("fileName")) {
                            String cur = (String) bundleConfig.get("fileName");
                            if (!TextUtils.isEmpty(cur)) {
                                fileName = cur;
                            }
                        }
                        if (bundleConfig.containsKey("version")) {
                            String cur = (String) bundleConfig.get("version");
                            if (!TextUtils.isEmpty(cur)) {
                                version = cur;
                            }
                        }
                        if (!"0.0".equals(commonVersion) && bundleConfig.containsKey("dependence")) {
                            HashMap dependence = (HashMap) bundleConfig.get("dependence");
                            if (dependence != null) {
                                if (dependence.containsKey("minVersion") && dependence.containsKey("maxVersion")) {
                                    String maxVersion = (String) dependence.get("maxVersion");
                                    String minVersion = (String) dependence.get("minVersion");
                                    // A range whose ends are both "0.0" means no constraint.
                                    // Otherwise the check fails when compareVersions puts
                                    // commonVersion below minVersion or above maxVersion. Example:
                                    // "1.5" against 1.0–2.0 passes, while "2.1" fails.
                                    if (!("0.0".equals(minVersion) && "0.0".equals(maxVersion))) {
                                        if (VersionUtils.compareVersions(commonVersion, minVersion) < 0 || VersionUtils.compareVersions(commonVersion, maxVersion) > 0) {
                                            check = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A bundle with no configured file name, or one outside its range, is never handed
                // to the loader.
                if (TextUtils.isEmpty(fileName) || !check) {
                    promise.reject("failed");
                } else {
                    Bundle bundle = new Bundle();
                    // The version, or "0.0", is stored under the key spelled exactly as shown;
                    // whatever reads it must use the same spelling.
                    bundle.putString("bundleVerion", version);
                    boolean result = BundleManager.loadBundleIntoInstance(catalystInstance, moduleName, bundleName, fileName, bundle, getCurrentActivity(), getReactApplicationContext());
                    if (result) {
                        // Resolves with `true`, the only value that reaches this branch.
                        promise.resolve(result);
                    } else {
                        promise.reject("failed");
                    }
                }
            } else {
                promise.reject("failed");
            }
        } else {
            promise.reject("failed");
        }
    }

    @ReactMethod
    public void loadAsString(ReadableMap options, Callback successCallback,
                             Callback failCallback) {
        // Both keys are required, and "mouldeName" is the key spelled as the JavaScript side must
        // send it.
        if (!options.hasKey("bundleName")||!options.hasKey("mouldeName")) {
            failCallback.invoke();
            return;
        }
        String bundleName=options.getString("bundleName");
        String mouldeName=options.getString("mouldeName");
        CatalystInstance catalystInstance = getReactApplicationContext().getCatalystInstance();
        String source = catalystInstance.getSourceURL();
        boolean isOnlineMode = true;
        if(!TextUtils.isEmpty(source)&& source.startsWith("assets://")){
            isOnlineMode=false;
        }
        // The activity is checked in both modes, though only the asset branch uses it as a
        // Context.
        if(getCurrentActivity()==null){
            failCallback.invoke();
            return;
        }
        String file = "";
        if (catalystInstance != null && catalystInstance instanceof CatalystInstanceImpl) {
            if(isOnlineMode) {
                // Online bundles live in a per-module directory from feature flags; without one,
                // the call fails.
                String bundlePath = RnFeatureFlags.getBundlePath(mouldeName);
                if (TextUtils.isEmpty(bundlePath)) {
                    failCallback.invoke();
                    return;
                }
                String filePath = bundlePath + File.separator + bundleName;
                File bundleFile = new File(filePath);
                // Stops a `bundleName` such as "../x" from reading a file outside the module's
                // bundle directory.
                if (!isInsideDirectory(new File(bundlePath), bundleFile)) {
                    failCallback.invoke();
                    return;
                }
                // readFileData returns "" for a missing or unreadable file, so such cases end in
                // failCallback below.
                file = readFileData(bundleFile);
            }else{
                // Asset files sit under "react/<mouldeName>/<bundleName>".
                String filePath = "react" + File.separator + mouldeName
                        + File.separator + bundleName;
                file=getFromAssets(getCurrentActivity(),filePath);
            }
            // Empty text counts as failure, and this includes a file made only of blank lines.
            if(!TextUtils.isEmpty(file)){
                successCallback.invoke(file);
            }else{
                failCallback.invoke();
            }
        }else{
            failCallback.invoke();
            return;
        }

    }
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. A separator is appended so that "/d/rn" does not accept "/d/rnx/f". The base directory
     * itself is also refused. Any IOException from resolving paths counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 读取文件内容（忽略空行）
     */
    private static String readFileData(File file){
        // Each non-blank line is kept with a trailing '\n', the last one included. Read errors are
        // swallowed, so text read before a failure is returned as is.
        String result = "";
        InputStream is = null;
        InputStreamReader inputStreamReader=null;
        BufferedReader br=null;
        StringBuffer fileData = new StringBuffer();
        try {
            // A null or missing file leaves the buffer empty and returns "".
            if(file != null && file.exists()) {

                is = new FileInputStream(file);
                if(is != null){
                    inputStreamReader=new InputStreamReader(is);
                    br = new BufferedReader(inputStreamReader);
                    while((result = br.readLine()) != null){
                        if(!TextUtils.isEmpty(result)) {
                            fileData.append(result).append('\n');

                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {

        } finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
            if(inputStreamReader!=null){
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStreamReader = null;
            }
            if(br!=null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                br = null;
            }
        }
        return fileData.toString();
    }
    /**
     * Works like readFileData but reads from the app's assets. A null context, a missing asset or
     * any other exception returns "". The try-with-resources closes both readers.
     */
    public static String getFromAssets(Context context, String fileName) {

        if(context == null) {
            return "";
        }
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String Result = "";
            while((line = bufReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    Result += line + "\n";
                }
            }
            return Result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
