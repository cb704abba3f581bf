// Stand-in for the ad SDK's AdRequest (no ad service is rebuilt here): a request that holds
// nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
