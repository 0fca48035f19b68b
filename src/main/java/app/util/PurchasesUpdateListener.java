package app.util;

import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Declares no fields; its only role here is the listener type it implements.
 */
public final class PurchasesUpdateListener implements PurchasesUpdatedListener {
}
