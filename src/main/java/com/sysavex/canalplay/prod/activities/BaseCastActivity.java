/*
 * Base activity whose options menu holds only a cast button. It keeps its own static instance,
 * cast menu item and tooltip, separate from BaseActivity's, so the delayed cast tooltip attaches
 * to the most recently created BaseCastActivity. While a cast session is connected, the volume
 * keys change the cast device's volume, and memory callbacks clear the app image cache.
 */
package com.sysavex.canalplay.prod.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import unnamed.CastPlayer;
import unnamed.CastTooltip;
import unnamed.Logger;

public class BaseCastActivity extends BaseMultiWindowActivity {
	/**
	 * Set in each onCreate; the delayed tooltip runnable checks it before showing anything.
	 */
	private static BaseCastActivity instance;
	private static MenuItem castMenuItem;
	private static CastTooltip castTooltip;

	/**
	 * Does nothing until onCreateOptionsMenu has set castMenuItem.
	 */
	public static void setCastIconVisible(boolean show) {
		if (castMenuItem != null) {
			castMenuItem.setVisible(show);
			Logger.debug("BaseActivity showCastIcon: " + show);
		}
	}

	/**
	 * Dismisses any current tooltip, then posts a new one 6000 ms later, but only if the cast icon
	 * is visible at the time of the call.
	 */
	public static void showCastTooltip() {
		try {
			if (castTooltip != null)
				castTooltip.dismiss();
			if (castMenuItem != null && castMenuItem.isVisible()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Re-checked when the runnable fires, because the activity may have
						// finished during the delay.
						if (instance == null || instance.isFinishing())
							return;
						CastTooltip.CastTooltipBuilder builder = new CastTooltip.CastTooltipBuilder(instance, castMenuItem);
						builder.text = App.resources.getString(R.string.touchToCast);
						builder = builder.build();
						builder.buttonLabel = "OK";
						builder.dismissOnTouch = true;
						builder.dismissListener = new CastTooltip.CastTooltipDismissListener() {
							@Override
							public void onDismiss() {
								// Clearing the static on dismiss keeps the next call from
								// dismissing a tooltip that is already gone.
								castTooltip = null;
							}
						};
						try {
							castTooltip = builder.create();
							castTooltip.show();
						} catch (Exception ex) {
						}
					}
				}, 6000);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cast, menu);

		castMenuItem = menu.findItem(R.id.castMenu);
		// Must come after castMenuItem is assigned, because setCastIconVisible ignores a null
		// item.
		setCastIconVisible(App.routeAddedPending);
		Logger.debug("BaseCastActivity init showCastIcon: " + App.routeAddedPending);

		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(castMenuItem);
		// Attaching App.mediaRouteSelector limits the cast button to the routes that match that
		// selector.
		mediaRouteActionProvider.setRouteSelector(App.mediaRouteSelector);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// While casting, the volume keys change the cast device's volume
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// The volume is clamped to the range 0.0 to 1.0; for example, 0.95 plus a step of 0.1
			// gives 1.0, and 0.05 minus 0.1 gives 0.0. Key-down and key-up events are both
			// consumed, so the local volume stays unchanged.
			if (App.castConnected) {
				int action = event.getAction();
				int keyCode = event.getKeyCode();
				switch (keyCode) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						if (action == KeyEvent.ACTION_DOWN) {
							if (App.apiClient != null) {
								double volumeScaler = CastPlayer.volumeControl.getVolume(App.apiClient);
								if (volumeScaler < 1.0) {
									try {
										CastPlayer.volumeControl.setVolume(App.apiClient, Math.min(volumeScaler + App.scaleThreshold, 1.0));
										GoogleCastPlayerActivity.volumeUp();
									} catch (Exception ex) {
									}
								}
							} else {
								Logger.error("dispatchKeyEvent - volume up");
							}
						}
						return true;

					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (action == KeyEvent.ACTION_DOWN) {
							if (App.apiClient != null) {
								double volumeScaler = CastPlayer.volumeControl.getVolume(App.apiClient);
								if (volumeScaler > 0.0) {
									try {
										CastPlayer.volumeControl.setVolume(App.apiClient, Math.max(volumeScaler - App.scaleThreshold, 0.0));
										GoogleCastPlayerActivity.volumeUp();
									} catch (Exception ex) {
									}
								}
							} else {
								Logger.error("dispatchKeyEvent - volume down");
							}
						}
						return true;
					default:
						return super.dispatchKeyEvent(event);
				}
			}
		} catch (Exception ex) {
		}

		// Reached when no cast session is connected or when an exception was caught.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
        App.clearImageCache();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
        Logger.warn("== onLowMemory == onTrimMemory: " + level);
        // The image cache is cleared at every trim level.
        App.clearImageCache();
	}
}
