/*
 * Callback that receives the list of scene activity infos.
 */
package optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

import java.util.List;

public interface SceneListCallback {
  public void onSceneList(List<Scene.ActivityInfo> sceneList);
}
