// Stand-in for the ad SDK's InitializationStatus (no ad service is rebuilt here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
