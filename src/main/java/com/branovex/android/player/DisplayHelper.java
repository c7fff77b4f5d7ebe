/*
 * Tracks which displays the current media route exposes and decides whether playback may continue
 * while a secondary display is present. A MediaRouterCallback registered through addCallback
 * rebuilds a DisplayInfo on each route event and hands it to the PlayerController only when it
 * differs from the last one. secondaryDisplayAllowed then weighs a DisplayInfo against an integer
 * setting and the stream's DRM configuration, logging every input to Crashlog. removeCallback
 * needs the same callback instance to unregister it.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import com.branovex.analytics.Crashlog;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.utils.Log;

import mivevan.DisplayManagerCompat;

import java.util.ArrayList;
import java.util.List;

class DisplayHelper {
	private static final String TAG = "DisplayHelper";
	// Route types mask used to register for and query media routes
	private static final int TYPES = 8388615;

	static MediaRouterCallback createCallback(final Context context, final PlayerController playerController) {
		return new MediaRouterCallback(context, playerController);
	}

	static void addCallback(final Context context, final MediaRouterCallback callback) {
		if (callback == null) {
			return;
		}
		MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		router.addCallback(TYPES, callback);
		// An initial check against the currently selected route gives the controller a DisplayInfo
		// right away, without waiting for the first route event.
		callback.check(null);
	}

	static void removeCallback(final Context context, final MediaRouterCallback callback) {
		if (callback == null) {
			return;
		}
		MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		router.removeCallback(callback);
	}

	/**
	 * Checks run in order and the first one that passes returns true; if none passes, a warning
	 * goes to the log and to Crashlog. Example: setting 6 with a DRM configuration on a display
	 * not marked secure fails flag 2 because DRM is present and flag 4 because the display is not
	 * secure, so it returns false.
	 */
	static boolean secondaryDisplayAllowed(DisplayInfo displayInfo, int systemSetting, DrmConfiguration drmConfiguration) {

		Crashlog.set("CL-Display-Setting", systemSetting);
		Crashlog.set("CL-Display-Count", displayInfo.numberOfTotalDisplays);
		Crashlog.set("CL-Presentation-Display-Count", displayInfo.numberOfPresentationDisplays);
		Crashlog.set("CL-Display-Remote", displayInfo.remote);
		Crashlog.set("CL-Display-Secure", displayInfo.secure);

		// Presentation displays count only when more than one display exists in total, so a
		// DisplayInfo with one display is treated as having no secondary display.
		boolean hasPresentationDisplays = displayInfo.numberOfPresentationDisplays != 0 && displayInfo.numberOfTotalDisplays != 1;

		// Should be fine since there is no real secondary display
		if (!hasPresentationDisplays) {
			return true;
		}

		// Setting flag 8: secondary displays always allowed
		if( (systemSetting & 8) > 0 ) {
			return true;
		}

		// Setting flag 2: allowed for content without a DRM configuration
		if( (drmConfiguration == null) && (systemSetting & 2) > 0 ) {
			return true;
		}

		// Setting flag 4: allowed on secure displays
		if( (systemSetting & 4) > 0 ) {
			if( displayInfo.secure ) {
				return true;
			}
		}

		String message = "Secondary display usage not permitted! SDK-Setting: " + systemSetting
				+ " Number of displays: " + displayInfo.numberOfTotalDisplays
				+ " Number of presentation displays: " + displayInfo.numberOfPresentationDisplays
				+ " DRM-Configuration: " + (drmConfiguration != null)
				+ " Display marked as secure: " + displayInfo.secure;

		Log.w(TAG, message);
		Crashlog.log(TAG, message);
		return false;
	}

	static class MediaRouterCallback extends MediaRouter.SimpleCallback {

		private final PlayerController playerController;
		/**
		 * Null until the first check, so the first check always notifies the controller.
		 */
		private DisplayInfo lastInfo;
		private final Context context;

		public MediaRouterCallback(final Context context, final PlayerController cb) {
			this.context = context;
			playerController = cb;
			lastInfo = null;
		}

		@Override
		public void onRouteSelected(final MediaRouter router, final int type, final MediaRouter.RouteInfo route) {
			// Only this event passes its own route; the others pass null so check looks up the
			// selected route itself.
			check(route);
		}

		@Override
		public void onRouteChanged(final MediaRouter router, final MediaRouter.RouteInfo route) {
			check(null);
		}

		@Override
		public void onRoutePresentationDisplayChanged(final MediaRouter router, final MediaRouter.RouteInfo route) {
			check(null);
		}

		private void check(MediaRouter.RouteInfo route) {
			if (route == null) {
				MediaRouter router = ((MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE));
				route = router.getSelectedRoute(TYPES);
			}

			DisplayInfo newInfo = createInfo(route);
			// DisplayInfo.equals compares all four fields, so repeated events with unchanged
			// displays trigger no callback.
			if (lastInfo == null || !lastInfo.equals(newInfo)) {
				if (playerController != null) {
					playerController.onDisplayInfoChanged(newInfo);
				}
			}
			lastInfo = newInfo;
		}

		private DisplayInfo createInfo(final MediaRouter.RouteInfo route) {

			if (route == null) {
				// Without a selected route, the result reports one local display that is not
				// secure and no presentation displays, which secondaryDisplayAllowed treats as no
				// secondary display.
				return new DisplayInfo(false, false, 1, 0);
			}

			DisplayManagerCompat manager = DisplayManagerCompat.getInstance(context);
			// Both lists drop displays that report a zero size, so the counts cover only displays
			// with an area.
			List<Display> displays = (getFilteredDisplays(manager.getDisplays()));
			List<Display> presentationDisplays = (getFilteredDisplays(manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)));

			boolean remote = (route.getPlaybackType() & MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE) != 0;

			// Below API 17 the displays are never reported as secure.
			boolean secure = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isSecureDisplay(displays) : false;

			return new DisplayInfo(remote, secure, displays.size(), presentationDisplays.size());
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private boolean isSecureDisplay(List<Display> displays) {
			// Every listed display, including the primary one, must be secure and support
			// protected buffers; an empty list yields true.
			for (Display display : displays) {
				int flags = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					flags = display.getFlags();
					//Check if secure
					boolean secure = (flags & Display.FLAG_SECURE) != 0;
					// Check if protected buffers are supported
					boolean protectedBuffers = (flags & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) != 0;

					if (!secure || !protectedBuffers) {
						return false;
					}
				}
			}
			return true;
		}

	}

	/**
	 * Filter out displays that report a zero size.
	 */
	private static List<Display> getFilteredDisplays(final Display[] displays) {
		List<Display> filter = new ArrayList<>();
		Point point = new Point();

		Rect rect = new Rect();

		for (Display display : displays) {
			// getRealSize is available from API 17; older versions fall back to getRectSize.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(point);
				if (point.x == 0 || point.y == 0) {
					Log.i(TAG, "Exclude Display '" + display.getName() + "' from check cause the real display size is reported as 0x0");
					continue;
				}
			} else {
				display.getRectSize(rect);
				if (rect.width() == 0 || rect.height() == 0) {
					Log.i(TAG, "Exclude Display from check cause the display rect size is reported as " + rect);
					continue;
				}
			}
			filter.add(display);
		}

		return filter;
	}

}
