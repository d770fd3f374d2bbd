package com.xiaomi.mibi;

import android.os.Bundle;

/**
 * see {@link miui.payment.PaymentManager.PaymentListener} for details.
 * @hide
 */
public interface IPaymentListener {
    /**
     * see {@link miui.payment.PaymentManager.PaymentListener#onSuccess(String, android.os.Bundle)}
     */
    void onSuccess(String orderId, Bundle extras);
    /**
     * see {@link miui.payment.PaymentManager.PaymentListener#onFailed(String, int, String, android.os.Bundle)}
     */
    void onFailed(String orderId, int errorCode, String errorDescription, Bundle extras);
}
