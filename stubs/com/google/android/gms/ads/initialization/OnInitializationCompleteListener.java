// Stand-in for the ad SDK's OnInitializationCompleteListener (no ad service is rebuilt here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
