// Stand-in for the ad service's banner view, which no registry here serves: it takes a size
// and a unit id, sits in a layout like any view, and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Setting a size again simply overwrites it here, whereas the real AdView throws once a size
     * is already set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // No ad arrives, so the game runs beside an empty banner.
    }
}
