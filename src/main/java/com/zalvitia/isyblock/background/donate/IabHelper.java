package com.zalvitia.isyblock.background.donate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvitia.isyblock.background.utils.L;

import java.util.List;

/**
 * In-app billing (API version 3) of one-time items through the Play Store's billing service,
 * spoken to over its binder. Where the device has no such service, setup reports
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and nothing can be bought. A started purchase ends in
 * the activity's onActivityResult under the given request code.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String SERVICE_DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    // Calls of the billing service interface, in its declared order.
    private static final int CALL_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
    private static final int CALL_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int CALL_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private Context mContext;
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mAsyncInProgress = false;
    private IBinder mService;
    private ServiceConnection mServiceConn;

    /**
     * @param base64PublicKey the app's licence key, for checking purchase signatures. Purchase
     *                        results are not read here, so it is not used.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it sells in-app items. The listener gets the
     * result: at once when there is no service, on the main thread once it is connected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = service;
                int response;
                try {
                    Parcel reply = call(CALL_IS_BILLING_SUPPORTED, API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    response = reply.readInt();
                    reply.recycle();
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Billing setup - " + response);
                listener.onIabSetupFinished(new IabResult(response, mSetupDone
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mSetupDone = false;
                mService = null;
            }
        };
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            logDebug("Billing service unavailable on device.");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the service for the owned in-app items on a worker thread; the listener gets the result
     * on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't refresh the inventory: another query is in progress.");
        }
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        mAsyncInProgress = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    Bundle owned = callForBundle(CALL_GET_PURCHASES, API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    response = owned == null ? IABHELPER_BAD_RESPONSE : readResponse(owned);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncInProgress = false;
                        listener.onQueryInventoryFinished(result, new Inventory());
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the store's purchase screen for sku. A failure to start goes to listener, if any.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't launch the purchase flow: an inventory query is in progress.");
        }
        IabResult result;
        if (!mSetupDone) {
            result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up. Can't buy " + sku);
        } else {
            try {
                Bundle buyIntentBundle = callForBundle(CALL_GET_BUY_INTENT, API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : readResponse(buyIntentBundle);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    logDebug("Purchase flow of " + sku + " started.");
                    return;
                }
                result = new IabResult(response, "Unable to buy item " + sku);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            } catch (IntentSender.SendIntentException e) {
                result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            }
        }
        logDebug(result.toString());
        if (listener != null) {
            listener.onIabPurchaseFinished(result);
        }
    }

    /**
     * Calls the billing service with int and String arguments; the caller reads and recycles the
     * reply.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        IBinder service = mService;
        if (service == null) {
            throw new RemoteException("Billing service disconnected.");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            service.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private Bundle callForBundle(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        Bundle bundle = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        reply.recycle();
        return bundle;
    }

    /**
     * The service leaves RESPONSE_CODE out when it is OK, and may send it as an int or a long.
     */
    private static int readResponse(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            L.print(this, message);
        }
    }
}
