/*
 * Stand-in for the ads SDK's AdRequest: a request carries nothing, since there is no ad server.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
