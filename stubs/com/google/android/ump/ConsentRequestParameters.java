/*
 * Stand-in for the User Messaging Platform (a consent service that is not rebuilt here): consent
 * is not required and no consent form is available.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
