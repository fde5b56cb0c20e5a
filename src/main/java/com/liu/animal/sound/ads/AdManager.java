/*
 * Routes ad requests to the BannerAd singleton unless ads are switched off. Both methods return
 * early on a blackout day, or when neither IS_SHOW_AD (default true) nor IS_SEE_HALF_ANIMAL
 * (default false) is set, so ads run when no preferences are stored. Type 2 destroys or creates
 * the banner; other types show ads.
 */
package com.liu.animal.sound.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.liu.animal.sound.util.PrefsHelper;

public class AdManager {

    private static AdManager instance;

    /**
     * Lazily creates the single instance, checking again under the class lock.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }

        return instance;
    }

    /**
     * @param type 2-销毁banner 其他值-显示插屏广告
     */
    public void showAd(int type) {
        boolean isSeeVideo = PrefsHelper.getInstance().getBoolean("IS_SHOW_AD", true);
        boolean isSeeHalfAnimal = PrefsHelper.getInstance().getBoolean("IS_SEE_HALF_ANIMAL", false);
        if (BlackoutDates.isBlackoutDay() || !(isSeeVideo || isSeeHalfAnimal)) {
            return;
        }

        if (type == 1 || type != 2) {
            BannerAd.getInstance().showInterstitial();
        } else {
            BannerAd.getInstance().destroyBanner();
        }
    }

    /**
     * @param type 2-新建并加载banner 其他值-showBanner
     */
    public void showBanner(Activity activity, AdConfig config, ViewGroup container, int type) {
        boolean isSeeVideo = PrefsHelper.getInstance().getBoolean("IS_SHOW_AD", true);
        boolean isSeeHalfAnimal = PrefsHelper.getInstance().getBoolean("IS_SEE_HALF_ANIMAL", false);
        if (BlackoutDates.isBlackoutDay() || !(isSeeVideo || isSeeHalfAnimal)) {
            return;
        }

        if (type == 1 || type != 2) {
            BannerAd.getInstance().showBanner(activity, config.posId, container);
        } else {
            BannerAd.getInstance().loadBanner(activity, config.posId, container);
        }
    }

    /**
     * Carries the placement id that BannerAd receives.
     */
    public static class AdConfig {
        public String posId;

    }
}
