// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android.ImobileSdkAd), which no registry
// serves. It shows no ad: it only keeps which spots were registered, started and shown, so that a
// run can see that ImobileUtil's calls reached it.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImobileSdkAd {
    public static final List<String> registeredSpots = new ArrayList<>();
    public static final List<String> startedSpots = new ArrayList<>();
    public static final List<String> shownSpots = new ArrayList<>();

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        registeredSpots.add(spotId);
    }

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        registeredSpots.add(spotId);
    }

    public static void start(String spotId) {
        startedSpots.add(spotId);
    }

    public static void showAd(Activity activity, String spotId) {
        shownSpots.add(spotId);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup adView, boolean sizeAdjust) {
        shownSpots.add(spotId);
    }

    public static void activityDestory() {
    }
}
