// Stand-in for the leanback library's ClassPresenterSelector (not served here): picks a Presenter by the item's class.
package android.support.v17.leanback.widget;

import java.util.HashMap;

public final class ClassPresenterSelector extends PresenterSelector {
    private final HashMap<Class<?>, Presenter> presenters = new HashMap<>();

    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        presenters.put(cls, presenter);
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // The nearest registered class up the item's class chain wins.
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = presenters.get(cls);
            if (presenter != null) {
                return presenter;
            }
        }
        return null;
    }
}
