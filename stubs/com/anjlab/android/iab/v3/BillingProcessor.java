// Stand-in for the billing library's BillingProcessor: no store is reached here. Every purchase answers
// unpaid, unless a test's own call to setPaidForTest marked that product paid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor
{
    public interface IBillingHandler
    {
        void onProductPurchased(String productId, TransactionDetails details);
        void onPurchaseHistoryRestored();
        void onBillingError(int errorCode, Throwable error);
        void onBillingInitialized();
    }

    private static final List<String> paidProducts = new ArrayList<>();
    private final IBillingHandler handler;

    public static void setPaidForTest(String productId, boolean paid)
    {
        paidProducts.remove(productId);
        if (paid)
            paidProducts.add(productId);
    }

    public static boolean isIabServiceAvailable(Context context)
    { 	// The stand-in is the service here
        return true;
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler)
    {
        this.handler = handler;
    }

    public void initialize()
    { 	// As a service connection does, answers later on the main looper
        new Handler(Looper.getMainLooper()).post(() -> {
            handler.onBillingInitialized();
            handler.onPurchaseHistoryRestored();
        });
    }

    public void purchase(Activity activity, String productId)
    {
        if (paidProducts.contains(productId))
            handler.onProductPurchased(productId, new TransactionDetails());
        else
            handler.onBillingError(1, null); 	// 1: the purchase was not made
    }

    public List<String> listOwnedProducts()
    {
        return new ArrayList<>(paidProducts);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void release()
    {
    }
}
