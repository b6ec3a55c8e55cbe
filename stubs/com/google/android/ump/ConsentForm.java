/*
 * Stand-in for the User Messaging Platform (a consent service that is not rebuilt here): consent
 * is not required and no consent form is available.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
