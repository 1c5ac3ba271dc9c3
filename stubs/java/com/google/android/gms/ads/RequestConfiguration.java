// Stand-in for the Google Mobile Ads SDK (RequestConfiguration): it has no ads.
package com.google.android.gms.ads;

/** Settings for ad requests: the maximum content rating and the child-directed tag. */
public class RequestConfiguration {
    public final String maxAdContentRating;
    /** 1 child-directed, 0 not, -1 unspecified. */
    public final int tagForChildDirectedTreatment;

    RequestConfiguration(String maxAdContentRating, int tagForChildDirectedTreatment) {
        this.maxAdContentRating = maxAdContentRating;
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public static class Builder {
        private String maxAdContentRating;
        private int tagForChildDirectedTreatment = -1;

        /**
         * Any value is kept here, while the library's builder ignores ratings and tags outside its
         * defined constants.
         */
        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating, tagForChildDirectedTreatment);
        }
    }
}
