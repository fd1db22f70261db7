/*
 * Holds device facts in static fields that detectDevice fills from the UI mode, the screen metrics
 * and the total RAM. It also offers helpers for screen sizes, orientation requests, system bar
 * visibility, bar heights and heap use. The fields start at phone defaults and keep them until
 * detectDevice runs, so it must be called with a Context before they are read. Each helper reads
 * the Context or Runtime passed in on every call and does not touch the static fields.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

/**
 * Device Utils.
 * Phone: smallest width < 550dp, tablet: 550dp <= smallest width < 720dp,
 * large tablet: smallest width >= 720dp, TV: detected through the UI mode.
 */
public final class DeviceUtils {

    /**
     * 1 means phone, 2 tablet, 3 large tablet and 4 TV, as assigned in detectDevice.
     */
    public static int		deviceType		= 1;
	/**
	 * Becomes 1 only on a non-TV device above API 15 with densityDpi over 210 and more than 1300
	 * MB of total RAM; otherwise it is 0.
	 */
	public static int		resolutionType	= 0;
	public static String	deviceLabel		= "Android_Phone";
	public static String	appSuffix		= "atab";
    /**
     * Computed for every device type, TV included, at the end of detectDevice.
     */
    public static float     screenInches    = 0f;
    /**
     * Stays 0 on a TV, because only the non-TV branch sets it.
     */
    public static int       densityDpi      = 0;
    /**
     * detectDevice can set this to true but never resets it to false.
     */
    public static boolean   lowMemory       = false;

	/* --------------------------------------------------------------------- */

	@SuppressWarnings("deprecation")
	public static void detectDevice(final Context context) {
		final UiModeManager uiModeManager = (UiModeManager) context
				.getSystemService(Context.UI_MODE_SERVICE);
		// The TV branch fixes the type, label and suffix and skips the density and memory checks,
		// leaving lowMemory and densityDpi as they were.
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			/* ========== TV ========== */
			deviceType = 4;
			resolutionType = 0;

            deviceLabel = "Android_Tab";
            appSuffix = "atab";

            // TextUtils.isEmpty is true for null, so equalsIgnoreCase and equals never run on a
            // missing brand or model.
            if (!TextUtils.isEmpty(Build.BRAND) && !TextUtils.isEmpty(Build.MODEL)) {
                if (Build.BRAND.equalsIgnoreCase("BouyguesTelecom")) {
                    if (Build.MODEL.equals("BouygtelTV")) {
                        appSuffix = "atab";
                        deviceLabel = "Android_Tab";
                    }
                }
            }
		} else {
			/* ========== NOT A TV ========== */
			final double fPerformance = getSmallestWidthDp(context);
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;

			if (fPerformance < 550) {
				deviceType = 1;
                deviceLabel = "Android_Phone";
				appSuffix = "aphone";
			} else if (fPerformance >= 550 && fPerformance < 720) {
				deviceType = 2;
                deviceLabel = "Android_Tab";
				appSuffix = "atab";
			} else {
				deviceType = 3;
                deviceLabel = "Android_Tab";
                appSuffix = "atab";
			}

			final ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			final MemoryInfo memInfo = new MemoryInfo();
			activityManager.getMemoryInfo(memInfo);

            // MemoryInfo.totalMem exists only from API 16, so older devices are marked low memory
            // with resolutionType 0 without reading it.
            if (Build.VERSION.SDK_INT > 15) {
                // Converts bytes to MB by integer division. Example: 2147483648 bytes gives 2048
                // MB, which is not low memory, and with densityDpi 320 sets resolutionType to 1;
                // 805306368 bytes gives 768 MB, which is low memory.
                final int mb = (int) (memInfo.totalMem / 1024 / 1024);

                if (mb <= 780) {
                    lowMemory = true;
                }

                if (densityDpi > 210 && mb > 1300) {
                    resolutionType = 1;
                } else {
                    resolutionType = 0;
                }
            } else {
                lowMemory = true;
                resolutionType = 0;
            }
		}

        // The physical diagonal in inches comes from each side in pixels divided by the dots per
        // inch on that axis. Example: 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, a diagonal of
        // about 5.51.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
        final double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
        screenInches = (float) Math.sqrt(x + y);

