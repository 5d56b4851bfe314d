/*
 * Feeds the Alipay pay and auth entry points and the iPayNow path through AliPayActivity, and
 * checks each outcome. Pay results arrive as PayEvents on the default EventBus, and an auth
 * failure arrives as a toast. The results come from background work, so each check is retried
 * while the main looper is idled.
 */
package com.mobile.game.sdklib.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mobile.game.sdklib.event.PayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Alipay (the real SDK, no Alipay app here) and iPayNow results become PayEvents of channel 1. */
@RunWith(RobolectricTestRunner.class)
public class AliPayActivityTest {
    public final List<PayEvent> events = new ArrayList<>();

    /**
     * Must stay public and annotated for EventBus to deliver PayEvents to this instance once it is
     * registered.
     */
    @Subscribe
    public void onPay(PayEvent e) {
        events.add(e);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Polls the check every 50 ms for up to 20 s, idling the main looper first so callbacks posted
     * to it run. An AssertionError means the result is not there yet, and the last one is rethrown
     * once the deadline passes.
     */
    private static void waitFor(Runnable check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void alipayPayAuthAndNowPayResults() throws Exception {
        EventBus.getDefault().register(this);
        AliPayActivity.init(Robolectric.buildActivity(Activity.class).setup().get());
        // With no Alipay app present the pay fails, giving one failed event with channel 1 and the
        // message "alipay failure".
        AliPayActivity.pay("app_id%3D1%26biz_content%3D%7B%7D");
        waitFor(() -> assertEquals(1, events.size()));
        assertEquals(1, events.get(0).getPayChannel());
        assertFalse(events.get(0).isPayResult());
        assertEquals("alipay failure", events.get(0).getPayMessage());

        AliPayActivity.auth("app_id=1&target_id=t");
        waitFor(() -> assertEquals("授权失败authCode:null", ShadowToast.getTextOfLatestToast()));

        // The iPayNow order also fails here and is reported on the same channel 1 as Alipay, as
        // the second event.
        AliPayActivity.payWithNow("mhtOrderNo%3D7");
        waitFor(() -> assertEquals(2, events.size()));
        assertEquals(1, events.get(1).getPayChannel());
        assertFalse(events.get(1).isPayResult());
    }
}
