/*
 * Runs the app's main and game processes inside one Robolectric run. setUp registers a recording
 * SDK delegate, starts the launcher, binds both services through TwoProcesses and brings the game
 * activity to the front, so each test starts with the game in front and an empty cloud log. Tests
 * then act on one side, through ISDKDataProvider calls from the game, MethodChannel calls from the
 * launcher's Dart side or the cloud engine, or account SDK broadcasts. They check what arrives on
 * the other side: recorded SDK events, SDKHub's current user, lines sent to the cloud executor and
 * Unity messages. host.enter switches the process the code runs as, and the helpers return to the
 * process they left. tearDown destroys activities and services in each process, clears the hub's
 * session and stored cookie, then ends both processes.
 */
package com.zalvidor.service;

import static com.zalvidor.service.TwoProcesses.GAME;
import static com.zalvidor.service.TwoProcesses.MAIN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auto.cloud.engine.EngineManager;
import com.bellebex.commonlib.interfaces.ISDKDataProvider;
import com.bellebex.commonlib.utils.LogUtil;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.bean.UserResponse;
import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.unity3d.player.UnityPlayer;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.bellebex.gamedata.GameData;
import com.zalvidor.game.dms.activity.DMSGameActivity;
import com.zalvidor.main.BaseApplication;
import com.zalvidor.main.Host;
import com.zalvidor.main.acivity.MainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The two processes joined as the app joins them: BaseApplication starts the main process, the
 * launcher shows, the game activity starts in ":game" and binds YtGameService, which binds
 * YidunClientService back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class YtGameServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events that reached the recording delegate with a YtGameService context, each as the event
     * followed by Arrays.toString of its arguments, e.g. LOGIN[{"uid":7}].
     */
    private final List<String> mainEvents = new ArrayList<>();
    private TwoProcesses host;
    private ServiceController<YtGameService> ytGameService;
    private ServiceController<YidunClientService> yidunClientService;
    private ActivityController<DMSGameActivity> game;
    private SDKHub mainHub;
    /**
     * Dart executor of the cloud engine: its sent log holds what native code pushed to the cloud
     * side, and fromCloud calls native code through its messenger.
     */
    private DartExecutor cloud;
    /**
     * Size of UnityPlayer's sent list at the end of setUp; unity() counts only messages after this
     * offset, so nothing sent while setting up is counted.
     */
    private int unitySeen;
    /**
     * Every launcher built; tearDown destroys each one in the main process.
     */
    private final List<ActivityController<MainActivity>> launchers = new ArrayList<>();

    @Before
    public void setUp() {
        host = new TwoProcesses(app);
        mainHub = host.hub(MAIN);
        // Registered before either service binds, so events raised while binding are recorded too;
        // the delegate marks itself initialised up front and does nothing on init.
        SDKManager.getInstance().register("MainEvents", new IThirdSDKDelegate(app) {
            { isInitSuccess = true; }
            @Override protected void formatParams(Context context, String... params) {}
            @Override protected void preInit(Context context) {}
            @Override public boolean isCanInit() { return true; }
            @Override public void init(Context context) {}
            @Override public void onEvent(Context context, SDKEvent event, String... args) {
                // Only events whose context is YtGameService are kept, so the list shows just what
                // that service forwarded.
                if (context instanceof YtGameService) mainEvents.add(event + Arrays.toString(args));
            }
        });
        launchers.add(Robolectric.buildActivity(MainActivity.class).setup());
        cloud = EngineManager.INSTANCE.getEngine().getDartExecutor();
        yidunClientService = host.bind(GAME, YidunClientService.class, IYidunClientAidlInterface.class.getName());
        ytGameService = host.bind(MAIN, YtGameService.class, IYtGameAidlInterface.class.getName());
        // The game comes to the front over the launcher.
        launchers.get(0).pause();
        // From here setUp runs as the game process; tests that need the main side call
        // host.enter(MAIN) themselves.
        host.enter(GAME);
        // setup() runs the activity through create, start and resume with these three extras.
        game = Robolectric.buildActivity(DMSGameActivity.class, new Intent(app, DMSGameActivity.class)
                .putExtra("agentId", "1001").putExtra("gameGroupDir", "group").putExtra("tid", "t1")).setup();
        // Drops what the game's start sent to the cloud side, so tests see only their own lines.
        cloud.getSent().clear();
        unitySeen = UnityPlayer.getSentMessages().size();
    }

    @After
    public void tearDown() throws Exception {
        // The game is torn down in its own process, and only when a test has not already destroyed
        // it.
        host.enter(GAME);
        if (!game.get().isDestroyed()) game.pause().stop().destroy();
        host.enter(MAIN);
        for (ActivityController<MainActivity> launcher : launchers) launcher.pause().stop().destroy();
        ytGameService.unbind().destroy();
        yidunClientService.destroy();
        // The hub's session and the st-cookie that logIn stores are cleared, so the next test
        // starts with no user.
        mainHub.clearRemoteAccountSession();
        GameSDKHelper.getSpUtil().put("st-cookie", "");
        // Lets main-looper work queued by the teardown run before the processes end.
        idle();
        Host.endProcess();
        host.end();
    }

    @Test
    public void gameBindsMainWhichBindsBack_unbindsOnDestroy_sessionSentAfterReconnect() {
        // A connection declared inside AidlServiceManager is the game's link to the main service;
        // one declared in YtGameService is the main side's bind back.
        ServiceConnection toMain = bound(AidlServiceManager.class);
        assertNotNull(bound(YtGameService.class));
        ComponentName main = new ComponentName(app, YtGameService.class);

        // The main process goes away: changes wait, the latest is sent when it is back.
        toMain.onServiceDisconnected(main);
        // Both changes arrive while disconnected and neither reaches the hub; the assertions show
        // only that the hub ends with the later one, gone2, after reconnecting.
        PlatformSDK.dataProvider.onAccountSessionChanged(session(user("gone1")));
        PlatformSDK.dataProvider.onAccountSessionChanged(session(user("gone2")));
        // name() tolerates a null user, since the hub may have none at this point.
        assertNotEquals("gone2", name(mainHub.getCurrentUser()));
        toMain.onServiceConnected(main, host.binder(YtGameService.class));
        assertEquals("gone2", mainHub.getCurrentUser().getUserName());

        dart("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", true));
        // Cleared after the config call so the exitGame check sees only what the destroy sent.
        cloud.getSent().clear();
        game.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(toMain));
        // sent returns the text after the method head, so exitGame called with a null argument
        // reads as the string "null".
        assertEquals("null", sent("exitGame"));
        // The system unbinds the main service when its last client left: it lets the game go.
        host.enter(MAIN);
        // Now in the main process: unbinding YtGameService must drop its connection to the game,
        // after which notifyLogout reaches no OnLogout in Unity.
        ServiceConnection toGame = bound(YtGameService.class);
        ytGameService.unbind();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(toGame));
        YtGameService.notifyLogout();
        assertEquals(0, unity("OnLogout"));
    }

    @Test
    public void gameCallsBecomeMainProcessEventsWithTheirValues() {
        ISDKDataProvider provider = PlatformSDK.dataProvider;
        provider.umengLogin("{\"uid\":7}");
        provider.logout();
        provider.umengCreateRole("role-1");
        provider.setYidunRoleInfo("r1", "hero", "9", "s1", "server");
        provider.umengStartPay("cpB1002", "gold_pack_5", "12.50", "CNY");
        provider.umengClientFinishPay(21);
        provider.umengServerFinishPay("o1", "g1", "6", "gem", 1);
        provider.setHTPImpIoctl(3, 4);
        // Arguments keep their values but not always their order: umengStartPay("cpB1002",
        // "gold_pack_5", "12.50", "CNY") is recorded as PAY[12.50, gold_pack_5, cpB1002, CNY], and
        // umengServerFinishPay's last argument, 1, comes first.
        assertEquals(Arrays.asList("LOGIN[{\"uid\":7}]", "LOGOUT[]", "CREATE_ROLE[role-1]",
                "SET_ROLE_INFO[r1, hero, 9, s1, server]", "PAY[12.50, gold_pack_5, cpB1002, CNY]", "PAY_FINISH[21]",
                "PAY_FINISH_BY_SERVER[1, gem, o1, g1, 6]", "TOUCH_EVENT[3, 4]"), mainEvents);
        // The main process's YiDun answers the login and the touch; they reach the engine once.
        assertEquals(1, unity("onHTPToken"));
        assertEquals(1, unity("onHTPHeartBeat"));

        // Flips the local log flag and then restores it, so later tests see the original setting
        // whatever it was.
        boolean logOn = LogUtil.isEnabled();
        provider.setLocalLogEnabled(!logOn);
        assertEquals(!logOn, LogUtil.isEnabled());
        provider.setLocalLogEnabled(logOn);

        // The session is applied in the main process and read back in the game, so getAccountInfo
        // has to fetch it across and must equal what the main hub's data bridge reports.
        host.enter(MAIN);
        mainHub.applyRemoteAccountSession(session(user("info")));
        host.enter(GAME);
        assertTrue(provider.getAccountInfo().contains("\"user_name\":\"info\""));
        assertEquals(mainHub.getDataBridge().getAccountInfo(), provider.getAccountInfo());
    }

    @Test
    public void loginInTheGameReachesTheMainHub_logoutClearsIt() {
        dart("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", true));
        logIn(user("player"));
        assertEquals(1, unity("OnLogin"));
        assertEquals("player", mainHub.getCurrentUser().getUserName());
        // user("player") carries the cookie ck-player, which logIn also stores before
        // broadcasting.
        assertEquals("ck-player", mainHub.getCurrentUser().getStCookie());

        // The logout goes through the account SDK itself; after idle the hub has no user and Unity
        // saw exactly one OnLogout.
        GameSDKHelper.getInstance().doLogout();
        idle();
        assertEquals(1, unity("OnLogout"));
        assertNull(mainHub.getCurrentUser());
    }

    @Test
    public void mainProcessPushesReachTheGameThroughEventBus() {
        SDKHub gameHub = host.hub(GAME);
        GameData data = PlatformSDK.gameEngineBehavior.getGameData();
        // useOfficialSDK is sent as false, yet the assertion expects the game hub to report both
        // flags true.
        dart("updateSDKConfig", Map.of("useOfficialSDK", false, "useCloudSDK", true));
        assertTrue(gameHub.getUseCloudSDK() && gameHub.getUseOfficialSDK());
        assertEquals("null", sent("enterGame"));

        dart("pushCloudConfig", "{\"c\":1}");
        // One pushCloudConfig call shows up as two setConfigData lines in the cloud log.
        assertEquals(2, cloud.getSent().stream().filter(l -> l.endsWith("setConfigData {\"c\":1}")).count());
        // Calls from the cloud side land in the game's GameData: the API address and device id 7
        // are read back from the object fetched at the start.
        fromCloud("setCloudApi", "http://127.0.0.1:1/api");
        assertEquals("http://127.0.0.1:1/api", data.getCloudApi());
        fromCloud("startCloudGame", 7);
        assertEquals(7, data.getCloudDeviceId());
        assertEquals(1, unity("onClickCloudGameFloatingIcon"));

        // The launcher comes to the front again and the player logs in there.
        host.enter(MAIN);
        // The launcher resumes and the cloud log is cleared, so only lines from this login are
        // counted.
        launchers.get(0).resume();
        cloud.getSent().clear();
        logIn(user("launcher"));
        assertEquals("ck-launcher", data.getCookieStr());
        // The token line carries cookie, user name and nick name, which for user("launcher") gives
        // [ck-launcher, launcher, nick-launcher], again sent twice.
        assertEquals(2, cloud.getSent().stream().filter(l -> l.endsWith("setLoginToken [ck-launcher, launcher, nick-launcher]")).count());
        // SDKHub handles one logout a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // logout carries no argument; exactly one OnLogout reaches Unity.
        fromCloud("logout", null);
        assertEquals(1, unity("OnLogout"));
    }

    /**
     * Matches by the class that declares the connection, so only inner or anonymous connection
     * classes can match, since a top-level class has no enclosing class; returns the first match,
     * or null.
     */
    private ServiceConnection bound(Class<?> owner) {
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (c.getClass().getEnclosingClass() == owner) return c;
        }
        return null;
    }

    /**
     * Every field derives from the name (nick-, tok- and ck- prefixes, and the name's hashCode as
     * id), so assertions can predict them.
     */
    private static UserResponse user(String name) {
        UserResponse u = new UserResponse();
        u.setUserName(name);
        u.setNickName("nick-" + name);
        u.setLoginToken("tok-" + name);
        u.setStCookie("ck-" + name);
        u.setUserId(name.hashCode());
        return u;
    }

    /**
     * Always encoded by the main hub, whichever process the caller is in.
     */
    private String session(UserResponse u) {
        return mainHub.encodeAccountSession(u);
    }

    private static String name(UserResponse u) {
        return u == null ? null : u.getUserName();
    }

    /** The account SDK's login as it reports it: its stored cookie, then the login broadcast. */
    private void logIn(UserResponse u) {
        GameSDKHelper.getSpUtil().put("st-cookie", u.getStCookie());
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("ST_ACTION_LOGIN_SUCCESS").putExtra("ST_INTENT_LOGIN_USER", u));
        // Lets the broadcast's receivers run before the caller checks the results.
        idle();
    }

    /** The app's Dart side calls the launcher's SDK channel. */
    private void dart(String method, Object arguments) {
        // Runs as the main process for the call and switches back to the previous process after
        // idle; the null result callback means any reply is ignored.
        int was = host.enter(MAIN);
        new MethodChannel(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID).getDartExecutor()
                .getDartMessenger(), "com.zalvidor.bellebex/sdk.config").invokeMethod(method, arguments, null);
        idle();
        host.enter(was);
    }

    /** The cloud SDK's Dart side calls the main process. */
    private void fromCloud(String method, Object argument) {
        int was = host.enter(MAIN);
        // The channel name is the prefix plus the method name, and the same name is the method
        // invoked on it.
        new MethodChannel(cloud.getDartMessenger(), "com.auto.cloud.NativeSdkApi." + method)
                .invokeMethod(method, argument, null);
        idle();
        host.enter(was);
    }

    private String sent(String method) {
        // Matches lines such as "com.auto.cloud.FlutterSdkApi.exitGame: exitGame null" and returns
        // what follows the head; when several match the last one wins, and null means none was
        // sent.
        String head = "com.auto.cloud.FlutterSdkApi." + method + ": " + method + " ";
        String found = null;
        for (String line : cloud.getSent()) if (line.startsWith(head)) found = line.substring(head.length());
        return found;
    }

    private long unity(String method) {
        List<String> sent = UnityPlayer.getSentMessages();
        // Counts messages since setUp that start with PlatformSDK.<method>(, for example
        // "PlatformSDK.OnLogin(".
        return sent.subList(unitySeen, sent.size()).stream().filter(m -> m.startsWith("PlatformSDK." + method + "(")).count();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 10 ms of simulated time; longer delays need
        // idleFor called directly, as the logout spacing in the last test does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
