/*
 * Drives the app's Flutter method channels as Dart would, and checks what each call changes on the
 * Java side. That covers the SDKHub switches and cloud data, the SDKConfigEvent on EventBus, the
 * login dialog in the launcher's window, the messages sent to the cloud engine's Dart side, and
 * the device vibrator. Every reply is recorded in answers, so the order of the calls fixes the
 * expected list.
 */
package com.zalvidor.main.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.auto.cloud.engine.EngineManager;
import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.event.SDKConfigEvent;
import com.zalvidor.main.BaseApplication;
import com.zalvidor.main.Host;
import com.zalvidor.main.acivity.MainActivity;
import com.zalvidor.service.YidunClientService;
import com.zalvidor.service.YtGameService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SDKPluginTest {
    /**
     * JUnit makes a new instance for each test, so both lists start empty in every test.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<String> sdkConfigs = new ArrayList<>();

    @Subscribe
    public void onSDKConfig(SDKConfigEvent event) {
        // Recorded as official,cloud: an event with the official SDK on and the cloud SDK off adds
        // "true,false".
        sdkConfigs.add(event.isUseOfficialSDK() + "," + event.isUseCloudSDK());
    }

    private final MethodChannel.Result result = new MethodChannel.Result() {
        @Override public void success(Object r) { answers.add("" + r); }
        @Override public void error(String code, String message, Object details) { answers.add("error " + code); }
        @Override public void notImplemented() { answers.add("notImplemented"); }
    };

    @After
    public void tearDown() throws Exception {
        // Clears the statics a new process would lack, so the next test's app starts from its
        // defaults.
        Host.endProcess();
    }

    @Test
    public void dartCallsTheFiveChannelMethods() {
        // Needed here because this test does not use TwoProcesses, whose constructor would
        // otherwise install it.
        Host.refuseExit();
        Application app = RuntimeEnvironment.getApplication();
        // The host's part of binding: YtGameService (main) binds YidunClientService (game) back.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YidunClientService.class),
                Robolectric.buildService(YidunClientService.class).create().get().onBind(new Intent()));
        Robolectric.buildService(YtGameService.class).create().get().onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        MethodChannel dart = new MethodChannel(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID)
                .getDartExecutor().getDartMessenger(), "com.zalvidor.bellebex/sdk.config");
        // The list of what was sent to the cloud engine, read after the calls below.
        List<String> cloud = EngineManager.INSTANCE.getEngine().getDartExecutor().getSent();
        SDKHub hub = SDKHub.getInstance();

        // useCloudSDK is given a String, and the assertions show that it leaves the cloud switch
        // off.
        dart.invokeMethod("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", "yes"), result);
        assertTrue(hub.getUseOfficialSDK());
        assertFalse(hub.getUseCloudSDK());
        // Exactly one event is posted for this one call.
        assertEquals(List.of("true,false"), sdkConfigs);

        dart.invokeMethod("setupCloudSession", "{\"groupId\":5}", result);
        // setupCloudSession turns the cloud switch on, and keeps its JSON argument unchanged as
        // the cloud config data.
        assertTrue(hub.getUseCloudSDK());
        assertEquals("{\"groupId\":5}", hub.getCloudConfigData());

        dart.invokeMethod("openAccountLogin", "{\"thirdDomainList\":[\"http://127.0.0.1:9/\"]}", result);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launcher.getWindow().getDecorView().findViewById(com.game.sdk.lib.R.id.iv_dialog_root_content));

        // Cleared so that index 0 is the message pushCloudConfig sends.
        cloud.clear();
        dart.invokeMethod("pushCloudConfig", "{\"k\":2}", result);
        dart.invokeMethod("openCloudPanel", Map.of("path", "/wallet"), result);
        dart.invokeMethod("closeAll", null, result);
        assertTrue(cloud.toString(), cloud.get(0).contains("setConfigData") && cloud.get(0).contains("{\"k\":2}"));
        assertTrue(cloud.toString(), cloud.stream().anyMatch(s -> s.contains("navigateTo") && s.contains("/wallet")));
        // The five handled methods answer true; closeAll, the sixth call, is not handled on this
        // channel.
        assertEquals(List.of("true", "true", "true", "true", "true", "notImplemented"), answers);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void dartVibratesTheDevice() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MethodChannel dart = new MethodChannel(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID)
                .getDartExecutor().getDartMessenger(), "com.zalvidor.bellebex/vibration");
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        // The amplitude is passed, but only the duration is checked.
        dart.invokeMethod("vibrate", Map.of("duration", 300, "amplitude", 128), result);
        assertEquals(300, vibrator.getMilliseconds());
        dart.invokeMethod("vibrate", Map.of("pattern", List.of(0, 200, 100, 200), "repeat", -1), result);
        // Dart's integer list arrives as the long[] pattern the vibrator got, and a repeat of -1
        // is passed through unchanged.
        assertArrayEquals(new long[]{0, 200, 100, 200}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        dart.invokeMethod("cancel", null, result);
        // cancel is not handled, so its reply is notImplemented.
        assertEquals(List.of("true", "true", "notImplemented"), answers);
    }
}
