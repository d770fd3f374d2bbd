/*
 * Implements IPayment by passing each call straight to the system payment manager, which is
 * obtained once in the constructor. Only payForOrder needs any change: its listener is wrapped so
 * that the system callback type reaches the caller's IPaymentListener.
 */
package com.xiaomi.mibi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * see {@link miui.payment.PaymentManager} for details.
 * @hide
 */
class SystemV6PaymentAdapter implements IPayment {

    private miui.payment.PaymentManager mPaymentManager;

    /**
     * Adapts the system listener interface to IPaymentListener by passing on each callback with
     * the same arguments. It holds no state except the wrapped listener.
     */
    private class PaymentListenerWrapper implements miui.payment.PaymentManager.PaymentListener {
        private IPaymentListener mListener;

        public PaymentListenerWrapper(IPaymentListener listener) {
            mListener = listener;
        }

        public void onSuccess(String orderId, Bundle extras) {
            mListener.onSuccess(orderId, extras);
        }
        public void onFailed(String orderId, int errorCode, String errorDescription, Bundle extras) {
            mListener.onFailed(orderId, errorCode, errorDescription, extras);
        }
    }

    public SystemV6PaymentAdapter(Context context) {
        // Looked up once here; every later call goes through this same instance.
        mPaymentManager = miui.payment.PaymentManager.get(context);
    }

    @Override
    public void payForOrder(Activity activity, String orderInfo, String signature, Bundle extras, IPaymentListener listener) {
        // A new wrapper is made for each order, so each order's result reaches the listener that
        // was passed with it.
        mPaymentManager.payForOrder(activity, orderInfo, signature, extras, new PaymentListenerWrapper(listener));
    }

    @Override
    public void recharge(Activity activity, String packageName, String serviceId, String orderInfo) {
        mPaymentManager.recharge(activity, packageName, serviceId, orderInfo);
    }

    @Override
    public void gotoMiliCenter(Activity activity) {
        mPaymentManager.gotoMiliCenter(activity);
    }

    @Override
    public void gotoRechargeRecord(Activity activity, String packageName, String serviceId) {
        mPaymentManager.gotoRechargeRecord(activity, packageName, serviceId);
    }

    @Override
    public void gotoPayRecord(Activity activity, String packageName, String serviceId) {
        mPaymentManager.gotoPayRecord(activity, packageName, serviceId);
    }
}
