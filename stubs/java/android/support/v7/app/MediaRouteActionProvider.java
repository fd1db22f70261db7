// Stand-in for the mediarouter library's MediaRouteActionProvider (not served here): a cast button that lists the routes to pick from.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

public class MediaRouteActionProvider extends ActionProvider {
    private final Context context;
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        // A plain ImageButton stands in for the library's MediaRouteButton.
        ImageButton button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_menu_share);
        button.setContentDescription("Cast");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteChooser();
            }
        });
        return button;
    }

    /** Lists the known routes; picking one selects it. */
    void showRouteChooser() {
        if (selector == null) {
            return;
        }
        final MediaRouter router = MediaRouter.getInstance(context);
        // Every known route is listed, whatever categories the selector holds, while the
        // mediarouter chooser shows only routes that match the selector.
        final List<MediaRouter.RouteInfo> routes = router.getRoutes();
        CharSequence[] names = new CharSequence[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        router.selectRoute(routes.get(which));
                    }
                })
                .show();
    }
}