        Logger.debug("== deviceName ==> " + Build.BOARD + " - " + Build.BRAND + " - " + Build.MODEL);
        Logger.debug("== dpi ==> " + densityDpi);
        Logger.debug("== inches ==> " + screenInches);
        Logger.debug("== res ==> " + resolutionType);
        Logger.debug("== eck ==> " + appSuffix);
	}

	/* --------------------------------------------------------------------- */

	/* Get the App Screen Height */
	public static int getScreenHeight(final Context context) {
		// Returns pixels from the resources' display metrics, not the dp values used for device
		// classes.
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/* Get the App Screen Width */
	public static int getScreenWidth(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * Each side in pixels is divided by the density and the smaller result is returned. Example:
	 * 1080x1920 at density 3.0 gives 360 and 640 dp, so 360.
	 */
	public static float getSmallestWidthDp(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		context.getResources().getDisplayMetrics();
		final int fPerformanceW = metrics.widthPixels;
		final int fPerformanceH = metrics.heightPixels;
		final float dens = metrics.density;
		final float fPerformanceWdp = fPerformanceW / dens;
		final float fPerformanceHdp = fPerformanceH / dens;
		return Math.min(fPerformanceWdp, fPerformanceHdp);
	}

	/**
	 * Taking the min or max of width and height gives the same answer in either orientation.
	 */
	public static int getMinScreenSize(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getMaxScreenSize(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		context.getResources().getDisplayMetrics();
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/* --------------------------------------------------------------------- */

	public static void lockSensorOrientation(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Sensor landscape lets the sensor choose between normal and reversed landscape.
	 */
	public static void lockLandscape(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Requests sensor portrait, which lets the sensor choose between normal and reversed portrait.
	 */
	public static void lockReversePortrait(final Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	/**
	 * A tablet is a screen whose smallest width is at least 550dp, as in detectDevice.
	 */
	public static boolean isTablet(final Context context) {
		return getSmallestWidthDp(context) >= 550;
	}

	public static int getOrientation(final Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Undefined or any other orientation value counts as not landscape.
	 */
	public static boolean isLandscape(final Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            default:
                return false;
        }
	}

	/* --------------------------------------------------------------------- */

    @TargetApi(19)
	public static void hideSystemUi(final Activity activity) {
        // Any failure here, such as a missing window, is swallowed and the system bars stay as
        // they were.
        try {
            final View decorView = activity.getWindow().getDecorView();
            int uiOptions = 0;

            // Above API 18 the sticky immersive flag is added, so bars hidden here reappear only
            // briefly after a swipe; older versions get the same hiding flags without it.
            if (Build.VERSION.SDK_INT > 18) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | 0x00001000 /* SYSTEM_UI_FLAG_IMMERSIVE_STICKY */;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            decorView.setSystemUiVisibility(uiOptions);
        } catch (final Exception e) { /* Ignore... */ }
	}

    public static void enterFullscreen(final Activity activity) {
        try {
            // Below API 21 nothing is changed. From API 21 the status bar is hidden and the layout
            // extends under it, but the navigation bar stays visible.
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (final Exception e) { /* Ignore... */ }
    }

	public static void setImmersiveMode(final Activity activity) {
        try {
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            final View decorView = activity.getWindow().getDecorView();
            int uiOptions = 0;

            // Above API 18 this hides only the navigation bar, keeping the status bar, with sticky
            // immersion; below that it hides both bars, just like hideSystemUi.
            if (Build.VERSION.SDK_INT > 18) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | 0x00001000 /* SYSTEM_UI_FLAG_IMMERSIVE_STICKY */;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            decorView.setSystemUiVisibility(uiOptions);
        } catch (final Exception e) { /* Ignore... */ }
	}

    public static void setLayoutStable(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Replaces all system UI flags with LAYOUT_STABLE alone, which shows any bars hidden by
        // the methods above. Unlike them, it is not wrapped in a try.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

	/* --------------------------------------------------------------------- */

	/* Convert Dp to Px */
	public static int dpToPx(final Context context, final float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 1 dp gives 2 because 1.5
		// rounds up.
		return Math.round(dp * scale);
	}

	/* Action bar height from the theme attribute */
	public static int getActionBarHeight(final Context context) {
		final TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize attribute and converts its complex dimension value
		// into pixels for the current display.
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
				.getDisplayMetrics());
	}

	/* To determine status bar height in Resource */
	public static int getStatusBarHeight(final Context context) {
		int result = 0;
		// Looks the platform dimen up by name at run time; an id of 0 means no such resource
		// exists and 0 is returned.
		final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
				"android");

		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}

	/* To determine navigation bar height in Resource */
	public static int getNavigationBarHeight(final Context context) {
		int result = 0;
		final Resources resources = context.getResources();
		// Uses the same lookup by name as getStatusBarHeight, returning 0 when the platform
		// defines no such dimen.
		final int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}

		return result;
	}

    /* -------------------------------------------------------------------------- */

    /* Get the total Used mem in mb or -1 */
    public static long getUsedMemoryMb() {
        try {
            final Runtime info = Runtime.getRuntime();
            // Measures the app's Java heap from Runtime, not the device RAM used in detectDevice;
            // 1048576 bytes make one MB.
            return (info.totalMemory() - info.freeMemory()) / 1048576L;
        } catch (final Exception e) {
            return -1;
        }
    }

    /* Get the maximum available mem in mb or -1 */
    public static long getMaxMemoryMb() {
        try {
            return Runtime.getRuntime().maxMemory() / 1048576L;
        } catch (final Exception e) {
            return -1;
        }
    }

    /* Determine is Low Memory */
    public static boolean isLowMemory() {
        try {
            final long percent = 20L;
            // Memory counts as low when free heap falls below 20% of the maximum. Example: with a
            // 256 MB maximum the limit is 51 MB in integer math, so 60 MB used leaves 196 MB free
            // and is not low.
            final long lowLimit = getMaxMemoryMb() * percent/100L;
            final long freeSpace = getMaxMemoryMb() - getUsedMemoryMb();
            return freeSpace < lowLimit;
        } catch (final Exception e) {
            return false;
        }
    }

}
