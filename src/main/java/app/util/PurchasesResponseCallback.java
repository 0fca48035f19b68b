/*
 * Adapts a Play Billing purchases-query listener to a Kotlin one-argument function, handing the
 * callback only the purchase list.
 */
package app.util;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.inmobi.media.jh;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class PurchasesResponseCallback implements PurchasesResponseListener {
    public final jh adHandler;
    public final Function1 callback;

    public PurchasesResponseCallback(jh adHandler, Function1 callback) {
        this.adHandler = adHandler;
        this.callback = callback;
    }

    /**
     * The BillingResult is not passed on, so the callback gets the list without the response code.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        callback.invoke(purchases);
    }
}
