/*
 * Callback that delivers either a result map or an error message.
 */
package optional.rn;

import java.util.Map;

public interface MapCallback {
  public void onSuccess(Map result);

  public void onError(String error);
}
