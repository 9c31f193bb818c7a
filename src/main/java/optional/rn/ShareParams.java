/*
 * Typed read-only view over a share request map from JavaScript, in which each getter reads one
 * key through ReadableMapUtils.
 */
package optional.rn;

import com.facebook.react.bridge.ReadableMap;

public class ShareParams {

  private ReadableMap shareParams;

  /**
   * A null map is allowed, and every getter then returns null.
   */
  public ShareParams(ReadableMap shareParams) {
    this.shareParams = shareParams;
  }

  public String getShareType() {
    return ReadableMapUtils.getString(shareParams, "shareType");
  }

  public String getShareContentType() {
    return ReadableMapUtils.getString(shareParams, "shareContentType");
  }

  public String getImageUrl() {
    return ReadableMapUtils.getString(shareParams, "imageUrl");
  }

  public String getVideoUrl() {
    return ReadableMapUtils.getString(shareParams, "videoUrl");
  }

  public String getTitle() {
    return ReadableMapUtils.getString(shareParams, "title");
  }

  public String getWebPageUrl() {
    return ReadableMapUtils.getString(shareParams, "webPageUrl");
  }

  public String getDesc() {
    return ReadableMapUtils.getString(shareParams, "desc");
  }

  /**
   * Unlike the other getters, this one returns a nested map, or null when the key is missing.
   */
  public ReadableMap getDouYinExtendModel() {
    return ReadableMapUtils.getMap(shareParams, "shareDouYinExtendModel");
  }

}
