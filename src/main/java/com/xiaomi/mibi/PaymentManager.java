/*
 * Gives the app one shared entry point for payment calls and forwards each call unchanged to an
 * adapter over the system payment manager. The first call to get builds the instance from the
 * application context. It records whether a package named com.miui is installed and whether the
 * system payment service can be reached, then installs the adapter. Every later call to get
 * returns that same instance.
 */
package com.xiaomi.mibi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

/**
 * @hide
 */
public class PaymentManager implements IPayment {
    private static final String PERMISSION_PAYMENT = "com.xiaomi.xmsf.permission.PAYMENT";

    public static final String PAYMENT_KEY_QUICK = "payment_quick";
    public static final String PAYMENT_KEY_PAYMENT_RESULT = "payment_payment_result";
    public static final String PAYMENT_KEY_TRADE_BALANCE = "payment_trade_balance";

    public static final int ERROR_CODE_EXCEPTION            = 0x0001;
    public static final int ERROR_CODE_INVALID_PARAMS       = 0x0002;
    public static final int ERROR_CODE_NETWORK_ERROR        = 0x0003;
    public static final int ERROR_CODE_CANCELED             = 0x0004;
    public static final int ERROR_CODE_AUTHENTICATION_ERROR = 0x0005;
    public static final int ERROR_CODE_SERVER_ERROR         = 0x0006;
    public static final int ERROR_CODE_DUPLICATE_PURCHASE   = 0x0007;
    public static final int ERROR_CODE_USER_ID_MISMATCH     = 0x0008;
    public static final int ERROR_CODE_ACCOUNT_FROZEN       = 0x0009;
    public static final int ERROR_CODE_ACCOUNT_CHANGED      = 0x000A;
    public static final int ERROR_CODE_THIRD_PARTY          = 0x000B;
    public static final int ERROR_CODE_CALLER_INVALID       = 0x000C;
    public static final int ERROR_CODE_ORDER_ERROR          = 0x000D;
    
    /**
     * Volatile so that a thread reading it outside the lock in get sees a fully built instance.
     */
    private static volatile PaymentManager sThis;
    private final Context mContext;
    private IPayment mPaymentAdapter;
    private SystemV6PaymentAdapter mSystemV6PaymentAdapter;
    private boolean mIsMiuiV6;
    private boolean mCanUseSystemPayment;

    public boolean canUsePayment() {
        return mCanUseSystemPayment;
    }

    private PaymentManager(Context context) {
        // The application context is kept instead of the passed one, so the singleton does not
        // keep an Activity alive.
        mContext = context.getApplicationContext();
        mIsMiuiV6 = isMiuiV6(context);
        mCanUseSystemPayment = canUseSystemPayment(context);
        // Must run in the constructor, because every IPayment method below uses mPaymentAdapter
        // without a null check.
        setUpPaymentAdapter();
    }

    private void setUpPaymentAdapter() {
        if (mSystemV6PaymentAdapter == null) {
            mSystemV6PaymentAdapter = new SystemV6PaymentAdapter(mContext);
        }
        mPaymentAdapter = mSystemV6PaymentAdapter;
    }

    private boolean isMiuiV6(Context context) {
        try {
            // Only the outcome of the lookup matters: it returns normally when the package is
            // installed and throws NameNotFoundException when it is not.
            context.getPackageManager().getPackageInfo("com.miui", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both conditions must hold: at least one service must answer the payment action, and this
     * process or its caller must hold the payment permission. For example, a device that has the
     * service but has not granted the permission gives false.
     */
    private boolean canUseSystemPayment(Context context) {
        Intent intent = new Intent("com.xiaomi.xmsf.action.PAYMENT");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
        if (resolveInfos.isEmpty()) return false;
        if (context.checkCallingOrSelfPermission(PERMISSION_PAYMENT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The context must not be null; create the singleton by get method instead of PaymentManager constructor.
     */
    public static PaymentManager get(Context context) {
        // This check runs on every call, so a null context fails even after the instance exists.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Double-checked locking. The unlocked test skips synchronization once the instance is
        // built, and the second test inside the lock stops two racing threads from each building
        // one. Only the first caller's context is used; contexts passed later are ignored.
        if (sThis == null) {
            synchronized (PaymentManager.class) {
                if (sThis == null) {
                    sThis = new PaymentManager(context);
                }
            }
        }
        return sThis;
    }

    @Override
    public void payForOrder(Activity activity, String orderInfo, String signature, Bundle extras, IPaymentListener listener) {
        // Passed on as is; the listener gets the result through the adapter's wrapper.
        mPaymentAdapter.payForOrder(activity, orderInfo, signature, extras, listener);
    }

    @Override
    public void recharge(Activity activity, String packageName, String serviceId, String orderInfo) {
        mPaymentAdapter.recharge(activity, packageName, serviceId, orderInfo);
    }

    @Override
    public void gotoMiliCenter(Activity activity) {
        mPaymentAdapter.gotoMiliCenter(activity);
    }

    @Override
    public void gotoRechargeRecord(Activity activity, String packageName, String serviceId) {
        mPaymentAdapter.gotoRechargeRecord(activity, packageName, serviceId);
    }

    @Override
    public void gotoPayRecord(Activity activity, String packageName, String serviceId) {
        mPaymentAdapter.gotoPayRecord(activity, packageName, serviceId);
    }
}
