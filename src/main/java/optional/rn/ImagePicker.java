/*
 * Starts a camera capture or a gallery pick with startActivityForResult and reports the picked
 * image once to a React Native Callback. openCamera records where the photo goes in photoFile and
 * photoUri. The host must pass its activity results to onActivityResult, which reads those fields
 * for request code 10091 or the returned data Uri for 10092. getImageInfo then reads only the
 * image bounds, and the callback gets success JSON with path, size and MIME type, or error JSON.
 * The callback is set to null after it is invoked, so one instance reports only its first result.
 */
package optional.rn;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImagePicker {

    /**
     * Set to null after each invoke, so later results for this instance are ignored.
     */
    private Callback callback;

    public ImagePicker(Callback callback) {
        this.callback = callback;
    }

    /**
     * photoFile is set only below Android Q. photoUri is set for the MediaStore entry on Q and
     * above, or for the file Uri below Q.
     */
    private File photoFile = null;
    private Uri photoUri = null;

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_CANCELED) {
            // On Q and above, a cancelled capture leaves an empty MediaStore row that
            // createMediaUri inserted before launch. That row is deleted here.
            if (requestCode == 10091 && photoFile == null && photoUri != null) {
                activity.getContentResolver().delete(photoUri, null, null);
            }
            if (callback != null) {
                callback.invoke(RnConfig.getErrorJson());
                callback = null;
            }
        } else {
            if (callback != null) {
                // 10091: camera capture
                if (requestCode == 10091) {
                    String path = null;
                    if (photoFile != null) {
                        path = photoFile.getAbsolutePath();
                    }
                    // On Q and above path is null, so the image is measured through the content
                    // Uri; below Q the file path is decoded.
                    HashMap map = getImageInfo(activity, photoUri, path);

                    if (map != null && callback != null) {
                        callback.invoke(RnConfig.toSuccessJsonData(map));
                        callback = null;
                    }
                // 10092: gallery selection
                } else if (requestCode == 10092) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        HashMap map = getImageInfo(activity, uri, null);
                        if (map != null && callback != null) {
                            callback.invoke(RnConfig.toSuccessJsonData(map));
                            callback = null;
                        }
                    }else{
                        // A gallery result with no data Uri is reported as an error.
                        callback.invoke(RnConfig.getErrorJson());
                        callback = null;
                    }
                }
            }
        }
    }

    /**
     * With inJustDecodeBounds only the size and MIME type are read, so no pixel memory is
     * allocated. On FileNotFoundException or IOException it sends error JSON itself and returns
     * null; callers take null to mean the result was already reported.
     */
    private HashMap getImageInfo(Activity activity, Uri uri, String path) {
        HashMap map = new HashMap();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;

            // A path without a Uri returns an empty map, which the caller still sends as success
            // data.
            if (!TextUtils.isEmpty(path)) {
                if (uri == null) {
                    return map;
                }else{
                    BitmapFactory.decodeFile(path, options);
                }
            } else {
                InputStream input = activity.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(input, null, options);
                input.close();
            }

            int height = options.outHeight;
            int width = options.outWidth;
            String mimetype = options.outMimeType;

            // When both are known the file path is reported; in the stream case the Uri string is
            // reported.
            if (!TextUtils.isEmpty(path)){
                if (uri != null){
                    map.put("path", path);
                }
            }else{
                map.put("path", uri.toString());
            }
            map.put("height", height);
            map.put("width", width);
            map.put("mimetype", mimetype);

        } catch (FileNotFoundException e) {
            callback.invoke(RnConfig.getErrorJson());
            callback = null;
            return null;
        } catch (IOException e) {
            callback.invoke(RnConfig.getErrorJson());
            callback = null;
            return null;
        }
        return map;
    }

    /**
     * Returns false when no app handles the capture intent or no output Uri could be made; true
     * once the camera has been launched.
     */
    public boolean openCamera(Activity activity, int requestCode, boolean asTemp) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createMediaUri(activity);
            } else {
                photoFile = createImageFile(activity, !asTemp);
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String appId = BridgeHost.getInstance().getAppId();
                        String authority = BridgeHost.getInstance().getPackageName();
                        if (TextUtils.isEmpty(authority)) {
                            photoUri = FileProvider.getUriForFile(activity, "com.bytedance.rn.brnprovider" + "_" + appId, photoFile);
                        } else {
                            photoUri = FileProvider.getUriForFile(activity, authority + ".rn.brnprovider", photoFile);
                        }
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }
            System.out.println("photoUri = " + photoUri);
            if (photoUri != null) {
                // Below Lollipop, read and write access to the output Uri is granted explicitly to
                // each activity that can handle the capture intent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    PackageManager pm = activity.getPackageManager();
                    List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, requestCode);
            }
            return photoUri != null;
        }
        return false;
    }

    /**
     * The display name is the current time in milliseconds, and RELATIVE_PATH files the photo
     * under Pictures/preventpro. A null result from insert makes openCamera return false.
     */
    private Uri createMediaUri(Activity activity) {
        ContentValues contentValues = new ContentValues();
        String albumDir = "preventpro";
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis() + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + albumDir);
        }
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/JPEG");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Both kinds of file go into the temp subfolder of the app's external Pictures directory.
     * openCamera passes !asTemp as persistence.
     */
    private File createImageFile(Activity activity, boolean persistence) {
        File photosDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!photosDir.exists()) {
            photosDir.mkdir();
        }
        File storageDir = new File(photosDir, "temp");
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }

        File imageFile = null;

        // A temporary capture always uses TEMP_Picture.jpg and replaces the last one. A persistent
        // capture is named from the yyyyMMdd_HHmmss pattern, so two captures in the same second
        // share a name.
        if (!persistence) {
            String fileName = "TEMP_" + "Picture" + ".jpg";
            imageFile = new File(storageDir, fileName);
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = timeStamp + ".jpg";
            imageFile = new File(storageDir, imageFileName);
        }
        // An existing file of that name is deleted so the camera writes a fresh file.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        return imageFile;
    }

    /**
     * Asks for one openable image of any type through a chooser. onActivityResult handles the
     * result only when requestCode is 10092.
     */
    public void openGallery(Activity activity, int requestCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "Pick an image"), requestCode);
    }

}
