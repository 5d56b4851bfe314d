/*
 * Checks BaseApplication's start-up in the main process, whether oaid loads in a given process,
 * and the channel rules that set the sub ids and the Umeng channel. Robolectric creates the app
 * from the Config annotation, so the first test only inspects what onCreate left behind. That
 * covers the versions and config read from assets, the folders, the delegates, the protocol texts
 * and the cached Flutter engine's entry point. The other tests call private methods by reflection;
 * set() writes Config fields first, and channel() runs the channel steps in onCreate's order.
 */
package com.zalvidor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.bytedance.hume.readapk.HumeSDK;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.util.ProtocolType;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.subpackage.SubPackageDelegate;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKManager;
import com.zalvidor.main.acivity.MainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngineCache;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = BaseApplication.class)
public class BaseApplicationTest {
    private BaseApplication app;

    @Before
    public void setUp() {
        Host.refuseExit();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Host.endProcess();
    }

    @Test
    public void mainProcessStartReadsAssetsMakesFoldersRegistersDelegatesAndInitsSDKHub() throws Exception {
        assertSame(app, BaseApplication.getInstance());
        assertEquals("1.0.0", SoVersion.getInstance().getSoVerName());
        // useDouyin and kuaiShou read 0, while the Bugly value comes back as an empty string.
        assertEquals("0|0|", Config.getInstance().getUseDouyin() + "|" + Config.getInstance().getkuaiShou() + "|" + Config.getInstance().getBugly());
        for (String dir : new String[]{"temp", "so", "Resource3D"}) {
            assertTrue(dir, new File(app.getFilesDir(), dir).isDirectory());
        }
        for (String name : new String[]{"BaiDuDelegate", "ReyunDelegate", "UmengDelegate", "YiDunDelegate", "KuaiShouDelegate",
                "SubPackageDelegate", "OpenInstallDelegate", "DataLinkDelegate", "DMPDelegate", "ByteDanceDelegate", "UCDelegate", "BuglyDelegate"}) {
            assertNotNull(name, SDKManager.getInstance().findDelegateByKey(name));
        }
        for (ProtocolType type : ProtocolType.values()) {
            assertNotNull(type.name(), GameSDKHelper.getInstance().getProtocolContent(type));
        }
        // The cached engine's executor holds only the main entrypoint call, so start-up sent
        // nothing else to Dart.
        assertEquals(List.of("entrypoint: flutter_assets main"),
                FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID).getDartExecutor().getSent());
        // The activities are tracked, so exitApp finishes them (the host refuses the exit itself).
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher initialises the registered delegates that have their config (YiDun's is built in).
        shadowOf(Looper.getMainLooper()).idle();
        // isInitSuccess is not exposed, so it is read by reflection from the base class; YiDun is
        // initialised, and Umeng, without its config, is not.
        Field initialised = IThirdSDKDelegate.class.getDeclaredField("isInitSuccess");
        initialised.setAccessible(true);
        assertTrue((Boolean) initialised.get(SDKManager.getInstance().findDelegateByKey("YiDunDelegate")));
        assertFalse((Boolean) initialised.get(SDKManager.getInstance().findDelegateByKey("UmengDelegate")));
        app.exitApp();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void oaidLoadsOnlyInTheMainProcess() throws Exception {
        Field oaid = OaidHelper.class.getDeclaredField("oaid");
        oaid.setAccessible(true);
        // As on a device, ApplicationInfo names the default process in each of the app's processes.
        app.getApplicationInfo().processName = app.getPackageName();
        // attachBaseContext is protected, so it is reached by reflection and run on a fresh
        // BaseApplication for each process name.
        Method attach = BaseApplication.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        // The ':game' process must leave oaid empty, and the main process, named by the package
        // alone, must fill it.
        for (String process : new String[]{":game", ""}) {
            // oaid is static, so it is reset before each pass; otherwise a value from the
            // main-process pass could satisfy a later check.
            oaid.set(null, "");
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                    new ActivityManager.RunningAppProcessInfo(app.getPackageName() + process, Process.myPid(), null)));
            attach.invoke(new BaseApplication(), app.getBaseContext());
            // The process suffix is the assertion message, so a failure names the case.
            assertEquals(process, process.isEmpty(), !OaidHelper.getOAID().isEmpty());
        }
    }

    private static void set(String field, String value) throws Exception {
        Field f = Config.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(Config.getInstance(), value);
    }

    /**
     * Invokes the first declared method whose name matches, without telling overloads apart; a
     * void method returns null.
     */
    private Object call(String method, Object... args) throws Exception {
        for (Method m : BaseApplication.class.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(app, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The channel steps of onCreate with another config: the Umeng channel, then "subAgentId|subPackageId". */
    private String channel(String hume, String useDouyin, String umengChannel) throws Exception {
        set("useDouyin", useDouyin);
        set("umengChannel", umengChannel);
        set("subAgentId", "7");
        set("subPackageId", "8");
        // packedChannel feeds getHumeChannel and is cleared in finally, so every case and test
        // starts without one.
        HumeSDK.packedChannel = hume;
        try {
            call("getHumeChannel", new SubPackageDelegate(app));
        } finally {
            HumeSDK.packedChannel = null;
        }
        call("resetSubAgentId");
        call("resetSubPackageId");
        // The result is the Umeng channel, a space, then subAgentId|subPackageId.
        return call("getFinalUmengChannel") + " " + Config.getInstance().getSubAgentId() + "|" + Config.getInstance().getSubPackageId();
    }

    @Test
    public void channelSetsSubIdsAsUseDouyinSaysAndPicksTheUmengChannel() throws Exception {
        // A numeric packed channel, such as 123, becomes the Umeng channel. It also replaces
        // subAgentId under useDouyin 1, subPackageId under 2, and neither under 0. With an empty
        // or non-numeric channel, such as x1, the Umeng channel is the configured one when it is
        // not 0 or empty (55). Otherwise it is subAgentId 7 under 1, subPackageId 8 under 2, and 0
        // under 0.
        assertEquals("123 123|8", channel("123", "1", "55"));
        assertEquals("123 7|123", channel("123", "2", "0"));
        assertEquals("123 7|8", channel("123", "0", "0"));
        assertEquals("55 7|8", channel("", "1", "55"));
        assertEquals("7 7|8", channel("x1", "1", "0"));
        assertEquals("8 7|8", channel("", "2", ""));
        assertEquals("0 7|8", channel("", "0", "0"));
    }
}
