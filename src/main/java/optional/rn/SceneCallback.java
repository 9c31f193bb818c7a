/*
 * Single-method callback that receives a Scene once it has loaded.
 */
package optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

public interface SceneCallback {
  public void onSceneLoaded(Scene scene);
}
