/* Stand-in for Google Mobile Ads (not served here, and there is no ad server): every load ends in onAdFailedToLoad, no fill. */
package com.google.android.gms.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest {
    private final Map<String, String> targeting;
    private final String contentUrl;

    private PublisherAdRequest(Builder builder) {
        targeting = builder.targeting;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private final Map<String, String> targeting = new HashMap<>();
        private String contentUrl;

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
