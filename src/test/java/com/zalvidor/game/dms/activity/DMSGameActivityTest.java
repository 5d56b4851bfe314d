/*
 * Exercises DMSGameActivity from its intent to its destruction, checking what reaches Unity and
 * the third-party delegates. setUp registers a Recorder with SDKManager, so its call list shows
 * the SDK events and each lifecycle step the activity forwards. UnityPlayer's sent messages are
 * read in slices through unity(), and private fields are read by reflection. The tests cover
 * game-data building and SDK start-up, and the message formats of callbacks coming from login,
 * EventBus events and the engine behaviour. They also cover WeChat auth and pay answers delivered
 * through their callback activities, and a pay that comes back unpaid.
 */
package com.zalvidor.game.dms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;

import com.auto.cloud.CloudSDKManager;
import com.auto.cloud.engine.EngineManager;
import com.dordavia.sdk.PayParam;
import com.dordavia.sdk.st.PayPlatformType;
import com.dordavia.sdk.st.SDKMain;
import com.game.sdk.lib.wxapi.WXEntryActivity;
import com.game.sdk.lib.wxapi.WXPayEntryActivity;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.bean.UserResponse;
import com.game.sdk.lib.listener.OnSessionCallback;
import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.event.CloudStartGameEvent;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.event.YidunHeartBeatEvent;
import com.mobile.game.sdklib.event.YidunTokenEvent;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.bellebex.gamedata.DmsGameData;
import com.zalvidor.main.BaseApplication;
import com.zalvidor.main.Host;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DMSGameActivityTest {
    /** A delegate registered beside BaseApplication's, recording what SDKManager hands it. */
    static class Recorder extends IThirdSDKDelegate {
        /**
         * Records, in order, init, each event name with its arguments appended, and the name of
         * each lifecycle event.
         */
        final List<String> calls = new ArrayList<>();

        Recorder(Context context) {
            super(context);
        }

        @Override protected void formatParams(Context context, String... params) {}
        @Override protected void preInit(Context context) {}
        @Override public boolean isCanInit() { return true; }
        /**
         * init records itself before anything else, which lets the first test check that it ran
         * before the Bugly data event.
         */
        @Override public void init(Context context) { isInitSuccess = true; calls.add("init"); }
        /**
         * The event name and its arguments are joined with no separator between them, so
         * BUGLY_SET_DATA with 1001 and 2.1 becomes BUGLY_SET_DATA1001,2.1.
         */
        @Override public void onEvent(Context context, SDKEvent event, String... args) { calls.add(event + String.join(",", args)); }
        @Override public void onActivityLifeCycleEvent(Activity activity, Lifecycle.Event event, Object... params) { calls.add(event.name()); }
    }

    private final Recorder recorder = new Recorder(RuntimeEnvironment.getApplication());
    private int unitySeen;

    @Before
    public void setUp() {
        Host.refuseExit();
        SDKManager.getInstance().register("Recorder", recorder);
        unitySeen = UnityPlayer.getSentMessages().size();
    }

    /**
     * Returns a controller that has not started yet, so each test chooses when to run setup; the
     * extras become the game-data fields checked in the first test.
     */
    private ActivityController<DMSGameActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMSGameActivity.class)
                .putExtra("agentId", "1001").putExtra("showVerName", "2.1").putExtra("productKey", "pk")
                .putExtra("productCode", "pc").putExtra("appId", "a1").putExtra("gameGroupDir", "g")
                .putExtra("packageIndex", 3).putExtra("tid", "t9").putExtra("cookie", "ck");
        return Robolectric.buildActivity(DMSGameActivity.class, intent);
    }

    private List<String> unity() {
        List<String> all = UnityPlayer.getSentMessages();
        List<String> mine = new ArrayList<>(all.subList(unitySeen, all.size()));
        unitySeen = all.size();
        return mine;
    }

    /**
     * Reads a private field declared on the object's own class. getDeclaredField does not search
     * superclasses, so the name must be declared on that exact class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @After
    public void tearDown() throws Exception {
        Host.endProcess();
    }

    @Test
    public void gameStartBuildsGameDataInitsTheSdkEntersAndHandsOnEveryLifecycleCall() throws Exception {
        // The SDK config is updated before the activity starts, so the activity's creation sees
        // it.
        SDKHub.getInstance().updateSDKConfig(true, true);
        // The list of messages the engine's Dart executor has sent; it is cleared so only what
        // this start sends is checked.
        List<String> sent = EngineManager.INSTANCE.getEngine().getDartExecutor().getSent();
        sent.clear();
        ActivityController<DMSGameActivity> game = start().setup();
        DmsGameData data = (DmsGameData) PlatformSDK.gameEngineBehavior.getGameData();
        // The joined fields follow the extras in order. cloudDeviceId was not passed and reads -1,
        // and the WeChat app id does not come from the intent.
        assertEquals("1001|2.1|pk|pc|a1|g|3|t9|ck|-1|YOUR_WECHAT_APP_ID", String.join("|", data.getAgentId(), data.getShowVerName(),
                data.getProductKey(), data.getProductCode(), data.getAppId(), data.getGameGroupDir(), "" + data.getPackageIndex(),
                data.getTid(), data.getCookieStr(), "" + data.getCloudDeviceId(), data.getWxAppId()));
        // The game data keeps the hook type as an int, so it is compared with the enum's ordinal.
        assertEquals(HookType.UseApkVersion.ordinal(), data.getHookType());
        // startInit joined at the game's creation: the delegate is initialised before the Bugly data.
        assertEquals(List.of("init", "BUGLY_SET_DATA1001,2.1", "ON_CREATE", "ON_START", "ON_RESUME"), recorder.calls);
        // The sent list is the assertion message, so a failure shows everything that was sent.
        assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.contains("enterGame")));
        assertSame(game.get(), GameSDKHelper.getInstance().getContext());
        assertEquals(Lifecycle.State.RESUMED, CloudSDKManager.INSTANCE.getLifecycle().getCurrentState());
        // PyzSDK got the game's init JSON and passed it to the pay SDK.
        assertEquals("YOUR_WECHAT_APP_ID", field(SDKMain.getInstance(), "WechatAPPID"));
        assertSame(game.get(), field(SDKMain.getInstance(), "activity"));
        recorder.calls.clear();
        // A full cycle with a restart in the middle; the Recorder must see every step, including
        // the second start and resume.
        game.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("ON_PAUSE", "ON_STOP", "ON_START", "ON_RESUME", "ON_PAUSE", "ON_STOP", "ON_DESTROY"), recorder.calls);
        // After destroy, the activity's delegate must no longer be registered with EventBus, so
        // later posts do not reach it.
        assertTrue(!EventBus.getDefault().isRegistered(field(game.get(), "delegate")));
    }

    @Test
    public void engineCallbacksReachUnityInTheirFormats() throws Exception {
        SDKHub.getInstance().updateSDKConfig(true, true);
        ActivityController<DMSGameActivity> game = start().setup();
        // The helper's global session callback is taken by reflection and invoked directly, as a
        // login would invoke it.
        OnSessionCallback session = (OnSessionCallback) field(GameSDKHelper.getInstance(), "globalSessionCallback");
        UserResponse user = new UserResponse();
        user.setStCookie("ck1");
        user.setUserName("neo");
        session.onLoginSuccess(user); // the login also hands its cookie to the game data
        List<String> msgs = unity();
        // Only the start of the JSON is fixed. loginToken stays empty because the response sets
        // none, and the fields after userName are not checked.
        assertTrue(msgs.toString(), msgs.get(0).startsWith("PlatformSDK.OnLogin({\"stCookie\":\"ck1\",\"loginToken\":\"\",\"userName\":\"neo\""));
        session.onLogout();
        assertEquals(List.of("PlatformSDK.OnLogout()"), unity());

        EventBus bus = EventBus.getDefault();
        bus.post(new PayEvent(2, true, "r1"));
        bus.post(new YidunHeartBeatEvent("hb", new byte[]{1, 2}));
        bus.post(new YidunTokenEvent("b", "p", "tok"));
        bus.post(new CloudStartGameEvent(42));
        // Idling the main looper delivers the posted events before the direct engine calls below,
        // which keeps the expected order.
        shadowOf(Looper.getMainLooper()).idle();
        PlatformSDK.gameEngineBehavior.onWechatAuthResult(0, "abc");
        PlatformSDK.gameEngineBehavior.onWeChatShare(true);
        PlatformSDK.gameEngineBehavior.onStartCloudGame();
        PlatformSDK.gameEngineBehavior.onSwitchAccount("u2");
        PlatformSDK.gameEngineBehavior.onExit();
        // The pay event's code 2 reaches Unity as result 12. The heartbeat sends each byte array
        // as its length, then its Base64 with flag 0 (DEFAULT, which ends with a line break); "hb"
        // and {1, 2} both have length 2. CloudStartGameEvent sends the icon-click message and
        // keeps 42 as the cloudId that onStartCloudGame sends later, with stCookie ck1 from the
        // login above rather than the intent's ck.
        assertEquals(List.of("PlatformSDK.onPayResult({\"result\":12,\"receipt\":\"r1\"})",
                "PlatformSDK.onHTPHeartBeat(2|" + Base64.encodeToString("hb".getBytes(), 0) + "|2|" + Base64.encodeToString(new byte[]{1, 2}, 0) + ")",
                "PlatformSDK.onHTPToken(tok)",
                "PlatformSDK.onClickCloudGameFloatingIcon()",
                "PlatformSDK.onWechatAuthResponse(0|abc)",
                "PlatformSDK.onWechatShare(true)",
                "PlatformSDK.onStartCloudGame({\"cloudId\":42,\"gameGroupDir\":\"g\",\"stCookie\":\"ck1\",\"packageIndex\":3,\"tid\":\"t9\"})",
                "PlatformSDK.OnSwitchAccount(u2)",
                "PlatformSDK.OnExit()"), unity());
        game.pause().stop().destroy();
    }

    /** WeChat answers as its SDK's message channel does: the response's bundle, marked with its token, starts the callback activity. */
    private void wechatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // The token is added after toBundle, so the response's own fields and the token travel
        // together in one bundle.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Under Robolectric, the send only records a started activity; that intent is taken out
        // and used to build the entry activity by hand.
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry activity handles the answer and finishes during setup; idling then runs
        // whatever it posted for Unity.
        assertTrue(Robolectric.buildActivity(entry, delivered).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wechatAuthAndPayAnswersReachTheEngine() {
        ActivityController<DMSGameActivity> game = start().setup();
        unity();
        // A new SendAuth.Resp has errCode 0 by default, which becomes the 0 in 0|code-7.
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code-7";
        wechatAnswers(WXEntryActivity.class, auth);
        // The pay answer's returnKey becomes the receipt, and this default response reaches Unity
        // as result 1.
        PayResp pay = new PayResp();
        pay.returnKey = "receipt-7";
        wechatAnswers(WXPayEntryActivity.class, pay);
        assertEquals(List.of("PlatformSDK.onWechatAuthResponse(0|code-7)",
                "PlatformSDK.onPayResult({\"result\":1,\"receipt\":\"receipt-7\"})"), unity());
        game.pause().stop().destroy();
    }

    @Test
    public void payTheStandInLeavesUnpaidReachesUnityAsFailed() {
        ActivityController<DMSGameActivity> game = start().setup();
        unity();
        PayParam param = new PayParam();
        // productId carries the pay platform type's value. productName holds a URL-encoded appid,
        // which appears decoded as appid=wxo in the receipt.
        param.productId = "" + PayPlatformType.WECHAT_NOW_PAY_WAP.value();
        param.productName = "appid%3Dwxo";
        SDKMain.getInstance().pay(game.get(), param);
        shadowOf(Looper.getMainLooper()).idle();
        // The unpaid pay still reaches Unity, as result 13 with a receipt saying it was not paid.
        assertEquals(List.of("PlatformSDK.onPayResult({\"result\":13,\"receipt\":\"nowpay 02,null,not paid: appid=wxo\"})"), unity());
        game.pause().stop().destroy();
    }
}
