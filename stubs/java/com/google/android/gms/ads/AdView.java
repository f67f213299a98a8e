// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view that takes the banner's size once one is set.
 */
public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    /**
     * Creates a banner view.
     *
     * @param context the context
     */
    public AdView(Context context) {
        super(context);
    }

    /**
     * Sets the banner size.
     *
     * @param adSize the size
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * Sets the ad unit id.
     *
     * @param adUnitId the ad unit id
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads a banner; the stand-in keeps the view empty.
     *
     * @param request the request
     */
    public void loadAd(AdRequest request) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            width = Math.round(adSize.widthDp() * density);
            height = Math.round(adSize.heightDp() * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
