package com.mobile.game.sdklib.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.mobads.action.BaiduAction;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.MD5Util;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.fm.openinstall.OpenInstall;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.payload.TurboHelper;
import com.mobile.game.sdklib.baidu.BaiDuDelegate;
import com.mobile.game.sdklib.bugly.BuglyDelegate;
import com.mobile.game.sdklib.bytedance.ByteDanceDelegate;
import com.mobile.game.sdklib.datalink.DataLinkDelegate;
import com.mobile.game.sdklib.dmp.DMPDelegate;
import com.mobile.game.sdklib.event.YidunHeartBeatEvent;
import com.mobile.game.sdklib.event.YidunTokenEvent;
import com.mobile.game.sdklib.kuaishou.KuaiShouDelegate;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.oaid.OaidInit210Version;
import com.mobile.game.sdklib.openinstall.OpenInstallDelegate;
import com.mobile.game.sdklib.reyun.ReyunDelegate;
import com.mobile.game.sdklib.subpackage.SubPackageDelegate;
import com.mobile.game.sdklib.uc.UCDelegate;
import com.mobile.game.sdklib.umeng.UmengDelegate;
import com.mobile.game.sdklib.yidun.YiDunDelegate;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The delegates registered as BaseApplication registers them, driven through SDKManager. */
@RunWith(RobolectricTestRunner.class)
public class DelegatesTest {
    private final SDKManager manager = SDKManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds Yidun token and heartbeat events in arrival order; the test reads the token at index 0
     * and the heartbeat at index 1.
     */
    private final List<Object> posted = new ArrayList<>();
    private Activity activity;

