/*
 * Queues image downloads through the system DownloadManager and remembers each returned id, so
 * release can cancel all of them in one call. Callers drop finished ids with removeDownload. After
 * release the manager reference is null, so downloadImage does nothing from then on.
 */
package optional.rn;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class DownloadImageHelper {
    private DownloadManager downloadManager;
    private List<Long> downloadIds;

    public DownloadImageHelper(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
        downloadIds = new ArrayList<>();
    }
    
    public void downloadImage(String imageUrl){
        if (downloadManager != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               request.setRequiresCharging(false);
               request.setRequiresDeviceIdle(false);
           }
            // The file goes into the public Pictures directory and is named by the current time in
            // milliseconds plus ".img", for example 1700000000000.img.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, System.currentTimeMillis() + ".img");

            request.setTitle("下载图片");

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);

            long id = downloadManager.enqueue(request);
            downloadIds.add(id);
        }
    }

    public void removeDownload(long id){
        // Long.valueOf selects List.remove(Object), so the id is matched by value and not used as
        // a list index.
        downloadIds.remove(Long.valueOf(id));
    }

    public void release() {
        if(downloadIds.size() > 0) {
            long[] ids = new long[downloadIds.size()];
            for (int i = 0; i < downloadIds.size(); i++) {
                ids[i] = downloadIds.get(i);
            }
            // DownloadManager.remove cancels each tracked download and deletes any partial or
            // complete file it wrote.
            downloadManager.remove(ids);
        }
        downloadManager = null;
    }
}
