package com.xiaomi.mibi;

import android.app.Activity;
import android.os.Bundle;

/**
 * see {@link miui.payment.PaymentManager} for details.
 * @hide
 */
public interface IPayment {

    /**
     * see {@link miui.payment.PaymentManager#payForOrder(android.app.Activity, String, String, android.os.Bundle, miui.payment.PaymentManager.PaymentListener)}
     */
    void payForOrder(Activity activity, String orderInfo, String signature, Bundle extras, IPaymentListener listener);

    /**
     * see {@link miui.payment.PaymentManager#recharge(android.app.Activity, String, String, String)}
     */
    void recharge(Activity activity, String packageName, String serviceId, String orderInfo);

    /**
     * see {@link miui.payment.PaymentManager#gotoMiliCenter(android.app.Activity)}
     */
    void gotoMiliCenter(Activity activity);

    /**
     * see {@link miui.payment.PaymentManager#gotoRechargeRecord(android.app.Activity, String, String)}
     */
    void gotoRechargeRecord(Activity activity, String packageName, String serviceId);

    /**
     * see {@link miui.payment.PaymentManager#gotoPayRecord(android.app.Activity, String, String)}
     */
    void gotoPayRecord(Activity activity, String packageName, String serviceId);
}
