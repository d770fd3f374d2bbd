/*
 * Stand-in for the platform's payment manager, which a device supplies and no registry serves.
 * It is a billing service and is not rebuilt here: every order is answered unpaid, and each screen
 * call only starts an Intent that names the screen and carries the arguments given. It is compiled
 * for the build and the tests, and left out of the library's jar.
 */
package miui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaymentManager {
    private static final int ERROR_CODE_CANCELED = 4;

    public interface PaymentListener {
        void onSuccess(String orderId, Bundle extras);

        void onFailed(String orderId, int errorCode, String errorDescription, Bundle extras);
    }

    public static PaymentManager get(Context context) {
        return new PaymentManager();
    }

    public void payForOrder(Activity activity, String orderInfo, String signature, Bundle extras,
            PaymentListener listener) {
        listener.onFailed(null, ERROR_CODE_CANCELED, "unpaid: no payment service on this host", new Bundle());
    }

    public void recharge(Activity activity, String packageName, String serviceId, String orderInfo) {
        activity.startActivity(screen("miui.payment.action.RECHARGE", packageName, serviceId)
                .putExtra("orderInfo", orderInfo));
    }

    public void gotoMiliCenter(Activity activity) {
        activity.startActivity(new Intent("miui.payment.action.MILI_CENTER"));
    }

    public void gotoRechargeRecord(Activity activity, String packageName, String serviceId) {
        activity.startActivity(screen("miui.payment.action.RECHARGE_RECORD", packageName, serviceId));
    }

    public void gotoPayRecord(Activity activity, String packageName, String serviceId) {
        activity.startActivity(screen("miui.payment.action.PAY_RECORD", packageName, serviceId));
    }

    private static Intent screen(String action, String packageName, String serviceId) {
        return new Intent(action).putExtra("packageName", packageName).putExtra("serviceId", serviceId);
    }
}
