/*
 * Fetches a start configuration as a JSON array from the start route, or falls back to the copy
 * cached under the "start" preference, and copies values from its first object into static fields
 * that other code reads. applyStartConfig then checks the device OS release and the installed
 * version name against the configured minimums. It shows a blocking or a dismissible upgrade
 * dialog when needed, and otherwise calls the registered StartCallback's onReady. All entry points
 * share the static currentActivity, callback and request client, so a later call replaces the
 * activity and callback that pending responses and dialogs use. Two guard flags keep at most one
 * network dialog and one error dialog on screen, and each is cleared on dismiss.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppStartup {

	/**
	 * Default help link, replaced by applicationVersion.urlHelp when the config supplies it; the
	 * help button appears only while this is non-null.
	 */
	public static String urlHelp = "http://help.example";
	public static String thumborUrl;

	/**
	 * One shared client serves every start request, and all of them report to responseHandler.
	 */
	private static final HttpRequester requestClient = new HttpRequester();
	/**
	 * Used for strings, package info and every dialog; only startWithCallback sets it, so start
	 * and startWithContext rely on an earlier call having stored it.
	 */
	private static Activity currentActivity;
	/**
	 * Notified once startup may continue, either directly from applyStartConfig or when a
	 * dismissible dialog closes.
	 */
	private static StartCallback callback;

	/**
	 * Set while the no-network dialog is up, so repeated failures don't stack dialogs; the dismiss
	 * listener clears it.
	 */
	public static boolean networkErrorShown;
	private static boolean errorDialogShown;
	/**
	 * Store id used by the update buttons; applicationVersion.updateAppId replaces it when
	 * present, otherwise the current value stays.
	 */
	public static String updateAppId = "com.example.app";
	public static String playerPingUrl;
	public static String atgPlayUrl;
	public static boolean addThumborPrefix;
	/** When set, the second-screen service starts whatever the user's eligibility. */
	public static boolean bypassEligibility;

	/**
	 * Read from androidTV.startAllowed; a missing value or one of the wrong type leaves it false.
	 */
	public static boolean startAllowed;
	public static String startNotAllowedMessage;

	/**
	 * Handles every start response: a fresh config is applied and then cached, and a failed
	 * request falls back to the last cached copy.
	 */
	private static final HttpRequester.ResponseCallback responseHandler = new HttpRequester.ResponseCallback() {
		@Override
		public final void onSuccess(final int arg1, final byte[] arg2) {
			try {
				// A body that isn't a JSON array throws here and leads to the non-cancelable
				// internal-error dialog with its retry button; nothing is cached in that case.
				final JSONArray object = new JSONArray(new String(arg2));
				applyStartConfig(object);
				// The config is cached only after applyStartConfig has run, so the copy is saved
				// even when a version dialog was shown; onFailure and the offline paths read it
				// back.
				App.preferencesEditor.putString("start", object.toString()).commit();
			} catch (final Exception e) {
				showErrorDialog(currentActivity.getString(R.string.internal_error), false, true);
			}
		}

		@Override
		public final void onFailure(final int arg1, final byte[] arg2) {
			if (arg2 != null) {
				Logger.error("== onFailure " + arg1 + " " + new String(arg2) + " ==");
			} else {
				Logger.error("== onFailure " + arg1 + " ==");
			}
			try {
				// When no config was ever cached, the parse fails and the catch shows the
				// network-error dialog instead.
				final JSONArray object = new JSONArray(App.preferences.getString("start", null));
				applyStartConfig(object);
			} catch (final Exception e) {
				showNetworkError();
			}
		}
	};

	/**
	 * Stores the activity and callback before anything else, because responseHandler,
	 * applyStartConfig and the dialogs all read them when the answer arrives.
	 */
	public static void startWithCallback(final Activity activity, final String param, final StartCallback callback) {
		currentActivity = activity;
		AppStartup.callback = callback;
		if (NetworkUtils.isConnected(activity)) {
			Logger.debug("== urlStart ==> " + App.baseUrl + activity.getString(R.string.route_start) + param);
			requestClient.request(false, App.baseUrl + activity.getString(R.string.route_start) + param, null, null, 1, responseHandler);
		} else {
			Logger.debug("== init ==> no internet");
			// When offline, waits 2000 ms before reading the cache; the Handler binds to the
			// calling thread's looper, so the calling thread must have one, such as the main
			// thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					try {
						Logger.debug("== init ==> no internet # 2");
						final JSONArray object = new JSONArray(App.preferences.getString("start", null));
						applyStartConfig(object);
						Logger.debug("== init ==> no internet # 3");
					} catch (final Exception e) {
						showNetworkError();
					}
				}
			}, 2000L);
		}
	}

	/**
	 * Sends the same request as startWithCallback but applies the cache at once when offline, and
	 * keeps whatever activity and callback an earlier call stored.
	 */
	public static void start(final Activity activity, final String param) {
		if (NetworkUtils.isConnected(activity)) {
			Logger.debug("== urlStart ==> " + App.baseUrl + activity.getString(R.string.route_start) + param);
			requestClient.request(false, App.baseUrl + activity.getString(R.string.route_start) + param, null, null, 1, responseHandler);
		} else {
			Logger.debug("== init ==> no internet");
			try {
				final JSONArray object = new JSONArray(App.preferences.getString("start", null));
				applyStartConfig(object);
			} catch (final Exception e) {
				showNetworkError();
			}
		}
	}

	/**
	 * Replaces only the callback; the dialogs and the version check still use the activity stored
	 * by an earlier startWithCallback.
	 */
	public static void startWithContext(final Context context, final String param, final StartCallback callback) {
		AppStartup.callback = callback;
		if (NetworkUtils.isConnected(context)) {
			Logger.debug("== urlStart ==> " + App.baseUrl + context.getString(R.string.route_start) + param);
			requestClient.request(false, App.baseUrl + context.getString(R.string.route_start) + param, null, null, 1, responseHandler);
		} else {
			Logger.debug("== init ==> no internet");
			try {
				final JSONArray object = new JSONArray(App.preferences.getString("start", null));
				applyStartConfig(object);
			} catch (final Exception e) {
				showNetworkError();
			}
		}
	}

	/**
	 * Every read from the config is optional except applicationVersion.currentVersion; if that is
	 * missing, the outer catch skips all later reads and version checks and goes straight to
	 * onReady.
	 */
	private static void applyStartConfig(final JSONArray jsonArray) {
		try {
			Logger.debug("== init ==> no internet # 4");
			String minimalVersionDialogText = null;
			float currentVersion = (float) jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getDouble("currentVersion");
			Logger.debug("== currentVersion ==> " + currentVersion);
			// Used when the config gives no minimum; both spellings of the key are tried in turn,
			// so "MinimalVersion" wins when both are present.
			float minimalVersion = 3.0F;
			try {
				minimalVersion = (float) jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getDouble("minimalVersion");
				Logger.debug("== minimalVersion ==> " + minimalVersion);
			} catch (JSONException e) {
			}
			try {
				minimalVersion = (float) jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getDouble("MinimalVersion");
				Logger.debug("== minimalVersion ==> " + minimalVersion);
			} catch (JSONException e) {
			}
			String minimalOSVersion = null;
			try {
				minimalOSVersion = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("minimalOS");
				Logger.debug("== minimalOS ==> " + minimalOSVersion);
			} catch (JSONException e) {
			}
			String currentVersionDialogText = null;
			try {
				currentVersionDialogText = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("possibleUpgradeLabel");
				Logger.debug("== possibleUpgradeLabel ==> " + currentVersionDialogText);
			} catch (JSONException e) {
			}
			try {
				updateAppId = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("updateAppId");
				Logger.debug("== updateAppId ==> " + updateAppId);
			} catch (JSONException e) {
			}
			String currentVersionDialogOSText = null;
			try {
				currentVersionDialogOSText = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("possibleUpgradeOSFailureLabel");
				Logger.debug("== possibleUpgradeOSFailureLabel ==> " + currentVersionDialogOSText);
			} catch (JSONException e) {
			}
			try {
				minimalVersionDialogText = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("mandatoryUpgradeLabel");
				Logger.debug("== mandatoryUpgradeLabel ==> " + minimalVersionDialogText);
			} catch (JSONException e) {
			}
			try {
				String mandatoryUpgradeOSFailureLabel = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("mandatoryUpgradeOSFailureLabel");
				Logger.debug("== mandatoryUpgradeOSFailureLabel ==> " + mandatoryUpgradeOSFailureLabel);
			} catch (JSONException e) {
			}
			try {
				urlHelp = jsonArray.getJSONObject(0).getJSONObject("applicationVersion").getString("urlHelp");
				Logger.debug("== urlHelp ==> " + urlHelp);
			} catch (JSONException e) {
			}
			try {
				String atgPlayChromecastUrl = jsonArray.getJSONObject(0).getJSONObject("rootURLs").getString("ATGPlayChromecast");
				Logger.debug("== rootURLs_ATGPlayChromecast ==> " + atgPlayChromecastUrl);
			} catch (JSONException e) {
			}
			try {
				atgPlayUrl = jsonArray.getJSONObject(0).getJSONObject("rootURLs").getString("ATGPlay");
				Logger.debug("== rootURLs_ATGPlay ==> " + atgPlayUrl);
				// The same URL is also handed to App.cacheDatabase as its wsUrl.
				App.cacheDatabase.wsUrl = atgPlayUrl;
			} catch (JSONException e) {
			}
			try {
				playerPingUrl = jsonArray.getJSONObject(0).getJSONObject("rootURLs").getString("playerPing");
			} catch (JSONException e) {
			}
			// Unlike most optional values, which keep their previous value, a missing URLThumbor
			// falls back to the urlThumbor string resource.
			try {
				thumborUrl = jsonArray.getJSONObject(0).getJSONObject("rootURLs").getString("URLThumbor");
			} catch (JSONException e) {
				thumborUrl = App.resources.getString(R.string.urlThumbor);
			}
			try {
				addThumborPrefix = jsonArray.getJSONObject(0).getJSONObject("settings").getBoolean("addThumborPrefixForImages");
			} catch (Exception e) {
			}
			try {
				startAllowed = jsonArray.getJSONObject(0).getJSONObject("androidTV").getBoolean("startAllowed");
			} catch (Exception e) {
				startAllowed = false;
			}
			try {
				// A missing message falls back to the startNotAllowed resource string.
				startNotAllowedMessage = jsonArray.getJSONObject(0).getJSONObject("androidTV").getString("startNotAllowedMessage");
			} catch (Exception e) {
				startNotAllowedMessage = App.resources.getString(R.string.startNotAllowed);
			}
			if (!TextUtils.isEmpty(playerPingUrl)) {
				playerPingUrl = playerPingUrl.replace("http://", "https://");
			}
			Logger.debug("== rootURLs_playerPing ==> " + playerPingUrl);
			// isPreview stays true unless Build.VERSION.RELEASE parses as a plain integer. For
			// example, "10" clears it, while "8.1.0" throws and keeps it true, which skips the OS
			// check below.
			boolean isPreview = true;
			try {
				Integer.valueOf(Build.VERSION.RELEASE);
				isPreview = false;
			} catch (Exception e) {
			}
			Logger.debug("== minimalOS > Float.parseFloat(Build.VERSION.RELEASE) ==> " + minimalOSVersion + " > " + Build.VERSION.RELEASE + " isAndroidPreview = " + isPreview);
			// With a release of "9" and a minimalOS of "10", compareVersions returns 1, so the
			// dismissible OS dialog is shown and onReady waits for it to close.
			if (!isPreview && minimalOSVersion != null && compareVersions(minimalOSVersion, Build.VERSION.RELEASE).intValue() > 0) {
				showErrorDialog(currentVersionDialogOSText, true, false);
				return;
			}
			PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
			// keep only the first two parts (major.minor) of the installed version name
			String newStr = "";
			// For example, a version name "4.12.3" splits into three parts and yields "4.12",
			// while "5" alone yields "5".
			String[] res = pInfo.versionName.split("\\.");
			int size = res.length;
			for (int i = 0; i < size; i++) {
				if (i == 0 && size == 1) {
					newStr = newStr + res[i];
				}
				if (i == 0 && size > 1) {
					newStr = newStr + res[i] + ".";
				}
				if (i == 1) {
					newStr = newStr + res[i];
				}
			}
			if (!TextUtils.isEmpty(newStr)) {
				Logger.debug("== pInfo.versionName ==> " + pInfo.versionName + " - " + newStr);
				Logger.debug("== minimalVersion > pInfo.versionCode ==>  " + String.valueOf(minimalVersion) + " > " + newStr + " ?");
				// minimalVersion passes through a float, so 3.0 becomes "3.0". Against "3.2" the
				// first parts match and 0 < 2 gives -1, so no dialog appears; against "2.9" it
				// gives 1 and the non-cancelable update dialog appears.
				if (compareVersions(String.valueOf(minimalVersion), newStr).intValue() > 0) {
					showErrorDialog(minimalVersionDialogText, false, false);
					return;
				}
				Logger.debug("== currentVersion > pInfo.versionCode ==>  " + String.valueOf(currentVersion) + " > " + newStr + " ?");
				// A newer currentVersion only offers an optional update: the dialog is cancelable,
				// and closing it calls onReady.
				if (compareVersions(String.valueOf(currentVersion), newStr).intValue() > 0) {
					showErrorDialog(currentVersionDialogText, true, false);
					return;
				}
			}
		} catch (final Exception e) {
		}
		// reached when no dialog was shown, including after a parsing failure
		if (callback != null) {
			callback.onReady();
		}
		Logger.debug("== init ==> no internet # 5");
	}

	/**
	 * Shown when neither the network nor the cache yields a config; the whole body is wrapped so
	 * that a failing dialog build is ignored.
	 */
	private static void showNetworkError() {
		try {
			if (!networkErrorShown) {
				networkErrorShown = true;
				Logger.debug("== displayNetworkError ==");
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.AppThemeDialogLight);
				builder.setMessage(CPlayFont.applyDefaultFont(currentActivity.getString(R.string.no_network_error)));
				builder.setCancelable(false);
				builder.setPositiveButton(CPlayFont.applyDefaultFont(currentActivity.getString(R.string.retry)), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface arg0, final int arg1) {
						// Retry restarts the start flow by finishing the activity and launching a
						// fresh instance of the same class.
						arg0.dismiss();
						currentActivity.finish();
						currentActivity.startActivity(new Intent(currentActivity, currentActivity.getClass()));
					}
				});
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public final void onDismiss(final DialogInterface arg0) {
						networkErrorShown = false;
					}
				});
				builder.create().show();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * cancelable picks the behaviour. A cancelable dialog offers Cancel and an optional Update,
	 * and closing it continues startup; a non-cancelable one offers Update, or Retry when
	 * isInternalError, and closing it finishes the activity.
	 */
	private static void showErrorDialog(final String message, final boolean cancelable, final boolean isInternalError) {
		try {
			if (!errorDialogShown) {
				errorDialogShown = true;
				Logger.debug("== displayErrorDialog ==> message: " + message + " - cancealable: " + cancelable + " updateAppId: " + updateAppId + " urlHelp: " + urlHelp);
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.AppThemeDialogLight);
				builder.setMessage(CPlayFont.applyDefaultFont(message));
				builder.setCancelable(cancelable);
				if (!cancelable) {
					if (!isInternalError) {
						builder.setNegativeButton(CPlayFont.applyDefaultFont(currentActivity.getString(R.string.update)), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface arg0, final int arg1) {
								try {
									// Opens the store app's listing for updateAppId; when no
									// activity handles the market scheme, the web listing opens
									// instead.
									currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + updateAppId)));
								} catch (ActivityNotFoundException e) {
									currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + updateAppId)));
								}
								arg0.dismiss();
							}
						});
					} else {
						builder.setNegativeButton(CPlayFont.applyDefaultFont(currentActivity.getString(R.string.retry)), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface arg0, final int arg1) {
								arg0.dismiss();
								currentActivity.finish();
								currentActivity.startActivity(new Intent(currentActivity, currentActivity.getClass()));
							}
						});
					}
				} else {
					builder.setNegativeButton(CPlayFont.applyDefaultFont(currentActivity.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface arg0, final int arg1) {
							arg0.dismiss();
						}
					});
					// Update is offered only when there is a store id and a live connection.
					if (updateAppId != null && NetworkUtils.isConnected(currentActivity)) {
						builder.setPositiveButton(CPlayFont.applyDefaultFont(currentActivity.getString(R.string.update)), new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface arg0, final int arg1) {
								try {
									currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + updateAppId)));
								} catch (ActivityNotFoundException e) {
									currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + updateAppId)));
								}
								arg0.dismiss();
							}
						});
					}
				}
				// The help button appears whenever there is a help URL and a connection, in every
				// kind of error dialog.
				if (urlHelp != null && NetworkUtils.isConnected(currentActivity)) {
					builder.setNeutralButton(CPlayFont.applyDefaultFont(currentActivity.getString(R.string.help)), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface arg0, final int arg1) {
							arg0.dismiss();
							currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlHelp)));
						}
					});
				}
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public final void onDismiss(final DialogInterface arg0) {
						// The cancelable flag captured here decides whether closing the dialog
						// continues startup or ends the activity.
						if (cancelable) {
							if (callback != null) {
								callback.onReady();
							}
						} else {
							try {
								currentActivity.finish();
							} catch (Exception e) {
							}
						}
						// Cleared last, so another error dialog may be shown afterwards.
						errorDialogShown = false;
					}
				});
				builder.create().show();
			}
		} catch (final Exception e) {
		}
	}

	// compares dotted version strings: 1 if value1 is greater, -1 if smaller, 0 if equal
	private static Integer compareVersions(final String value1, final String value2) {
		// split takes a regex, so the dot is escaped. A part that isn't a number, such as
		// "9-beta", makes Integer.valueOf throw a NumberFormatException, which the outer catch in
		// applyStartConfig absorbs before it calls onReady.
		final String[] parts1 = value1.split("\\.");
		final String[] parts2 = value2.split("\\.");
		int i;
		// Stops at the first part whose text differs, so equal parts such as "3" and "3" are
		// skipped without parsing; "3.10" against "3.9" stops at index 1.
		for (i = 0; i < parts1.length && i < parts2.length; ++i) {
			if (!parts1[i].equals(parts2[i]))
				break;
		}
		// Parts that differ are compared as integers, so "10" beats "9" and
		// compareVersions("3.10", "3.9") returns 1.
		if (i < parts1.length && i < parts2.length) {
			final Integer diff = Integer.valueOf(parts1[i]).compareTo(Integer.valueOf(parts2[i]));
			return Integer.signum(diff);
		}
		// When all shared parts are equal, the longer string counts as greater: "3.0" against "3"
		// returns 1, and equal strings return 0.
		return Integer.signum(parts1.length - parts2.length);
	}

	/**
	 * Implemented by callers to learn that startup may proceed past the version checks.
	 */
	public interface StartCallback extends EventListener {
		void onReady();
	}

}