    @Subscribe
    public void onToken(YidunTokenEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onHeartBeat(YidunHeartBeatEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        // The map and the CALLS lists are static and survive between tests, so they are emptied
        // here. BDConvert's application is nulled so an assertion can tell whether ByteDance init
        // ran.
        SDKManager.SDK_DELEGATE_MAP.clear();
        for (List<String> calls : Arrays.asList(BaiduAction.CALLS, ConvertReportHelper.CALLS, TurboAgent.CALLS,
                Tracking.CALLS, OpenInstall.CALLS, GismSDK.CALLS)) {
            calls.clear();
        }
        BDConvert.INSTANCE.application = null;
        LogUtil.setEnabled(true);
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** {baidu, reyun, umeng, yidun product, kuaishou, openinstall, datalink, dmp, bytedance, uc, bugly} */
    private void registerAll(boolean useYidun, String... c) {
        manager.register("BaiDuDelegate", new BaiDuDelegate(app, c[0]))
                .register("ReyunDelegate", new ReyunDelegate(app, c[1]))
                .register("UmengDelegate", new UmengDelegate(app, c[2], "ch1"))
                .register("YiDunDelegate", new YiDunDelegate(app, useYidun, new String[]{c[3], "ydkey"}))
                .register("KuaiShouDelegate", new KuaiShouDelegate(app, c[4]))
                .register("SubPackageDelegate", new SubPackageDelegate(app))
                .register("OpenInstallDelegate", new OpenInstallDelegate(app, c[5]))
                .register("DataLinkDelegate", new DataLinkDelegate(app, c[6]))
                .register("DMPDelegate", new DMPDelegate(app, c[7]))
                .register("ByteDanceDelegate", new ByteDanceDelegate(app, c[8]))
                .register("UCDelegate", new UCDelegate(app, c[9]))
                .register("BuglyDelegate", new BuglyDelegate(app, c[10]));
    }

    private void registerConfigured() {
        // Multi-part values are split on '#': "12345#bdkey" reaches Baidu as "init 12345 bdkey",
        // and "ks1#ksch#Game" reaches Kuaishou as "init ks1 ksch Game".
        registerAll(true, "12345#bdkey", "ry-key", "5f00aa", "YD01", "ks1#ksch#Game", "oikey", "dl-key",
                "dmp-key", "bd1#bdch#Game", "uc1#ucch#Game", "b123");
    }

    /**
     * Returns the keys of delegates that report isInitSuccess; the assertion below relies on the
     * map keeping registration order.
     */
    private List<String> initialised() {
        return SDKManager.SDK_DELEGATE_MAP.entrySet().stream().filter(e -> e.getValue().isInitSuccess)
                .map(e -> e.getKey()).collect(Collectors.toList());
    }

    @Test
    public void configuredDelegatesInitialiseAndUnconfiguredStayIdle() {
        // Every value is "0" or empty and Yidun is switched off, so no delegate initialises, even
        // after a LOGIN event.
        registerAll(false, "0", "", "0", "YD01", "0", "0", "", "0", "0", "", "");
        manager.startInit(activity);
        manager.onEvent(app, SDKEvent.LOGIN, "u1");
        assertTrue(initialised().isEmpty());
        assertFalse(BaiduAction.CALLS.contains("setActivateInterval 7"));
        // Reyun's Tracking still records setDebugMode false even when it is unconfigured.
        assertTrue(TurboAgent.CALLS.isEmpty() && Tracking.CALLS.equals(Arrays.asList("setDebugMode false")));
        assertFalse(OpenInstall.CALLS.contains("init") || GismSDK.CALLS.contains("onLaunchApp"));
        assertNull(BDConvert.INSTANCE.application);

        SDKManager.SDK_DELEGATE_MAP.clear();
        registerConfigured();
        manager.startInit(activity);
        // Reyun waits for the phone-state permission; a later startInit picks it up.
        assertFalse(initialised().contains("ReyunDelegate"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        manager.startInit(activity);
        // All eleven configured delegates are now initialised; SubPackageDelegate never appears in
        // this list.
        assertEquals(Arrays.asList("BaiDuDelegate", "ReyunDelegate", "UmengDelegate", "YiDunDelegate",
                "KuaiShouDelegate", "OpenInstallDelegate", "DataLinkDelegate", "DMPDelegate",
                "ByteDanceDelegate", "UCDelegate", "BuglyDelegate"), initialised());
        assertTrue(BaiduAction.CALLS.containsAll(Arrays.asList("init 12345 bdkey", "setActivateInterval 7")));
        // Reyun's init is the last Tracking call, and it carries the key, "_default" and the
        // device OAID.
        assertEquals("init ry-key _default " + OaidHelper.getOAID(), Tracking.CALLS.get(Tracking.CALLS.size() - 1));
        assertEquals(Arrays.asList("init ks1 ksch Game", "onAppActive"), TurboAgent.CALLS);
        assertTrue(OpenInstall.CALLS.contains("init") && GismSDK.CALLS.containsAll(Arrays.asList("init uc1 ucch Game", "onLaunchApp")));
        assertEquals(app, BDConvert.INSTANCE.application);
        assertEquals("5f00aa ch1", UMConfigure.sAppkey + " " + UMConfigure.sChannel);
        assertEquals("b123", CrashReport.getAppID());
    }

    @Test
    public void accountPayAndRoleEventsBecomeVendorCalls() throws InterruptedException {
        // The permission is granted first, so Reyun initialises on the single startInit below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        registerConfigured();
        manager.startInit(activity);
        // Drops init-time calls so the lists hold only what the events below cause.
        for (List<String> calls : Arrays.asList(BaiduAction.CALLS, TurboAgent.CALLS, Tracking.CALLS, OpenInstall.CALLS, GismSDK.CALLS)) {
            calls.clear();
        }
        ShadowLog.clear();
        // Umeng keeps the context it was first given (an earlier test's application, maybe).
        SharedPreferences umengUser = UMGlobalContext.getAppContext()
                .getSharedPreferences("mobclick_agent_user_" + app.getPackageName(), 0);

        // In the order LocalProvider and YtGameService send them.
        manager.onEvent(app, SDKEvent.LOGIN, "u1");
        // Waits until Umeng has stored u1 as the signed-in user.
        assertEquals("u1", umengUser(umengUser, "u1"));
        manager.onEvent(app, SDKEvent.REGISTER, "u1");
        // The arguments are price, goods id, order id and currency, as LocalProvider sends them.
        manager.onEvent(app, SDKEvent.PAY, "6", "g1", "o1", "Gems");
        // This event carries only "21", yet vendors pair it with the 6 from the PAY before it
        // (ByteDance "... 21 ¥ true 6", Baidu PURCHASE 600), so it relies on a PAY arriving first.
        manager.onEvent(app, SDKEvent.PAY_FINISH, "21");
        manager.onEvent(app, SDKEvent.PAY_FINISH_BY_SERVER, "21", "12", "o2", "g2", "Gems");
        manager.onEvent(app, SDKEvent.CREATE_ROLE, "r1");
        manager.onEvent(app, SDKEvent.SET_ROLE_INFO, "r1", "Knight", "3", "s1", "S1");
        manager.onEvent(app, SDKEvent.TOUCH_EVENT, "1", "0");
        manager.onEvent(app, SDKEvent.LOGOUT);

        // Baidu gets money in hundredths, so 6 becomes 600 and the server-side 12 becomes 1200.
        // SET_ROLE_INFO, TOUCH_EVENT and LOGOUT produce no Baidu call.
        assertEquals(Arrays.asList("logAction LOGIN", "logAction REGISTER", "logAction INITIATE_CHECKOUT",
                "logAction PURCHASE {\"purchase_money\":600}", "logAction PURCHASE {\"purchase_money\":1200}",
                "logAction CREATE_ROLE"), BaiduAction.CALLS);
        assertEquals(Arrays.asList("login u1 true", "register default true", "purchase 元宝 元宝 001 1 21 ¥ true 6",
                "purchase 元宝 元宝 001 1 21 ¥ true 12", "createRole r1"), ConvertReportHelper.CALLS);
        assertEquals(Arrays.asList("onRegister", "onOrderSubmit 6.0", "onPay 6.0", "onPay 12.0", "onGameCreateRole r1"), TurboAgent.CALLS);
        // Reyun reports CNY whatever currency the event names ("Gems" here), and it reports the
        // server-side payment as alipay.
        assertEquals(Arrays.asList("login u1", "register u1", "order o1 CNY 6.0", "payment o2 alipay CNY 12.0"), Tracking.CALLS);
        assertEquals(Arrays.asList("effect login 1", "reportRegister", "effect StartPay 6 {money=6}",
                "effect FinishPay 12 {money=12, paySource=21, userId=u1}", "effect CreateRole 1"), OpenInstall.CALLS);
        assertEquals(Arrays.asList("onEvent register {success=true, type=mobile, userId=u1}",
                "onEvent pay {amount=12.0, channel=21, orderId=o2, success=true}", "onEvent role {}"), GismSDK.CALLS);
        // After LOGOUT, Umeng's stored user is removed, so this waits for null.
        assertNull(umengUser(umengUser, null));

        // The token is the MD5 of the product id, the key and the user joined together: "YD01" +
        // "ydkey" + "u1".
        YidunTokenEvent token = (YidunTokenEvent) posted.get(0);
        assertEquals(Arrays.asList("u1", "YD01", MD5Util.getStrMD5("YD01ydkeyu1")),
                Arrays.asList(token.getBusinessId(), token.getProductId(), token.getToken()));
        YidunHeartBeatEvent beat = (YidunHeartBeatEvent) posted.get(1);
        assertEquals(OaidHelper.getOAID(), beat.getInfo());
        // The cryptInfo bytes decode as UTF-8 JSON that joins the product id, the role from
        // SET_ROLE_INFO and the touch arguments "1" and "0".
        assertEquals("{\"productId\":\"YD01\",\"role\":[\"r1\",\"Knight\",\"3\",\"s1\",\"S1\"],\"which\":\"1\",\"value\":\"0\"}",
                new String(beat.getCryptInfo(), StandardCharsets.UTF_8));

        // Each report line reads "<delegate> | REPORT <event> ...", so the prefix filters below
        // pick out DMP and DataLink.
        List<String> reports = ShadowLog.getLogsForTag("Game").stream().map(l -> l.msg)
                .filter(m -> m.contains("| REPORT ")).collect(Collectors.toList());
        String head = " reportKey=0 group=0 server=0 agent=0 ";
        // DMP reports only REGISTER, the server-side pay and role creation, each tagged with the
        // user from LOGIN.
        assertEquals(Arrays.asList("DMPDelegate | REPORT REGISTER" + head + "key=dmp-key user=u1 ",
                "DMPDelegate | REPORT PAY_FINISH_BY_SERVER" + head + "key=dmp-key user=u1 money=12 order=o2",
                "DMPDelegate | REPORT CREATE_ROLE" + head + "key=dmp-key user=u1 r1"),
                reports.stream().filter(m -> m.startsWith("DMP")).collect(Collectors.toList()));
        // DataLink logs six reports; only its PAY line is checked in full, with the raw argument
        // array.
        assertEquals(6, reports.stream().filter(m -> m.startsWith("DataLink")).count());
        assertTrue(reports.contains("DataLinkDelegate | REPORT PAY" + head + "key=dl-key args=[6, g1, o1, Gems]"));
    }

    /** Umeng writes the signed-in user from its own thread: waits up to 5 s for the expected one. */
    private static String umengUser(SharedPreferences prefs, String expected) throws InterruptedException {
        // Stops once the stored value equals expected, or after 50 rounds of idling plus 100 ms.
        // The value is returned either way, so a timeout shows up as a failed comparison that
        // shows the actual user.
        for (int i = 0; i < 50 && !java.util.Objects.equals(expected, prefs.getString("au_u", null)); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return prefs.getString("au_u", null);
    }

    @Test
    public void subPackageChannelIsHumeThenKuaishou() {
        // With both channels set, "hume-x" is passed over for Kuaishou's "1024". A Hume channel of
        // "77" wins, and with neither set the channel is empty.
        HumeSDK.packedChannel = "hume-x";
        TurboHelper.packedChannel = "1024";
        manager.register("SubPackageDelegate", new SubPackageDelegate(app));
        assertEquals("1024", ((SubPackageDelegate) manager.findDelegateByKey("SubPackageDelegate")).getSubPackageChannel());
        HumeSDK.packedChannel = "77";
        assertEquals("77", new SubPackageDelegate(app).getSubPackageChannel());
        HumeSDK.packedChannel = null;
        TurboHelper.packedChannel = null;
        assertEquals("", new SubPackageDelegate(app).getSubPackageChannel());
    }

    @Test
    public void oaidHelperReportsTheOaidOrItsFailure() {
        OaidHelper.loadJniLibs(app);
        String oaid = OaidHelper.getOAID();
        // Gets a 32-character OAID, which stays the same when the libraries are loaded again.
        assertEquals(32, oaid.length());
        // The device keeps one identifier for this install.
        OaidHelper.loadJniLibs(app);
        assertEquals(oaid, OaidHelper.getOAID());
        manager.register("ByteDanceDelegate", new ByteDanceDelegate(app, "bd1#bdch#Game"));
        manager.startInit(activity);
        assertNotNull(BDConvert.INSTANCE.config);
        // ByteDance's config hands its SDK that same OAID through oaidCallback.
        assertEquals(oaid, BDConvert.INSTANCE.config.oaidCallback.getOaid());

        // The 2.1.0 path without its native library: the load failure is caught, no OAID comes.
        List<String> results = new ArrayList<>();
        OaidInit210Version v210 = new OaidInit210Version();
        v210.loadJniLibs(app);
        // The callback is never invoked, so results stays empty.
        v210.callFromReflect(app, results::add);
        assertTrue(results.isEmpty());
    }

    @Test
    public void buglyTakesChannelDataAndTestCrash() {
        manager.register("BuglyDelegate", new BuglyDelegate(app, "b123", "1.0"));
        manager.startInit(activity);
        // BUGLY_SET_DATA sets channel then version. A later BUGLY_SET_CHANNEL replaces only the
        // channel, and SET_CUSTOME_DATA stores a key/value pair of user data.
        manager.onEvent(activity, SDKEvent.BUGLY_SET_DATA, "agent7", "2.3.4");
        assertEquals("agent7 2.3.4", CrashReport.getAppChannel() + " " + CrashReport.getAppVer());
        manager.onEvent(activity, SDKEvent.BUGLY_SET_CHANNEL, "agent9");
        manager.onEvent(activity, SDKEvent.SET_CUSTOME_DATA, "zone", "s1");
        assertEquals("agent9 s1", CrashReport.getAppChannel() + " " + CrashReport.getUserData(app, "zone"));
        // The test crash surfaces as a RuntimeException thrown synchronously out of
        // manager.onEvent.
        assertThrows(RuntimeException.class, () -> manager.onEvent(activity, SDKEvent.BUGLY_TEST_CRASH));
    }
}
