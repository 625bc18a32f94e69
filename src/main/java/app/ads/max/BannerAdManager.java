/*
 * Shows one banner for one ad unit, anchored to the bottom of the screen, and passes its lifecycle
 * on to the game engine, analytics and logging. The shared instance gets its unit id from
 * setAdUnitId. attachTo then stores the activity and container, creates and loads the banner view,
 * and sizes it to the screen width. showBanner and hideBanner change the shared flags allowShow
 * and hidden. refreshVisibility turns those flags into visibility changes on the UI thread and
 * adds the view to the layout the first time it becomes visible. Load callbacks update the same
 * flags, so a banner that finishes loading after showBanner appears without another call.
 */
package app.ads.max;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.miremex.pro.TaichiTool;

import app.reward.EngineBridge;
import app.reward.ads.AdAnalyticsReporter;
import app.reward.core.util.DebugLogger;

public class BannerAdManager {

    /**
     * Set by attachTo; while it is null, refreshVisibility does nothing.
     */
    public Activity activity = null;
    public ViewGroup container = null ;
    public String adUnitId = "";
    public static BannerAdManager instance = new BannerAdManager() ;
    public MaxAdView adView;
    /**
     * When true, refreshVisibility hides the view instead of showing it. It is cleared when a view
     * is created or an ad loads, and set again when a load fails; hideBanner leaves it unchanged.
     */
    public boolean hidden = true;
    /**
     * Pixel size used for the layout params when the view is first attached; attachTo computes
     * both.
     */
    public int width, height ;
    /**
     * False means showBanner has been called with no hideBanner since; onAdLoaded reads it to show
     * a banner that arrives late.
     */
    public boolean allowShow = true ;

    public void attachTo( Activity activity, ViewGroup container){
        this.activity = activity;
        this.container = container ;

        // The view is created before width and height are set; they are read only later, when
        // refreshVisibility attaches the view on the UI thread.
        createBannerAd() ;

        width = activity.getResources().getDisplayMetrics().widthPixels;

        // Height is 50 dp on phones and 90 dp on tablets, converted to pixels; at a display
        // density of 2.0, a phone gets 100 px.
        height = AppLovinSdkUtils.dpToPx( activity, AppLovinSdkUtils.isTablet( activity ) ? 90 : 50 );
    }

