/*
 * Exercises the PaymentManager wrapper in this package on Robolectric: how `get` builds and shares
 * its single instance, when `canUsePayment` turns true, how payment answers reach an
 * IPaymentListener, and which Intent each screen call starts. Every test first clears the
 * wrapper's static instance so that it starts from a fresh manager. The payment test that expects
 * success also swaps in a shadow that answers every order as paid.
 */
package com.xiaomi.mibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    private Activity activity;
    /**
     * Holds the last listener callback as one string, so a test can compare the whole outcome in a
     * single assertEquals.
     */
    private String result;
    /**
     * Set only by onSuccess, so that a test can check the very Bundle object that was handed back.
     */
    private Bundle resultExtras;

    /** Test code alone answers an order paid, in place of the unpaid stand-in. */
    @Implements(miui.payment.PaymentManager.class)
    public static class PaidPaymentManager {
        @Implementation
        protected void payForOrder(Activity activity, String orderInfo, String signature, Bundle extras,
                miui.payment.PaymentManager.PaymentListener listener) {
            listener.onSuccess("order-7", extras);
        }
    }

    private final IPaymentListener listener = new IPaymentListener() {
        @Override
        public void onSuccess(String orderId, Bundle extras) {
            result = "success " + orderId;
            resultExtras = extras;
        }

        @Override
        public void onFailed(String orderId, int errorCode, String errorDescription, Bundle extras) {
            // The description is reduced to true or false so the assertion does not depend on its
            // wording; a canceled order with any text gives "failed <code> true".
            result = "failed " + errorCode + " " + (errorDescription != null);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the static instance before each test so a manager built in an earlier test,
        // against other package state, is not reused.
        forgetManager();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The manager is made once per process; the next get makes a fresh one. */
    private static void forgetManager() throws Exception {
        // Reads the private static field sThis by name, so renaming that field makes every test
        // fail with NoSuchFieldException.
        Field instance = PaymentManager.class.getDeclaredField("sThis");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void getMakesOneManagerAndRefusesNullContext() {
        assertThrows(IllegalArgumentException.class, () -> PaymentManager.get(null));
        // An activity and its application give the same instance, so the context passed does not
        // pick the manager.
        assertSame(PaymentManager.get(activity), PaymentManager.get(activity.getApplication()));
    }

    @Test
    public void canUsePaymentNeedsBothServiceAndPermission() throws Exception {
        assertFalse(PaymentManager.get(activity).canUsePayment());

        ComponentName service = new ComponentName("com.xiaomi.xmsf", "com.xiaomi.xmsf.PaymentService");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Registers the service and an intent filter for the payment action, so the service can be
        // resolved by that action; the permission is still missing.
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter("com.xiaomi.xmsf.action.PAYMENT"));
        // Cleared again so that the next get builds a manager under the new package state.
        forgetManager();
        assertFalse(PaymentManager.get(activity).canUsePayment());

        shadowOf(activity.getApplication()).grantPermissions("com.xiaomi.xmsf.permission.PAYMENT");
        forgetManager();
        assertTrue(PaymentManager.get(activity).canUsePayment());
    }

    @Test
    public void canUsePaymentIsFalseWithPermissionButNoService() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions("com.xiaomi.xmsf.permission.PAYMENT");
        assertFalse(PaymentManager.get(activity).canUsePayment());
    }

    @Test
    public void payForOrderIsAnsweredUnpaidByTheStandIn() {
        PaymentManager.get(activity).payForOrder(activity, "order info", "signature", new Bundle(), listener);
        // The expected text uses the wrapper's own ERROR_CODE_CANCELED, and " true" shows that a
        // non-null description reached the listener.
        assertEquals("failed " + PaymentManager.ERROR_CODE_CANCELED + " true", result);
    }

    /**
     * instrumentedPackages makes Robolectric instrument that payment package; without it the
     * PaidPaymentManager shadow would not replace the unpaid answer.
     */
    @Test
    @Config(instrumentedPackages = "miui.payment", shadows = PaidPaymentManager.class)
    public void payForOrderPassesAPaidAnswerOnUnchanged() {
        Bundle extras = new Bundle();
        PaymentManager.get(activity).payForOrder(activity, "order info", "signature", extras, listener);
        assertEquals("success order-7", result);
        // assertSame proves the same Bundle object is passed through on success, not a copy.
        assertSame(extras, resultExtras);
    }

    @Test
    public void rechargeOpensTheRechargeScreen() {
        PaymentManager.get(activity).recharge(activity, "com.example.game", "service-1", "order info");
        Intent screen = nextScreen("miui.payment.action.RECHARGE", "com.example.game", "service-1");
        assertEquals("order info", screen.getStringExtra("orderInfo"));
    }

    @Test
    public void gotoMiliCenterOpensTheMiliCentre() {
        PaymentManager.get(activity).gotoMiliCenter(activity);
        // The centre screen carries no package or service extras, so both are expected to be null.
        nextScreen("miui.payment.action.MILI_CENTER", null, null);
    }

    @Test
    public void gotoRechargeRecordOpensTheRechargeRecord() {
        PaymentManager.get(activity).gotoRechargeRecord(activity, "com.example.game", "service-2");
        nextScreen("miui.payment.action.RECHARGE_RECORD", "com.example.game", "service-2");
    }

    @Test
    public void gotoPayRecordOpensThePaymentRecord() {
        PaymentManager.get(activity).gotoPayRecord(activity, "com.example.game", "service-3");
        nextScreen("miui.payment.action.PAY_RECORD", "com.example.game", "service-3");
    }

    /**
     * Takes the next started Intent and checks its action and its two string extras. It then
     * asserts that nothing else was started, so each call must open exactly one screen. If no
     * screen was started, screen is null and the call on the next line fails with
     * NullPointerException.
     */
    private Intent nextScreen(String action, String packageName, String serviceId) {
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, screen.getAction());
        assertEquals(packageName, screen.getStringExtra("packageName"));
        assertEquals(serviceId, screen.getStringExtra("serviceId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        return screen;
    }
}
