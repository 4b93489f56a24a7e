package spicy.grapes.text.reader.studio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Splash that opens StartActivity when the interstitial closes, 3 seconds after a failed load, or
 * at the 15-second timer, whichever comes first.
 */
public class SplashScreen extends Activity {

    InterstitialAd interstitialAd; //google interstitialAd
    boolean waitingToOpen = false; //flag set while the start activity is waiting to be opened


    //Shows the splash screen
    private void showSplash() {
        setContentView(R.layout.activity_splash);

        //After 15 seconds, open the start activity if still waiting, without waiting for an interstitialAd callback.
        //This keeps the splash from hanging if the ad never reports back.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (waitingToOpen) {
                    openStartActivity();
                }
            }
        }, 15000);

        loadInterstitial(); //load interstitialAd
    }

    //Load interstitialAd
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_intrestial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        waitingToOpen = true;

        interstitialAd.setAdListener(new AdListener() {

            //Called when failed to load interstitialAd add. Open active now after delay.
            @Override
            public void onAdFailedToLoad(int reason) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (waitingToOpen) {
                            openStartActivity();
                        }
                    }
                }, 3000);
            }

            //Shows the interstitialAd if it is loaded and the start activity is still waiting.
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded() && waitingToOpen) {
                    // Clearing the flag before showing the ad stops both timers from opening
                    // StartActivity while the ad is on screen. The open then happens only through
                    // onAdClosed().
                    waitingToOpen = false;
                    interstitialAd.show();
                }
            }

            //Opens the start activity.
            @Override
            public void onAdClosed() {
                openStartActivity();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });

    }

    //Opens the main activity 
    private void openStartActivity(){

        // Cleared first so any timer still pending finds the flag false and does not start
        // StartActivity a second time.
        waitingToOpen = false;

        //Start new start activity
        Intent mainIntent = new Intent().setClass(SplashScreen.this, StartActivity.class);
        startActivity(mainIntent);

        //Kill this splash activity
        SplashScreen.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Full screen without a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        //Show splash
        showSplash();
    }

    @Override
    protected void onDestroy() {
        // Once the splash is gone, a pending timer or ad callback must not open StartActivity.
        waitingToOpen = false;
        super.onDestroy();
    }

}
