/*
 * Checks that both utility native modules of the jsmod page, "AndroidUtil" and "RNUtilsModule",
 * empty Fresco's bitmap memory cache. Each round first puts a small bitmap in the cache under the
 * key Fresco derives for the test URI and confirms it is there. It then calls that module's
 * clearFrescoMemory and checks that the URI is no longer cached. A single Answer collects the
 * first module's callback JSON and the second module's promise resolution.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilsModule;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JsFrescoTest {
    private final Uri image = Uri.parse("https://game.example/banner.png");

    private void cacheImage() {
        // The key comes from an ImageRequest for the same URI with a null caller context, so that
        // isInBitmapMemoryCache(image) looks up this entry.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ImageRequest.fromUri(image), null);
        // A 4x4 ARGB bitmap is enough to occupy a cache slot; the release lambda does nothing
        // because the test has nothing else to free.
        CloseableImage bitmap = new CloseableStaticBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                b -> { }, ImmutableQualityInfo.FULL_QUALITY, 0);
        // cache() hands back its own reference to the stored entry. It is closed at once so only
        // the cache keeps the image; closeSafely also accepts a null return.
        CloseableReference.closeSafely(Fresco.getImagePipelineFactory().getBitmapMemoryCache().cache(key, CloseableReference.of(bitmap)));
        // This precondition matters: without it, the later assertFalse checks would pass even if
        // nothing had been cached.
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(image));
    }

    @Test
    public void bothModulesEmptyFrescosMemoryCache() throws Exception {
        JsPage page = new JsPage();
        JsPage.Answer answer = new JsPage.Answer();
        cacheImage();
        RNUtilModule util = page.module("AndroidUtil");
        // AndroidUtil answers through the Callback with a JSON {code, msg, data} string.
        util.clearFrescoMemory("", answer);
        assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(image));
        // Gson reads JSON numbers as doubles, so a code of 0 compares as 0.0.
        assertEquals(0.0, answer.json().get("code"));

        // The cache is filled again so the second module's clearing is tested on its own.
        cacheImage();
        RNUtilsModule utils = page.module("RNUtilsModule");
        utils.clearFrescoMemory(answer);
        assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(image));
        // resolved holds only RNUtilsModule's answer, because AndroidUtil answered through invoke.
        assertEquals(Collections.singletonList(true), answer.resolved);
    }
}
