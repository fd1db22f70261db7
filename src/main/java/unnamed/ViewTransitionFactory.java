package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Makes the scene of a layout shown in a root view, in the way the platform level allows.
 */
abstract class ViewTransitionFactory {

    public abstract SceneTransitionBase createSceneTransition(ViewGroup sceneRoot, int layoutId, Context context);
}
