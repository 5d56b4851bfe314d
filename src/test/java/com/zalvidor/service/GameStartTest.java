/*
 * Checks the launcher's login and the game start from the cloud panel, with the main and ":game"
 * processes simulated by TwoProcesses. setUp binds both services, opens the launcher, and sets the
 * SDK switches and cloud session through the Dart channel. Each test logs in by broadcasting what
 * the account dialog reports. tearDown destroys each activity in its own process before resetting
 * the shared statics.
 */
package com.zalvidor.service;

import static com.zalvidor.service.TwoProcesses.GAME;
import static com.zalvidor.service.TwoProcesses.MAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auto.cloud.engine.EngineManager;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.bean.UserResponse;
import com.mobile.game.cloud.sdk.SDKHub;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.bellebex.gamedata.DmsGameData;
import com.zalvidor.game.dms.activity.DMSGameActivity;
import com.zalvidor.main.BaseApplication;
import com.zalvidor.main.Host;
import com.zalvidor.main.acivity.MainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

/** The launcher's login, and the game the app starts from the cloud panel in its own process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GameStartTest {
    /**
     * The cloud session JSON; its agentId, groupDir and tid come back in the game data checked
     * below.
     */
    private static final String BASE = "{\"agentId\":1001,\"groupDir\":\"group\",\"tid\":7}";
    private final Application app = RuntimeEnvironment.getApplication();
    private TwoProcesses host;
    private ActivityController<MainActivity> launcher;
    private ActivityController<DMSGameActivity> game;

    @Before
    public void setUp() {
        host = new TwoProcesses(app);
        // Bound before the launcher is built, so its service bindings reach these binders.
        host.bind(GAME, YidunClientService.class, IYidunClientAidlInterface.class.getName());
        host.bind(MAIN, YtGameService.class, IYtGameAidlInterface.class.getName());
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MethodChannel dart = new MethodChannel(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID)
                .getDartExecutor().getDartMessenger(), "com.zalvidor.bellebex/sdk.config");
        // A null result means the replies are ignored.
        dart.invokeMethod("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", true), null);
        dart.invokeMethod("setupCloudSession", BASE, null);
    }

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            // GAME is entered first, so the game activity is destroyed with the game's statics in
            // place.
            host.enter(GAME);
            game.pause().stop().destroy();
        }
        host.enter(MAIN);
        // Destroyed in MAIN after switching back. The session, the cookie, the process statics and
        // finally both processes are cleared afterwards.
        launcher.pause().stop().destroy();
        SDKHub.getInstance().clearRemoteAccountSession();
        GameSDKHelper.getSpUtil().put("st-cookie", "");
        Host.endProcess();
        host.end();
    }

    /** The account dialog's login as it reports it: its stored cookie, then the login broadcast. */
    private void logIn(String name) {
        UserResponse user = new UserResponse();
        user.setUserName(name);
        // The cookie is ck- plus the name, e.g. ck-p1, and it is stored before the broadcast.
        user.setStCookie("ck-" + name);
        GameSDKHelper.getSpUtil().put("st-cookie", user.getStCookie());
        // Sent through the LocalBroadcastManager of whichever process is current; the idle
        // delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ST_ACTION_LOGIN_SUCCESS").putExtra("ST_INTENT_LOGIN_USER", user));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cloud panel's exitCloudAndStartGame; the game activity the main process starts runs in ":game". */
    private DmsGameData startGameFromCloudPanel() {
        new MethodChannel(EngineManager.INSTANCE.getEngine().getDartExecutor().getDartMessenger(),
                "com.auto.cloud.NativeSdkApi.exitCloudAndStartGame").invokeMethod("exitCloudAndStartGame", 8L, null);
        // The intent the main process started; its component must be the game activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DMSGameActivity.class.getName(), started.getComponent().getClassName());
        // Paused while MAIN is current, so the launcher's pause runs against the main statics.
        launcher.pause();
        host.enter(GAME);
        game = Robolectric.buildActivity(DMSGameActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (DmsGameData) PlatformSDK.gameEngineBehavior.getGameData();
    }

    @Test
    public void loginInTheLaunchersDialogReachesTheHub() {
        logIn("p1");
        assertEquals("{\"user_name\":\"p1\"}", SDKHub.getInstance().getDataBridge().getAccountInfo());
    }

    @Test
    public void cloudPanelStartsTheGameWithTheJumpJson() {
        logIn("p1");
        DmsGameData data = startGameFromCloudPanel();
        // 1001, group and 7 come from BASE, and ck-p1 comes from the login.
        assertEquals("1001|group|7|ck-p1|9|1.0.0|0", String.join("|", data.getAgentId(), data.getGameGroupDir(),
                data.getTid(), data.getCookieStr(), "" + data.getPackageIndex(), data.getShowVerName(), "" + data.getHookType()));
    }

    @Test
    public void theGameProcessSetsItselfUpAndGetsTheSwitches() {
        // Taken in the main process, before the game's fields are swapped in.
        Object mainSpUtil = GameSDKHelper.getSpUtil();
        startGameFromCloudPanel();
        // Its own account SDK, initialised by its Application, and the switches Dart set before it connected.
        assertNotSame(mainSpUtil, GameSDKHelper.getSpUtil());
        assertTrue(SDKHub.getInstance().getUseOfficialSDK() && SDKHub.getInstance().getUseCloudSDK());
        // Logged in while GAME is current, so the broadcast goes through the game's
        // LocalBroadcastManager. The check reads the main process's hub, which the login reaches
        // only through the bound services.
        logIn("p2");
        assertEquals("p2", host.hub(MAIN).getCurrentUser().getUserName());
    }
}
