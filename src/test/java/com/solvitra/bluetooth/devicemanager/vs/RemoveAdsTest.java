/*
 * Follows the remove-ads purchase on the home screen. The ad-free icon opens a confirm dialog; no
 * closes it, and yes launches the billing flow without changing the purchased state. A purchase
 * update for the remove-ads product, acknowledged by a test billing client, sets the purchased
 * flag and hides the icon and the ad layout. After that the splash goes straight to the
 * permissions screen.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.solvitra.bluetooth.devicemanager.vs.activity.PermissionsActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * Builds an OK result; the test client's replies and the purchase update both use it.
     */
    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** Test-only billing that acknowledges the purchase it is handed. */
    static class PaidBillingClient extends BillingClient {
        /**
         * This method and the two query methods below do nothing, so this client never calls back
         * the activity with connection, purchase or product results.
         */
        @Override
        public void startConnection(BillingClientStateListener listener) {
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            return ok();
        }

        /**
         * Calls the listener at once on the calling thread, so the acknowledgement is complete
         * before acknowledgePurchase returns.
         */
        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            listener.onAcknowledgePurchaseResponse(ok());
        }
    }

    @Test
    public void purchaseStaysUnpaidWithTheStandIn_andAnAcknowledgedPurchaseRemovesTheAds() throws Exception {
        ExitTest.playInstall();
        TestSupport.adapter(true);
        StartActivity activity = StartActivityTest.open();
        View ad_free = activity.findViewById(R.id.img_ad_free);
        assertEquals(View.VISIBLE, ad_free.getVisibility());

        ad_free.performClick();
        assertEquals("In-App Purchase", ((TextView) TestSupport.latestDialog().findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        TestSupport.clickDialog(R.id.dialog_conform_btn_no);
        assertFalse(TestSupport.latestDialog().isShowing());

        ad_free.performClick();
        // Yes goes through the activity's own billing client; the purchased flag stays false and
        // the icon stays visible.
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, ad_free.getVisibility());

        // Replaces the activity's mBillingClient field so the acknowledgement step of the update
        // succeeds synchronously.
        ReflectionHelpers.setField(activity, "mBillingClient", new PaidBillingClient());
        // The purchase is built from JSON that names EUGeneralHelper.REMOVE_ADS_PRODUCT_ID and
        // carries a token; the signature is empty.
        activity.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(
                "{\"productIds\":[\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\"],\"purchaseState\":0,\"purchaseToken\":\"token\"}", "")));
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, ad_free.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());

        // the next launch takes the splash's no-ads path: no consent step
        assertEquals(PermissionsActivity.class.getName(), LaunchTest.launchSplash());
        // Reading EEA_USER with a default of true still gives true, so this launch did not store
        // false for it.
        assertTrue(FastSave.getInstance().getBoolean("EEA_USER", true));
    }
}
