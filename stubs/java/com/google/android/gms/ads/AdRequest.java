// Stands in for Google Mobile Ads' AdRequest (the ad service is not served here): a request nobody answers.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
