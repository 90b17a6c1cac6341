package com.bradetro.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Bazaar (Cafe Bazaar) in-app billing helper that apps copy into their own source
 * (IabHelper of the TrivialDrive sample; no registry serves it). A plain stand-in: it plays the billing
 * service itself, and that service answers unpaid. Setup succeeds, inventories hold no purchase, a
 * purchase flow fails as cancelled by the user, and consuming fails for want of a purchase. Every
 * callback is delivered on the main looper; none is delivered after {@link #dispose()}.
 * Only a test's own call to {@link #recordPurchaseForTest(String)} makes a SKU bought.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** SKUs bought, set only by tests (see {@link #recordPurchaseForTest(String)}). */
    private static final Set<String> purchasedSkus = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored here, whereas the sample's IabHelper keeps the context and stores
     * the key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * FOR TESTS ONLY: records that the user bought {@code sku}, so that a purchase flow for it
     * succeeds and inventories contain it until it is consumed or {@link #clearPurchasesForTest()}.
     * Nothing in the app or its start path may call this.
     */
    public static synchronized void recordPurchaseForTest(String sku) {
        purchasedSkus.add(sku);
    }

    /** FOR TESTS ONLY: forgets every purchase recorded by {@link #recordPurchaseForTest(String)}. */
    public static synchronized void clearPurchasesForTest() {
        purchasedSkus.clear();
    }

    private static synchronized boolean isPurchased(String sku) {
        return purchasedSkus.contains(sku);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone)
            throw new IllegalStateException("IAB helper is already set up.");
        setupDone = true;
        deliver(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : purchasedSkus)
                inventory.addPurchase(new Purchase(sku));
        }
        deliver(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        if (isPurchased(sku))
            deliver(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku)));
        else
            deliver(() -> listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        boolean owned;
        synchronized (IabHelper.class) {
            owned = purchasedSkus.remove(purchase.getSku());
        }
        IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        if (listener != null)
            deliver(() -> listener.onConsumeFinished(purchase, result));
    }

    /** The stand-in starts no billing activity, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!disposed)
                callback.run();
        });
    }
}
