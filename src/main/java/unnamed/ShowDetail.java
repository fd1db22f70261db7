/*
 * Parses a show's detail JSON into a ShowDetail and opens the detail, show, season and collection
 * screens. parse fills paging, the parent show's information and season list, the item's own
 * information, and its seasons and episodes, each in its own try so one missing key does not stop
 * the others. From the personalities it builds the persons list, the comma-joined realisators
 * string and castingHtml, an HTML fragment of labelled person links. The open methods each start
 * an activity with a page URL as an extra, and show a short internal-error toast if starting it
 * throws.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.CollectionActivity;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowDetail {
    public ArrayList<Content> seasons;
    public ArrayList<Content> episodes;
    /**
     * Final and only appended to in parse, never cleared, so parsing into the same ShowDetail
     * twice repeats each person.
     */
    public final ArrayList<Person> persons = new ArrayList<Person>();
    /**
     * The item's own informations object, unlike showInfo, which comes from
     * parentShow.informations.
     */
    public ShowInformation informations;
    public ArrayList<Content> allSeasons;
    public ShowInformation showInfo;
    /**
     * HTML with a grey "De : " label, then an "Avec : " label on a new line, each followed by
     * person links. It is set to "" only when personalities is non-empty; otherwise it is left as
     * before.
     */
    public String castingHtml;
    // The directors' names ("De :" personalities), joined by ", "
    public String realisators;
    public final Paging paging = new Paging();
    public JSONObject json;

    public ShowDetail() {
    }

    /**
     * Sub-objects and lists are allocated only when null, so an existing ShowDetail is updated in
     * place and its lists are appended to.
     */
    public static void parse(ShowDetail detail, JSONObject json) {
        try {
            detail.json = json;

            try {
                // A missing paging key leaves the pre-allocated Paging with its earlier values.
                Paging.parse(detail.paging, json.getJSONObject("paging"));
            } catch (JSONException e) {
            }
            ;
            try {
                // showInfo is allocated before parentShow is looked up, so it is non-null after
                // parse even when parentShow is absent.
                if (detail.showInfo == null)
                    detail.showInfo = new ShowInformation();
                ShowInformation.parse(detail.showInfo,
                        json.getJSONObject("parentShow").getJSONObject("informations"));
            } catch (JSONException e) {
            }
            ;
            try {
                if (detail.allSeasons == null)
                    detail.allSeasons = new ArrayList<Content>();
                Content.parseList(detail.allSeasons,
                        json.getJSONObject("parentShow").getJSONArray("allSeasons"));
            } catch (JSONException e) {
            }
            ;
            try {
                if (detail.informations == null)
                    detail.informations = new ShowInformation();
                ShowInformation.parse(detail.informations, json.getJSONObject("informations"));
            } catch (JSONException e) {
            }
            ;
            try {
                // A missing prefix, contents, title, onClick or URLPage in any entry throws and
                // ends this whole block. persons and realisators keep what was added so far, and
                // castingHtml stays "" because it is only built after the loop.
                JSONArray personalities =
                        json.getJSONObject("informations").getJSONArray("personalities");
                int len = personalities.length();

                Logger.debug("== casting ==");

                // Both strings are reset only when there is at least one personality, so an empty
                // array leaves castingHtml and realisators as they were.
                if (len > 0) {
                    detail.castingHtml = "";
                    detail.realisators = null;

                    Logger.debug("== casting ==> " + len);

                    // Name-to-URL maps used for the HTML. A repeated name keeps only its last URL,
                    // and HashMap order means the links need not follow the JSON order.
                    Map<String, String> deMap = new HashMap<>();
                    Map<String, String> avecMap = new HashMap<>();

                    for (int i = 0; i < len; i++) {
                        String prefix = personalities.getJSONObject(i).getString("prefix");
                        JSONArray contents = personalities.getJSONObject(i).getJSONArray("contents");
                        if (prefix != null) {
                            // The prefix comparison ignores case, so "de :" also matches, but the
                            // spacing must be exact.
                            if (prefix.equalsIgnoreCase("De :")) {
                                int contentSize = contents.length();
                                for (int j = 0; j < contentSize; j++) {
                                    String personTitle = contents.getJSONObject(j).getString("title");
                                    String personUrl = contents.getJSONObject(j).getJSONObject(
                                            "onClick").getString("URLPage");
                                    deMap.put(personTitle, personUrl);
                                    // Joined in JSON order, duplicates included: names A then B
                                    // give "A, B".
                                    detail.realisators = TextUtils.isEmpty(detail.realisators) ? personTitle : detail.realisators + ", " + personTitle;

                                    Person person = new Person();
                                    person.name = personTitle;
                                    // Keeps only the part after the last slash, e.g. "a/b/c12"
                                    // gives "c12". With no slash, lastIndexOf is -1, so the whole
                                    // URL is kept.
                                    person.url = personUrl.substring(personUrl.lastIndexOf("/") + 1,
                                            personUrl.length());
                                    detail.persons.add(person);

                                    Logger.debug("added person: " + person.name + " - " + person.url);
                                }
                            }
                            if (prefix.equalsIgnoreCase("Avec :")) {
                                int contentSize = contents.length();
                                for (int k = 0; k < contentSize; k++) {
                                    String personTitle = contents.getJSONObject(k).getString("title");
                                    String personUrl = contents.getJSONObject(k).getJSONObject(
                                            "onClick").getString("URLPage");
                                    avecMap.put(personTitle, personUrl);

                                    Person person = new Person();
                                    person.name = personTitle;
                                    person.url = personUrl.substring(personUrl.lastIndexOf("/") + 1,
                                            personUrl.length());
                                    detail.persons.add(person);

                                    Logger.debug("added person: " + person.name + " - " + person.url);
                                }
                            }
                        }
                    }
                    // Only the first link gets the "De : " label. Later links carry ", " inside
                    // their link text, so names A and B give the label, link A, then link ", B".
                    // Each link target is built from the name and the full URL, not the shortened
                    // Person.url.
                    if (deMap.size() > 0) {
                        int index = 0;
                        Iterator<Map.Entry<String, String>> it = deMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            if (index == 0) {
                                detail.castingHtml += "<font color=\"#8D8F92\">De : </font>";
                                detail.castingHtml +=
                                        "<font color=\"#fcfcfc\"><a href=\"cplay://person/"
                                                + entry.getKey() + "/" + entry.getValue()
                                                + "\" target=\"_blank\">" + entry.getKey()
                                                + "</a></font>";
                            } else {
                                detail.castingHtml +=
                                        "<font color=\"#fcfcfc\"><a href=\"cplay://person/"
                                                + entry.getKey() + "/" + entry.getValue()
                                                + "\" target=\"_blank\">, " + entry.getKey()
                                                + "</a></font>";
                            }
                            // Removing entries empties the local map as it is iterated; nothing
                            // reads it afterwards.
                            it.remove();
                            index++;
                        }
                    }
                    if (avecMap.size() > 0) {
                        int index = 0;
                        Iterator<Map.Entry<String, String>> it = avecMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            if (index == 0) {
                                // A line break goes before the "Avec : " label only when a
                                // directors' part was written before it.
                                if (!TextUtils.isEmpty(detail.castingHtml)) {
                                    detail.castingHtml += "<br>";
                                }
                                detail.castingHtml += "<font color=\"#8D8F92\">Avec : </font>";
                                detail.castingHtml +=
                                        "<font color=\"#fcfcfc\"><a href=\"cplay://person/"
                                                + entry.getKey() + "/" + entry.getValue()
                                                + "\" target=\"_blank\">" + entry.getKey()
                                                + "</a></font>";
                            } else {
                                detail.castingHtml +=
                                        "<font color=\"#fcfcfc\"><a href=\"cplay://person/"
                                                + entry.getKey() + "/" + entry.getValue()
                                                + "\" target=\"_blank\">, " + entry.getKey()
                                                + "</a></font>";
                            }
                            it.remove();
                            index++;
                        }
                    }

                    Logger.debug("== casting ==> " + detail.castingHtml);
                }

            } catch (JSONException e) {
            }
            ;
            try {
                // Seasons and episodes come from the item's own arrays, separate from
                // parentShow.allSeasons; existing lists are appended to.
                if (detail.seasons == null)
                    detail.seasons = new ArrayList<Content>();
                Content.parseList(detail.seasons, json.getJSONArray("seasons"));
            } catch (JSONException e) {
            }
            ;
            try {
                if (detail.episodes == null)
                    detail.episodes = new ArrayList<Content>();
                Content.parseList(detail.episodes, json.getJSONArray("episodes"));
            } catch (JSONException e) {
            }
            ;
        } catch (Exception e) {

        }
    }

    /**
     * Starts the detail screen in its "detailPage" mode with the page URL. openDetailShow and
     * openDetailSeason below differ only in the type extra.
     */
    public static void openDetailPage(Activity activity, String URLPage) {
        try {
            Intent toDetail = new Intent(activity, DetailPageActivity.class);
            toDetail.putExtra("type", "detailPage");
            toDetail.putExtra("URLPage", URLPage);
            activity.startActivity(toDetail);
        } catch (Exception ex) {
            // On any exception while starting, shows a short toast with the internal error text
            // instead of propagating.
            ToastHelper.showToast(App.appContext,
                    App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
        }
    }

    public static void openDetailShow(Activity activity, String URLPage) {
        try {
            Intent toDetail = new Intent(activity, DetailPageActivity.class);
            toDetail.putExtra("type", "detailShow");
            toDetail.putExtra("URLPage", URLPage);
            activity.startActivity(toDetail);
        } catch (Exception ex) {
            ToastHelper.showToast(App.appContext,
                    App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
        }
    }

    public static void openDetailSeason(Activity activity, String URLPage) {
        try {
            Intent toDetail = new Intent(activity, DetailPageActivity.class);
            toDetail.putExtra("type", "detailSeason");
            toDetail.putExtra("URLPage", URLPage);
            activity.startActivity(toDetail);
        } catch (Exception ex) {
            ToastHelper.showToast(App.appContext,
                    App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same launch and error handling as the detail openers, but with a title extra and a different
     * key for the URL.
     */
    public static void openCollection(Activity activity, String title, String itemUrlPage) {
        try {
            Intent intent = new Intent(activity, CollectionActivity.class);
            intent.putExtra("INTENT_COLLECTION_TITLE", title);
            intent.putExtra("INTENT_ITEM_URLPAGE", itemUrlPage);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ToastHelper.showToast(App.appContext,
                    App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * One cast member: name is the display title and url is the last path segment of its page URL.
     */
    public static final class Person {
        public String name;
        public String url;
    }
}
