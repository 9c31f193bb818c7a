/*
 * Checks MultiMediaModule's photo picker and camera flows against a page opened on the jsmod
 * bundle. Each test starts one of the module's intents, picks it up from the page activity's
 * shadow, and replies with receiveResult. The module answers a callback whose data describes a 3x2
 * PNG written to the cache folder. Error paths cover a cancelled picker, a denied camera
 * permission, no camera app, and a destroyed host, each giving its own message.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class JsMediaTest {
    private JsPage page;
    /**
     * Shadow of the React page activity, which is where the module starts its intents for a
     * result.
     */
    private ShadowActivity activity;
    private MultiMediaModule media;
    private final JsPage.Answer answer = new JsPage.Answer();
    /**
     * A real PNG file, so the module can read its size and type back from disk.
     */
    private File photo;

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        activity = shadowOf(page.page);
        media = page.module("MultiMediaModule");
        // The page's own start queues entries here; draining them makes the next
        // getNextStartedActivityForResult return the module's intent.
        while (activity.getNextStartedActivityForResult() != null) {
            // the game's start of the page itself
        }
        photo = new File(page.host.app.getCacheDir(), "photo.png");
        // The 3x2 image size is what the answer reports as width 3.0 and height 2.0; Gson parses
        // the callback JSON numbers as doubles.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", photo);
    }

    private void assertPhotoAnswer(String path) throws Exception {
        // assertHas compares the listed keys pairwise and ignores any other keys in the data.
        JsPage.assertHas(answer.data(), "path", path, "width", 3.0, "height", 2.0, "mimetype", "image/png");
    }

    @Test
    public void thePickedPhotoComesBack() throws Exception {
        media.startPhotoPicker("", answer);
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // The started intent carries the actual picker in EXTRA_INTENT, so the action and type are
        // checked on that inner intent.
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The returned data URI is the file URI, and the answer's path is expected to be that same
        // string.
        activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertPhotoAnswer(Uri.fromFile(photo).toString());
    }

    @Test
    public void theCameraPhotoComesBack() throws Exception {
        // The camera path checks this permission before it starts anything.
        shadowOf(page.host.app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the capture intent resolve;
        // without it the module answers "cannot open camera", as the last test shows.
        shadowOf(page.host.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        media.startCamera("{\"shareDir\":false}", answer);
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The module picks the output URI itself. The photo's stream is registered under that URI
        // in the shadow resolver so the module can read the image once the result arrives.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ContentResolver resolver = page.host.app.getContentResolver();
        shadowOf(resolver).registerInputStream(output, new FileInputStream(photo));

        // A camera result brings no data intent, so the answer must come from the output URI.
        activity.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertPhotoAnswer(output.toString());
    }

    @Test
    public void aCancelledPickerOrNoCameraPermissionAnswersTheError() throws Exception {
        media.startPhotoPicker("", answer);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(page.host.app).denyPermissions(Manifest.permission.CAMERA);
        media.startCamera("", answer);

        // The cancelled picker answers code -1, which Gson reads as -1.0; json(0) and json(1) are
        // the two callback answers in order.
        assertEquals(-1.0, answer.json(0).get("code"));
        assertEquals("no permission", answer.json(1).get("msg"));
        // With the permission denied, the camera flow starts no activity.
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void withNoCameraAppOrNoActivityTheCameraAnswersTheError() {
        shadowOf(page.host.app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted, but no camera activity is registered, so the capture intent
        // cannot resolve.
        media.startCamera("", answer);
        // onHostDestroy leaves the context without a current activity, so the next call fails
        // before it starts any intent.
        page.context().onHostDestroy();
        media.startCamera("", answer);

        assertEquals("cannot open camera", answer.json(0).get("msg"));
        assertEquals("activity is null", answer.json(1).get("msg"));
    }
}
