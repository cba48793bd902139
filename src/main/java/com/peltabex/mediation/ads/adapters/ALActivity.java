package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Shows the ad of the AppLovinAdAdapter named by the INSTANCE_ID extra, at the PLACEMENT_ID
 * placement. The adapter hears every AppLovin callback; this activity hears the display ones too and
 * finishes when the ad is hidden.
 */
public class ALActivity extends Activity implements AppLovinAdDisplayListener {

    private AppLovinAdAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = AppLovinAdAdapter.getInstance(getIntent().getIntExtra(AppLovinAdAdapter.INSTANCE_ID, -1));
        // Nothing to show: the activity closes at once.
        if (mAdapter == null || !mAdapter.isAdAvailable()) {
            finish();
            return;
        }

        String placement = getIntent().getStringExtra(AppLovinAdAdapter.PLACEMENT_ID);
        Object ad = mAdapter.getAd();
        if (ad instanceof AppLovinIncentivizedInterstitial) {
            ((AppLovinIncentivizedInterstitial) ad).show(placement, mAdapter, mAdapter, this, mAdapter);
        } else {
            AppLovinInterstitialAd.show((AppLovinAd) ad, placement, this, mAdapter, mAdapter);
        }
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        mAdapter.adDisplayed(ad);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        mAdapter.adHidden(ad);
        finish();
    }
}
