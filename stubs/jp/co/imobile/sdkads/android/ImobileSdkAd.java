/*
 * Stand-in for the ad SDK (jp.co.imobile.sdkads.android), which can't be had here. An ad service
 * is not rebuilt: this keeps the spots registered and started and logs the ads it is asked to
 * show, but shows no ad and fetches nothing.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps spot kinds and started spots in static collections shared by every caller, so a spot must
 * be registered and then started before show logs it at debug level; otherwise it warns, and
 * activityDestory empties both.
 */
public class ImobileSdkAd {
    private static final String TAG = "ImobileSdkAd";
    private static final Map<String, String> registeredSpots = new HashMap<String, String>();
    private static final Set<String> startedSpots = new HashSet<String>();

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        register("inline", publisherId, mediaId, spotId);
    }

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        register("fullscreen", publisherId, mediaId, spotId);
    }

    private static void register(String kind, String publisherId, String mediaId, String spotId) {
        registeredSpots.put(spotId, kind);
        Log.d(TAG, "register " + kind + " spot " + spotId + " (publisher " + publisherId + ", media " + mediaId + ")");
    }

    public static void start(String spotId) {
        if (registeredSpots.containsKey(spotId)) {
            startedSpots.add(spotId);
            Log.d(TAG, "start spot " + spotId);
        } else {
            Log.w(TAG, "start of unregistered spot " + spotId);
        }
    }

    public static void showAd(Activity activity, String spotId, ViewGroup layout, ImobileIconParams params) {
        show(spotId);
    }

    public static void showAd(Activity activity, String spotId) {
        show(spotId);
    }

    private static void show(String spotId) {
        if (startedSpots.contains(spotId)) {
            Log.d(TAG, "show " + registeredSpots.get(spotId) + " ad of spot " + spotId + " (none shown)");
        } else {
            Log.w(TAG, "show of spot " + spotId + ", which is not started");
        }
    }

    public static void activityDestory() {
        registeredSpots.clear();
        startedSpots.clear();
        Log.d(TAG, "destroyed");
    }
}