    private void createBannerAd()
    {
        // With no unit id, no view is created and adView keeps its previous value.
        if (TextUtils.isEmpty(adUnitId)) {
            DebugLogger.instance.log("NetBackBannerAd", "unit is is empty");
        } else {
            // Cleared here so that showBanner can show the view before the first load has
            // finished.
            hidden = false ;

            adView = new MaxAdView( adUnitId, activity );

            // Expanded, collapsed, clicked and hidden events each reach the revenue tracker under
            // their own event name; of these, only clicks and hides send a message to the engine.
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(final MaxAd ad) {
                    DebugLogger.instance.log("NetBackBannerAd", "onAdExpanded:" + ad.getAdUnitId());
                    AdAnalyticsReporter.getInstance().trackAdRevenue("banner_onAdExpanded", ad);
                }

                @Override
                public void onAdCollapsed(final MaxAd ad) {
                    DebugLogger.instance.log("NetBackBannerAd", "onAdCollapsed:" + ad.getAdUnitId());
                    AdAnalyticsReporter.getInstance().trackAdRevenue("banner_onAdCollapsed", ad);
                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    DebugLogger.instance.log("NetBackBannerAd", "onAdLoaded--" + ad.getAdUnitId());

                    hidden = false;
                    // Passing true re-applies visibility without sending onBannerShow a second
                    // time.
                    if(!allowShow){
                        refreshVisibility( true );
                    }
                }

                @Override
                public void onAdClicked(final MaxAd ad) {

                    AdAnalyticsReporter.getInstance().trackAdRevenue("banner_onAdClicked", ad);
                    DebugLogger.instance.log("NetBackBannerAd", "onAdClicked:" + ad.getAdUnitId());
                    EngineBridge.instance.sendMessage( "onBannerClicked", "");
                }

                @Override public void onAdHidden(final MaxAd ad)
                {
                    AdAnalyticsReporter.getInstance().trackAdRevenue("banner_onAdHidden", ad);
                    DebugLogger.instance.log("NetBackBannerAd", "onAdHidden:" + ad.getAdUnitId());
                    // Hides the view and tells the engine the banner closed, the same path as an
                    // explicit hideBanner call.
                    hideBanner();
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    if (error != null) {
                        DebugLogger.instance.log("NetBackBannerAd", "load_failed--" + adUnitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // After this, showBanner keeps the view hidden until a later load succeeds.
                    hidden = true;
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    DebugLogger.instance.log("NetBackBannerAd", "onAdDisplayed:" + ad.getAdUnitId());
                    TaichiTool.INSTANCE.reportImpression(ad);
                    TaichiTool.INSTANCE.reportThreshold(ad.getRevenue());
                    TaichiTool.INSTANCE.reportTotal(ad.getRevenue());
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
                {
                    if (error != null) {
                        AdAnalyticsReporter.getInstance().trackAdError("banner_onAdDisplayFailed", error);
                        DebugLogger.instance.log("NetBackBannerAd", "onAdDisplayFailed:" + ad.getAdUnitId() + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getWaterfall());

                    }
                }
            });

            adView.loadAd();
        }

        // This point is also reached when no unit id was set; the revenue listener can only be
        // attached to an existing view.
        if (adView == null) return;
        adView.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                DebugLogger.instance.log("NetBackBannerAd", "onAdRevenuePaid:" + ad.getAdUnitId());

                AdAnalyticsReporter.getInstance().trackAdRevenue("banner_onAdRevenuePaid", ad);
            }
        });
    }

    public BannerAdManager setAdUnitId( String adUnitId){
        this.adUnitId = adUnitId;
        return this;
    }

    private void refreshVisibility(boolean bRecoverVisibility ){
        // Without an activity there is no UI thread to post to, so the call is dropped.
        if ( adView != null && hasActivity())
        {
            if (hidden) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility( View.GONE );
                    }
                });
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility( View.VISIBLE );

                        // Adds the view to the layout only once, because adding a view that
                        // already has a parent throws IllegalStateException. Later calls only
                        // change visibility.
                        if(adView.getParent() != null)return;

                        // Layout params must match the container type. A FrameLayout gets bottom
                        // gravity and a RelativeLayout a parent-bottom rule. Any other container
                        // gets FrameLayout params centered at the bottom. With no container, the
                        // view is added over the activity's content.
                        if ( container != null){
                            if( container instanceof FrameLayout){
                                FrameLayout.LayoutParams paramBanner = new FrameLayout.LayoutParams( width, height, Gravity.BOTTOM );
                                container.addView( adView, paramBanner );
                            }else if(container instanceof RelativeLayout){
                                RelativeLayout.LayoutParams paramBanner = new RelativeLayout.LayoutParams( width, height );
                                paramBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                container.addView( adView, paramBanner );
                            }else{
                                FrameLayout.LayoutParams paramBanner = new FrameLayout.LayoutParams( width, height);
                                paramBanner.bottomMargin = 0 ;
                                paramBanner.gravity = Gravity.BOTTOM | Gravity.CENTER ;
                                container.addView( adView, paramBanner );
                            }
                        }else{
                            FrameLayout.LayoutParams paramBanner = new FrameLayout.LayoutParams( width, height );
                            paramBanner.bottomMargin = 0 ;
                            paramBanner.gravity = Gravity.BOTTOM | Gravity.CENTER;
                            activity.addContentView(adView, paramBanner);
                        }

                        // Only a show requested through showBanner notifies the engine; the
                        // re-show from onAdLoaded passes true and stays silent.
                        if( !bRecoverVisibility )
                            EngineBridge.instance.sendMessage( "onBannerShow", "");
                    }
                });
            }
        }
    }

    private boolean hasActivity(){
        return this.activity != null ;
    }

    /**
     * allowShow is reset inside the posted runnable, so the change lands on the UI thread after
     * this call returns. hidden is left as it was, so a later showBanner shows the same view
     * again.
     */
    public void hideBanner()
    {
        if (adView != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    allowShow = true;
                    adView.setVisibility( View.GONE );
                    EngineBridge.instance.sendMessage( "onBannerClose", "");
                }
            });
        }
    }

    /**
     * Records the request first so that a banner still loading is shown from onAdLoaded, then
     * applies the current visibility at once.
     */
    public void showBanner()
    {
        allowShow = false;

        refreshVisibility( false );

    }

}
