/*
 * Presents a platform Scene through the SceneTransitionBase methods by forwarding each call to the
 * scene field. The scene field must be assigned before any method is called, or the call throws
 * NullPointerException.
 */
package unnamed;

import android.annotation.TargetApi;
import android.support.annotation.RequiresApi;
import android.transition.Scene;
import android.view.ViewGroup;

@TargetApi(value=19) @RequiresApi(value=19) class SceneTransition extends SceneTransitionBase {
    Scene scene;

    @Override
    public final void setEnterAction(Runnable action) {
        this.scene.setEnterAction(action);
    }

    @Override
    public final ViewGroup getSceneRoot() {
        return this.scene.getSceneRoot();
    }

    @Override
    public final void setExitAction(Runnable action) {
        this.scene.setExitAction(action);
    }

    @Override
    public final void exit() {
        this.scene.exit();
    }
}
