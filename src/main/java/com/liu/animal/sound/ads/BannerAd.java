/*
 * Owns at most one banner view at a time, shared by every activity through the singleton.
 * loadBanner destroys any previous banner, builds a new view with a custom tag map, sizes it with
 * buildLayoutParams, adds it to the caller's container and requests an ad. destroyBanner releases
 * the view and clears the reference.
 */
package com.liu.animal.sound.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class BannerAd {
    private static BannerAd instance;

    /**
     * The current banner, or null before the first load and after destroyBanner.
     */
    private UnifiedBannerView bv;

    /**
     * 计算banner尺寸（px）：宽取屏幕宽（横屏时取屏幕高），高为宽除以6.4
     */
    private LinearLayout.LayoutParams buildLayoutParams(Activity activity) {
        LinearLayout.LayoutParams p;
        Point outPoint = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outPoint);
        // In landscape the display's y is the shorter side, so the width matches portrait: a 1920
        // by 1080 landscape screen gives 1080 by 169, since 1080 / 6.4 = 168.75 rounds up.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p = new LinearLayout.LayoutParams(outPoint.y, Math.round(outPoint.y / 6.4f));
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            p = new LinearLayout.LayoutParams(outPoint.x, Math.round(outPoint.x / 6.4f));
        } else {
            // Any other orientation value falls back to portrait sizing.
            p = new LinearLayout.LayoutParams(outPoint.x, Math.round(outPoint.x / 6.4f));
        }
        return p;
    }

    public static BannerAd getInstance() {
        if (instance == null) {
            synchronized (BannerAd.class) {
                if (instance == null) {
                    instance = new BannerAd();
                }
            }
        }

        return instance;
    }

    public void showInterstitial() {

    }

    public void showBanner(Activity activity, String posId, ViewGroup container) {

    }

    /**
     * Nulls the reference after destroy, so a second call does nothing.
     */
    public void destroyBanner() {
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    public void loadBanner(Activity activity, String posId, ViewGroup container) {
        Map<String, String> customMap = new HashMap<String, String>();
        customMap.put("tag_b1", "value_b1");
        customMap.put("tag_b2", "value_b2");
        // Each call destroys the previous view and creates a new one. The container must be
        // non-null, since the view is added to it immediately.
        destroyBanner();
        bv = new UnifiedBannerView(activity, "YOUR_APP_ID", posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        }, customMap);

        bv.setRefresh(30);
        // Attached before loadAD, so the view is already in the layout when the request goes out.
        container.addView(bv, buildLayoutParams(activity));
        /* 发起广告请求，收到广告数据后会展示数据   */
        bv.loadAD();
    }
}
