/*
 * Wraps the ad SDK's static calls for three ad spots: an inline banner, an interstitial and a text
 * popup. Each spot is registered with its publisher, media and spot IDs and then started. The
 * banner is also shown at once inside a ViewGroup the caller passes in, while the two full-screen
 * spots are shown later by spot ID through the start methods. destroy hands the SDK its
 * activity-teardown call.
 */
package jp.co.garnorex.banbanapp;

import android.app.Activity;
import android.view.ViewGroup;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

/**
 * i-mobile 広告関連のクラス
 */
public class ImobileUtil {
    /**
     * [インライン / 1号(バナー)]
     */
    final static String IMOBILE_BANNER_PID = "YOUR_IMOBILE_PUBLISHER_ID";
    final static String IMOBILE_BANNER_MID = "YOUR_IMOBILE_MEDIA_ID";
    final static String IMOBILE_BANNER_SID = "YOUR_IMOBILE_BANNER_SPOT_ID";

    /**
     * [フルスクリーン / 2号(インタースティシャル)]
     */
    final static String IMOBILE_INTERSTITIAL_PID = "YOUR_IMOBILE_PUBLISHER_ID";
    final static String IMOBILE_INTERSTITIAL_MID = "YOUR_IMOBILE_MEDIA_ID";
    final static String IMOBILE_INTERSTITIAL_SID = "YOUR_IMOBILE_INTERSTITIAL_SPOT_ID";

    /**
     * [フルスクリーン / 3号(ポップアップテキスト)]
     */
    final static String IMOBILE_TEXTPOPUP_PID = "YOUR_IMOBILE_PUBLISHER_ID";
    final static String IMOBILE_TEXTPOPUP_MID = "YOUR_IMOBILE_MEDIA_ID";
    final static String IMOBILE_TEXTPOPUP_SID = "YOUR_IMOBILE_TEXTPOPUP_SPOT_ID";

    public static void registBannerAd(Activity activity, ViewGroup viewGroup) {
        //登録
        ImobileSdkAd.registerSpotInline(activity, IMOBILE_BANNER_PID, IMOBILE_BANNER_MID, IMOBILE_BANNER_SID);
        //開始(登録毎に実行)
        ImobileSdkAd.start(IMOBILE_BANNER_SID);
        ImobileSdkAd.showAd(activity, IMOBILE_BANNER_SID, viewGroup, true);
    }

    public static void registInterstitialAd(Activity activity) {
        //登録
        ImobileSdkAd.registerSpotFullScreen(activity, IMOBILE_INTERSTITIAL_PID, IMOBILE_INTERSTITIAL_MID, IMOBILE_INTERSTITIAL_SID);
        //開始(登録毎に実行)
        ImobileSdkAd.start(IMOBILE_INTERSTITIAL_SID);
    }

    /**
     * Refers to the spot only by IMOBILE_INTERSTITIAL_SID, the ID that registInterstitialAd
     * registers and starts.
     */
    public static void startInterstitialAd(Activity activity) {
        ImobileSdkAd.showAd(activity, IMOBILE_INTERSTITIAL_SID);
    }

    public static void registTextPopupAd(Activity activity) {
        //登録
        ImobileSdkAd.registerSpotFullScreen(activity, IMOBILE_TEXTPOPUP_PID, IMOBILE_TEXTPOPUP_MID, IMOBILE_TEXTPOPUP_SID);
        //開始(登録毎に実行)
        ImobileSdkAd.start(IMOBILE_TEXTPOPUP_SID);
    }

    /**
     * Same pattern as startInterstitialAd, keyed by the text-popup spot ID.
     */
    public static void startTextPopupAd(Activity activity) {
        ImobileSdkAd.showAd(activity, IMOBILE_TEXTPOPUP_SID);
    }


    /**
     * SplashActivity calls this from onDestroy, after it has released its own sound, audio and
     * image.
     */
    public static void destroy() {
        ImobileSdkAd.activityDestory();
    }
}
