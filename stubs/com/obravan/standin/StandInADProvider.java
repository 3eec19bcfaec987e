/*
 * Stands in for the third-party ad SDKs (banner, native, floating, interstitial and reward ads),
 * which can't be had here. It holds the ad sources and the ad sizes ("WxH" in pixels) of
 * obravan.json's AD section ({"SOURCES": [1, 2], "SIZES": {"BANNER": .., "NATIVE": ..,
 * "FLOATING": ..}}) and shows each ad as a placeholder view in the game's frame layout: banner and
 * native ads where the game puts them (its offsets and size, or the held size), the floating ad in
 * the top right corner, interstitial and reward ads over the whole game, which back closes as those
 * SDKs do. A source it doesn't hold has no ads: not available, no sizes, nothing shown (0). Hiding
 * an ad that isn't shown gives 0.
 * showUserProtocol asks the player to accept an ad provider's terms; the answer ("1" accepted,
 * "0" refused) is that provider's protocol status.
 */
package com.obravan.standin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.plugins.ad.ADProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInADProvider extends ADProvider {

    private final Set<Integer> sources = new HashSet<Integer>();
    private JSONObject sizes = new JSONObject();
    /** Shown ads by "kind:source:provider:id". */
    private final Map<String, View> shown = new HashMap<String, View>();
    private final Map<Integer, String> protocols = new HashMap<Integer, String>();

    @Override
    public void onApplicationCreate(GameApplication context, JSONObject conf) {
        super.onApplicationCreate(context, conf);
        JSONArray list = conf.optJSONArray("SOURCES");
        for (int i = 0; list != null && i < list.length(); i++) {
            sources.add(list.optInt(i));
        }
        if (conf.optJSONObject("SIZES") != null) {
            sizes = conf.optJSONObject("SIZES");
        }
    }

    @Override
    public boolean onActivityBackPressed(GameActivity activity) {
        return hide(activity, "reward:") + hide(activity, "interstitial:") > 0;
    }

    @Override
    public int initAd(GameActivity activity, String adConfig) {
        try {
            new JSONObject(adConfig);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int isAdAvailable(GameActivity activity, int source, int provider) {
        return sources.contains(source) ? 1 : 0;
    }

    @Override
    public String getBannerAdSize(GameActivity activity, int source) {
        return sources.contains(source) ? sizes.optString("BANNER", null) : null;
    }

    @Override
    public String getNativeAdSize(GameActivity activity, int source) {
        return sources.contains(source) ? sizes.optString("NATIVE", null) : null;
    }

    @Override
    public int showBannerAd(GameActivity activity, int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        return show(activity, "banner:" + source + ":" + provider + ":" + barId, source, "横幅广告", Color.rgb(40, 90, 200),
                place(getBannerAdSize(activity, source), xOff, yOff, width, height));
    }

    @Override
    public int showNativeAd(GameActivity activity, int source, int provider, int xOff, int yOff, int width, int height, int barId, int barInterval) {
        return show(activity, "native:" + source + ":" + provider + ":" + barId, source, "原生广告", Color.rgb(120, 60, 170),
                place(getNativeAdSize(activity, source), xOff, yOff, width, height));
    }

    @Override
    public int closeBannerAd(GameActivity activity, int source, int provider) {
        return hide(activity, "banner:" + source + ":" + provider + ":");
    }

    @Override
    public int closeNativeAd(GameActivity activity, int source, int provider) {
        return hide(activity, "native:" + source + ":" + provider + ":");
    }

    @Override
    public int isAdVisible(GameActivity activity, int source, int provider, int id) {
        synchronized (shown) {
            return shown.containsKey("banner:" + source + ":" + provider + ":" + id)
                    || shown.containsKey("native:" + source + ":" + provider + ":" + id) ? 1 : 0;
        }
    }

    @Override
    public int showFloatingAd(GameActivity activity, int source) {
        FrameLayout.LayoutParams params = place(sources.contains(source) ? sizes.optString("FLOATING", null) : null, 0, 0, 0, 0);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        return show(activity, "floating:" + source + ":", source, "悬浮广告", Color.rgb(230, 120, 20), params);
    }

    @Override
    public int hideFloatingAd(GameActivity activity, int source) {
        return hide(activity, "floating:" + source + ":");
    }

    @Override
    public int showInterstitialAd(GameActivity activity, int source) {
        return show(activity, "interstitial:" + source + ":", source, "插屏广告", Color.rgb(20, 120, 110),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int hideInterstitialAd(GameActivity activity, int source) {
        return hide(activity, "interstitial:" + source + ":");
    }

    @Override
    public int showRewardAd(GameActivity activity, int source) {
        return show(activity, "reward:" + source + ":", source, "激励视频广告", Color.rgb(180, 40, 60),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int hideRewardAd(GameActivity activity, int source) {
        return hide(activity, "reward:" + source + ":");
    }

    @Override
    public int showUserProtocol(final GameActivity activity, final int provider) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        protocols.put(provider, which == DialogInterface.BUTTON_POSITIVE ? "1" : "0");
                    }
                };
                new AlertDialog.Builder(activity).setTitle("广告用户协议")
                        .setMessage("广告服务商 " + provider + " 将向您展示广告，是否同意其用户协议？")
                        .setPositiveButton("同意", answer).setNegativeButton("拒绝", answer).show();
            }
        });
        return 1;
    }

    @Override
    public String getUserProtocolStatus(GameActivity activity, int provider) {
        return protocols.get(provider);
    }

    /** Layout of an ad of the held size "WxH" at the offsets; the game's size wins where it gives one. */
    private static FrameLayout.LayoutParams place(String size, int xOff, int yOff, int width, int height) {
        String[] wh = size == null ? new String[] {"0", "0"} : size.split("x");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width > 0 ? width : Integer.parseInt(wh[0]),
                height > 0 ? height : Integer.parseInt(wh[1]));
        params.leftMargin = xOff;
        params.topMargin = yOff;
        return params;
    }

    private int show(final GameActivity activity, String key, int source, String label, int color,
            final FrameLayout.LayoutParams params) {
        if (!sources.contains(source)) {
            return 0;
        }
        final TextView ad = new TextView(activity);
        synchronized (shown) {
            if (shown.containsKey(key)) {
                return 1;
            }
            shown.put(key, ad);
        }
        ad.setText(label + " " + source);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(color);
        ad.setGravity(Gravity.CENTER);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getFrameLayout().addView(ad, params);
            }
        });
        return 1;
    }

    /** Removes the shown ads whose key starts with prefix. */
    private int hide(final GameActivity activity, String prefix) {
        final List<View> ads = new ArrayList<View>();
        synchronized (shown) {
            for (Iterator<Map.Entry<String, View>> it = shown.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, View> entry = it.next();
                if (entry.getKey().startsWith(prefix)) {
                    ads.add(entry.getValue());
                    it.remove();
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View ad : ads) {
                    activity.getFrameLayout().removeView(ad);
                }
            }
        });
        return ads.isEmpty() ? 0 : 1;
    }
}
