/*
 * Static helpers for the TV screens. launchItem turns a content's click.displayTemplate into the
 * matching activity launch. It passes the content JSON and, for detail screens, an image as WEBP
 * bytes, taken from the tile or fetched for carousel items. The other helpers search, merge and
 * clean ArrayObjectAdapter rows and plain lists using Content.equals, and show or hide a fragment.
 * All public methods except indexOfItem catch their exceptions, so failures show up only as
 * nothing happening or a false.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackCollectionActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackContentGridActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackStrataListActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSubscriptionInAppActivity;
import com.sysavex.canalplay.prod.application.App;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public final class LeanbackHelper {

    /**
     * Does nothing when displayTemplate is empty or unknown. viewHolder and imageTransition are
     * read only when a non-carousel item opens a detail screen.
     */
    public static void launchItem(final Activity activity, final Content content, Presenter.ViewHolder viewHolder, boolean imageTransition) {
        try {
            int position = 0;
            if (!TextUtils.isEmpty(content.click.displayTemplate)) {
                String str = content.click.displayTemplate;
                // The string is first mapped to a case number and then dispatched. collection
                // keeps the initial 0, and an unknown template gets -1 and falls to the default
                // return.
                switch (str) {
                    case "collection":
                        break;
                    case "externalApp":
                        position = 1;
                        break;
                    case "detailPage":
                        position = 3;
                        break;
                    case "detailShow":
                        position = 4;
                        break;
                    case "contentGrid":
                        position = 7;
                        break;
                    case "strataList":
                        position = 6;
                        break;
                    case "souscriptionIAP":
                        position = 2;
                        break;
                    case "detailSeason":
                        position = 5;
                        break;
                    default:
                        position = -1;
                        break;
                }
                switch (position) {
                    case 0:
                        // collection:
                        Intent intent = new Intent(activity, LeanbackCollectionActivity.class);
                        // The whole content JSON is serialized into the INTENT_PARENT extra; the
                        // strataList and contentGrid cases do the same.
                        intent.putExtra("INTENT_PARENT", content.json.toString());
                        activity.startActivity(intent);
                        return;
                    case 1:
                        // externalApp:
                        Intent intent1 = new Intent();
                        intent1.setAction("android.intent.action.VIEW");
                        // Opens the store listing for click.appIdAndroid through a market: URI. If
                        // no app can handle it, startActivity throws and the outer catch swallows
                        // it.
                        intent1.setData(Uri.parse("market://details?id=" + content.click.appIdAndroid));
                        activity.startActivity(intent1);
                        return;
                    case 2:
                        // souscriptionIAP:
                        activity.startActivity(new Intent(activity, LeanbackSubscriptionInAppActivity.class));
                        return;
                    case 3:
                    case 4:
                    case 5:
                        // detailPage, detailShow, detailSeason:
                        final Intent detailIntent = new Intent(activity, LeanbackDetailActivity.class);
                        detailIntent.putExtra("INTENT_PARENT", content.json.toString());
                        // For carousel items, the image comes from fetching click.urlPage in the
                        // background, and the activity starts from onPostExecute. Other items
                        // reuse the bitmap already drawn in the tile.
                        if (content.kind.equals("carrousel")) {
                            new AsyncTask() {
                                @Override
                                protected final Object doInBackground(Object[] params) {
                                    return loadImage();
                                }

                                private Void loadImage() {
                                    try {
                                        // Blocking request run on THREAD_POOL_EXECUTOR, so several
                                        // launches can fetch at the same time.
                                        byte[] bytes = new HttpRequester().request(true, content.click.urlPage, null, null, 1);
                                        JSONObject jsonResp = new JSONObject(new String(bytes));

                                        Bitmap bitmapImage = null;
                                        // detailPage prefers URLImage34 at img34 size, and if
                                        // reading it throws, for example because the key is
                                        // missing, tries URLImage at img169 size. Other templates
                                        // prefer URLImage169 at img169 size and fall back to
                                        // URLImage at img34 size.
                                        if (content.click.displayTemplate.equals("detailPage")) {

                                            try {
                                                // Target size is the integer resource divided by
                                                // App.textScale, then truncated: e.g. a width of 300
                                                // with textScale 1.5 gives 200.
                                                int width = App.resources.getInteger(R.integer.img34W);
                                                int height = App.resources.getInteger(R.integer.img34H);
                                                try {
                                                    bitmapImage = App.imageLoader.a(jsonResp.getJSONObject("detail").getJSONObject("informations").getString("URLImage34")).a((int) (width / App.textScale), (int) (height / App.textScale)).b().c();
                                                } catch (OutOfMemoryError error1) {
                                                    bitmapImage = null;
                                                    App.clearImageCache();
                                                }
                                            } catch (Exception e2) {
                                                int width = App.resources.getInteger(R.integer.img169W);
                                                int height = App.resources.getInteger(R.integer.img169H);
                                                try {
                                                    bitmapImage = App.imageLoader.a(jsonResp.getJSONObject("detail").getJSONObject("informations").getString("URLImage")).a((int) (width / App.textScale), (int) (height / App.textScale)).b().c();
                                                } catch (OutOfMemoryError error2) {
                                                    bitmapImage = null;
                                                    App.clearImageCache();
                                                }
                                            }
                                        } else {
                                            try {
                                                int width = App.resources.getInteger(R.integer.img169W);
                                                int height = App.resources.getInteger(R.integer.img169H);
                                                try {
                                                    bitmapImage = App.imageLoader.a(jsonResp.getJSONObject("detail").getJSONObject("informations").getString("URLImage169")).a((int) (width / App.textScale), (int) (height / App.textScale)).b().c();
                                                } catch (OutOfMemoryError error3) {
                                                    bitmapImage = null;
                                                    App.clearImageCache();
                                                }
                                            } catch (Exception e3) {
                                                int width = App.resources.getInteger(R.integer.img34W);
                                                int height = App.resources.getInteger(R.integer.img34H);
                                                try {
                                                    bitmapImage = App.imageLoader.a(jsonResp.getJSONObject("detail").getJSONObject("informations").getString("URLImage")).a((int) (width / App.textScale), (int) (height / App.textScale)).b().c();
                                                } catch (OutOfMemoryError error4) {
                                                    bitmapImage = null;
                                                    App.clearImageCache();
                                                }
                                            }
                                        }


                                        // With a null bitmap this step throws, the outer catch
                                        // swallows it, and the activity starts without the image
                                        // extra.
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        // WEBP at quality 100, carried as a byte array under the
                                        // image extra.
                                        bitmapImage.compress(Bitmap.CompressFormat.WEBP, 100, stream);
                                        byte[] byteArray = stream.toByteArray();
                                        detailIntent.putExtra("image", byteArray);

                                    } catch (Exception ex) {
                                    }
                                    return null;
                                }
                                @Override
                                protected final void onPostExecute(Object result) {
                                    // Starts the detail screen whether or not the fetch and image
                                    // steps succeeded.
                                    activity.startActivity(detailIntent);
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            try {
                                // Takes the bitmap already shown in the tile's ImageView. A
                                // missing view, or a drawable that is not a BitmapDrawable, just
                                // leaves out the image extra.
                                ImageView image = (ImageView) viewHolder.view.findViewById(android.support.design.R.id.image);

                                BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
                                Bitmap bitmapImage = drawable.getBitmap();
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmapImage.compress(Bitmap.CompressFormat.WEBP, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                detailIntent.putExtra("image", byteArray);
                            } catch (Exception e) {
                            }

                            if (imageTransition) {
                                // The tile view is the shared element, under the transition name
                                // hero.
                                activity.startActivity(detailIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, viewHolder.view, "hero").toBundle());
                            } else {
                                activity.startActivity(detailIntent);
                            }
                        }


                        // Launching from a detail screen closes it, so detail screens replace each
                        // other rather than stack. For carousel items this runs before the
                        // background fetch has finished.
                        if (activity instanceof LeanbackDetailActivity) {
                            activity.finish();
                        }
                        return;
                    case 6:
                        // strataList
                        Intent intent2 = new Intent(activity, LeanbackStrataListActivity.class);
                        intent2.putExtra("INTENT_PARENT", content.json.toString());
                        activity.startActivity(intent2);
                        return;
                    case 7:
                        // contentGrid
                        Intent intent3 = new Intent(activity, LeanbackContentGridActivity.class);
                        intent3.putExtra("INTENT_PARENT", content.json.toString());
                        activity.startActivity(intent3);
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the index of the first element whose own equals accepts item, or -1. Unlike the
     * other helpers here, it catches nothing.
     */
    public static int indexOfItem(ArrayObjectAdapter adapter, Content item) {
        int n = adapter.size();
        for (int i = 0; i < n; i++) {
            if (adapter.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tests each element with content.equals; a comparison that throws counts as no match.
     */
    private static boolean adapterContains(ArrayObjectAdapter adapter, Content content) {
        int n = adapter.size();
        for (int j = 0; j < n; j++) {
            try {
                if (content.equals(adapter.get(j))) {
                    return true;
                }
            } catch (Exception e2) {
            }
        }
        return false;
    }

    private static boolean listContains(ArrayList<Content> list, Content content) {
        int n = list.size();
        for (int j = 0; j < n; j++) {
            try {
                if (content.equals(list.get(j))) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Appends the items the adapter does not already hold, in their given order, with one addAll
     * at the end. Items are checked against the adapter only, so two equal entries within items
     * are both added.
     */
    public static void addMissingItems(ArrayObjectAdapter adapter, ArrayList<Content> items) {
        try {
            ArrayList<Content> tempList = new ArrayList<Content>();
            int n = items.size();
            for (int i = 0; i < n; i++) {
                if (!adapterContains(adapter, items.get(i))) {
                    tempList.add(items.get(i));
                }
            }
            adapter.addAll(adapter.size(), tempList);
        } catch (Exception ex) {
        }
    }

    /**
     * Same merge for a plain list: the list keeps its order and gains the missing items at its
     * end. An exception before the addAll leaves the list unchanged.
     */
    public static void addMissingToList(ArrayList<Content> list, ArrayList<Content> items) {
        try {
            ArrayList<Content> tempList = new ArrayList<Content>();
            int n = items.size();
            for (int i = 0; i < n; i++) {
                if (!listContains(list, items.get(i))) {
                    tempList.add(items.get(i));
                }
            }
            list.addAll(list.size(), tempList);
        } catch (Exception ex) {
        }
    }

    /**
     * Removes placeholder items whose kind is loading, compared ignoring case; items with an empty
     * kind stay. An error stops the scan, and whatever was removed before it stays removed.
     */
    public static void removeLoadingItems(ArrayObjectAdapter adapter) {
        try {
            int n = adapter.size();
            for (int i = 0; i < n; i++) {
                Content item = (Content) adapter.get(i);
                if (!TextUtils.isEmpty(item.kind) && item.kind.equalsIgnoreCase("loading")) {
                    adapter.remove(item);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * True as soon as one item has kind loading, ignoring case. False when none does, or when an
     * element cannot be cast to Content.
     */
    public static boolean hasLoadingItem(ArrayObjectAdapter adapter) {
        try {
            int n = adapter.size();
            for (int i = 0; i < n; i++) {
                Content item = (Content) adapter.get(i);
                if (!TextUtils.isEmpty(item.kind) && item.kind.equalsIgnoreCase("loading")) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Shows the fragment with a fade. commitAllowingStateLoss lets the commit go through after the
     * activity has saved its state instead of throwing. A fragment without an activity throws, and
     * that is ignored.
     */
    public static void showFragment(Fragment fragment) {
        try {
            fragment.getActivity().getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).show(fragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Hides with no transition animation; otherwise it works as showFragment does.
     */
    public static void hideFragment(Fragment fragment) {
        try {
            fragment.getActivity().getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).hide(fragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

}
