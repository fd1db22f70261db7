/*
 * Builds scene transitions for API 19 and above by wrapping, in a SceneTransition, the Scene that
 * Scene.getSceneForLayout returns for a root view and layout id.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.transition.Scene;
import android.view.ViewGroup;

@TargetApi(19)
@RequiresApi(19)
public final class TransitionFactory extends ViewTransitionFactory {

  @Override
  public final SceneTransitionBase createSceneTransition(ViewGroup sceneRoot, int layoutId,
                                                         Context context) {
    SceneTransition result = new SceneTransition();
    // Scene.getSceneForLayout exists from API 19 on, which the class annotations require.
    result.scene = Scene.getSceneForLayout(sceneRoot, layoutId, context);
    return result;
  }

}
