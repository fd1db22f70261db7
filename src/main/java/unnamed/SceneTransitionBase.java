package unnamed;

import android.view.ViewGroup;

/**
 * A scene as the transitions see it: its root, the actions run on entering and leaving it, and
 * leaving it.
 */
abstract class SceneTransitionBase {

    public abstract ViewGroup getSceneRoot();

    public abstract void exit();

    public abstract void setEnterAction(Runnable action);

    public abstract void setExitAction(Runnable action);
}
