/*
 * Warms Fresco's caches for an image URL before it is shown, either in the disk cache or in the
 * decoded bitmap cache, and reports the outcome to an optional PrefetchCallback. Both methods get
 * the app context from the main internal service. They subscribe on Fresco's UI-thread immediate
 * executor, so callbacks are delivered on the UI thread.
 */
package optional.rn;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImagePrefetcher {

  public static void prefetchToDisk(String url, PrefetchCallback callback) {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    ImageRequest imageRequest = ImageRequest.fromUri(url);
    Context context = ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext();
    DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, context);
    dataSource.subscribe(
        new DataSubscriber<Void>() {
          // A prefetch produces no value, so any new result is treated as success.
          @Override public void onNewResult(DataSource<Void> dataSourceImpl) {
            // A null callback turns the prefetch into fire-and-forget.
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override public void onFailure(DataSource<Void> dataSourceImpl) {
            if (callback != null) {
              callback.onFailure();
            }
          }

          // Cancellation and progress are ignored, so a cancelled prefetch calls neither callback
          // method.
          @Override public void onCancellation(DataSource<Void> dataSourceImpl) {
          }

          @Override public void onProgressUpdate(DataSource<Void> dataSourceImpl) {
          }
        },
        UiThreadImmediateExecutorService.getInstance());
  }

  /**
   * Same flow as prefetchToDisk, but the image is decoded and kept in Fresco's in-memory bitmap
   * cache instead of only on disk.
   */
  public static void prefetchToBitmap(String url, PrefetchCallback callback) {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    ImageRequest imageRequest = ImageRequest.fromUri(url);
    Context appContext = ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext();
    DataSource<Void> dataSource = imagePipeline.prefetchToBitmapCache(imageRequest, appContext);
    dataSource.subscribe(
        new DataSubscriber<Void>() {
          @Override public void onNewResult(DataSource<Void> dataSourceImpl) {
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override public void onFailure(DataSource<Void> dataSourceImpl) {
            if (callback != null) {
              callback.onFailure();
            }
          }

          @Override public void onCancellation(DataSource<Void> dataSourceImpl) {
          }

          @Override public void onProgressUpdate(DataSource<Void> dataSourceImpl) {
          }
        },
        UiThreadImmediateExecutorService.getInstance());
  }

  /**
   * Either method may receive null instead of this callback, and then no result is reported.
   */
  public interface PrefetchCallback {
    void onSuccess();

    void onFailure();
  }
}
