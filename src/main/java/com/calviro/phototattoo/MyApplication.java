/*
 * Process-wide application object that starts Flurry analytics on launch and builds AdMob ad
 * requests whose network extras depend on a flag set through setNPA. StartActivity reads
 * getShowAds to decide whether to create its interstitial, and calls getAdRequest for each load.
 */
package com.calviro.phototattoo;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyApplication extends Application{

    private boolean showAds = true;
    /**
     * Read on every getAdRequest call, so a setNPA change affects only requests built afterwards,
     * not an ad already loading.
     */
    private boolean NPA = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // configure Flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString(R.string.flurry_api_key));
    }

    public AdRequest getAdRequest(){
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        extras.putBoolean("is_designed_for_families", true);
        if(NPA){
            Log.d("npa","1");
            extras.putString("npa", "1");
        }
        else  Log.d("npa","0");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public boolean getShowAds(){
        return showAds;
    }

    public void setNPA(boolean NPA){
        this.NPA=NPA;
    }

}
