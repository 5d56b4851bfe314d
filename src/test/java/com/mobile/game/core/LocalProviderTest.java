/*
 * Drives LocalProvider's game-facing calls against a live SDKManager holding one recording
 * delegate. It checks the event name and argument order each call turns into, and the single
 * message a touch sends over the cloud engine's Dart executor. The hub is initialised and put in
 * cloud mode before the probe is registered and started.
 */
package com.mobile.game.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.auto.cloud.engine.EngineManager;
import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's calls on the in-process provider reach an initialised SDKManager delegate as events. */
@RunWith(RobolectricTestRunner.class)
public class LocalProviderTest {
    /**
     * Records each event as its name followed by its argument array, so LOGIN with "u1" becomes
     * "LOGIN[u1]" and both call order and argument order compare as plain strings.
     */
    static class Probe extends IThirdSDKDelegate {
        final List<String> events = new ArrayList<>();

        Probe() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override protected void formatParams(Context context, String... params) {}
        @Override protected void preInit(Context context) {}
        @Override public boolean isCanInit() { return true; }
        /**
         * Marks itself initialised without condition, because SDKManager passes events only to
         * delegates whose isInitSuccess is set.
         */
        @Override public void init(Context context) { isInitSuccess = true; }
        @Override public void onEvent(Context context, SDKEvent event, String... args) {
            events.add(event + Arrays.toString(args));
        }
    }

    @After
    public void tearDown() {
        // Resets the config of the shared SDKHub singleton after each test, since this test
        // changes that singleton's state.
        SDKHub.getInstance().updateSDKConfig(false, false);
    }

    @Test
    public void providerCallsBecomeEventsInTheOrderDelegatesRead() {
        Application app = RuntimeEnvironment.getApplication();
        SDKHub.getInstance().init(app);
        SDKHub.getInstance().setUseCloudSDK(true);
        Probe probe = new Probe();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().register("LocalProviderTest", probe).startInit(game);
        // Drops whatever startInit already sent through the engine, so the final assertion sees
        // only the messages caused by provider calls.
        List<String> sent = EngineManager.INSTANCE.getEngine().getDartExecutor().getSent();
        sent.clear();

        LocalProvider provider = new LocalProvider(app);
        provider.umengLogin("u1");
        provider.umengReg("u1");
        provider.umengCreateRole("s1");
        // Delegates read PAY as price, goods id, order id, currency.
        provider.umengStartPay("order", "goodsId", "6.00", "CNY");
        provider.umengClientFinishPay(0);
        // The server-side finish reorders its arguments: the trailing int 1 comes first, then
        // price, order, goods id and name.
        provider.umengServerFinishPay("order", "goodsId", "goodsName", "6.00", 1);
        provider.setYidunRoleInfo("r1", "hero", "30", "s1", "east");
        provider.setHTPImpIoctl(3, 1);
        // The role argument is not forwarded here: this call yields CREATE_ROLE with no arguments,
        // unlike umengCreateRole.
        provider.createRole("ignored");
        provider.login();
        provider.logout();
        // logout and sdkLogout both arrive as the same LOGOUT event with no arguments.
        provider.sdkLogout();

        assertEquals(Arrays.asList("LOGIN[u1]", "REGISTER[u1]", "CREATE_ROLE[s1]",
                "PAY[6.00, goodsId, order, CNY]", "PAY_FINISH[0]",
                "PAY_FINISH_BY_SERVER[1, 6.00, order, goodsId, goodsName]",
                "SET_ROLE_INFO[r1, hero, 30, s1, east]", "TOUCH_EVENT[3, 1]", "CREATE_ROLE[]", "LOGIN[]",
                "LOGOUT[]", "LOGOUT[]"), probe.events);
        // A touch also tells the cloud SDK the game scene was entered.
        assertEquals(Arrays.asList("com.auto.cloud.FlutterSdkApi.enterGameScene: enterGameScene null"), sent);
    }
}
