/*
 * Tests SDKHub, which joins GameSDKHelper's account sessions to CloudSDKManager and a Flutter
 * engine. setUp resets the singletons by reflection, joins the hub in the host's order and clears
 * the Dart executor's record of sent messages. tearDown hides the cloud view, clears the remote
 * session and idles the main looper so that delayed work does not leak into the next test. Tests
 * call the hub directly, feed account logins in as broadcasts through logIn, play Dart calls
 * through fromDart, and read what reached Flutter through sent.
 */
package com.mobile.game.cloud.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auto.cloud.CloudSDKManager;
import com.auto.cloud.engine.EngineManager;
import com.auto.cloud.panel.CloudSdkRootView;
import com.auto.cloud.panel.compose.OverlayState;
import com.auto.cloud.panel.compose.OverlayStateHolder;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.R;
import com.game.sdk.lib.bean.UserResponse;
import com.game.sdk.lib.util.SDKGlobalDataDialogHelper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SDKHub joined as the host joins it: init(application), init(activity) and onResume, then the host's calls. */
@RunWith(RobolectricTestRunner.class)
public class SDKHubTest {
    /**
     * Host config used as both cloud config and base data. Later tests read agentId 5, groupDir g9
     * and tid 3 back out of it.
     */
    private static final String BASE = "{\"agentId\":5,\"groupId\":9,\"groupDir\":\"g9\",\"tid\":3,\"packageName\":\"com.x\"}";
    private final GameSDKHelper account = GameSDKHelper.getInstance();
    /**
     * Listener and callback records in arrival order, so assertions can check order across both
     * sources.
     */
    private final List<String> seen = new ArrayList<>();
    private SDKHub hub;
    private Activity act;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        // SDKHub, GameSDKHelper and CloudSDKManager live for the JVM: each test starts with a new hub
        // and without another test's account float view.
        field(SDKHub.class, "instance").set(null, null);
        field(GameSDKHelper.class, "floatingView").set(account, null);
        hub = SDKHub.getInstance();
        hub.init(RuntimeEnvironment.getApplication());
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        hub.init(act);
        hub.onResume();
        dart = EngineManager.INSTANCE.getEngine().getDartExecutor();
        // Messages sent while joining are dropped, so sent() finds only what each test triggers.
        dart.getSent().clear();
        // Listener entries are prefixed with login or logout, which tells them apart from callback
        // records in the same list.
        hub.setExtraListener(new SDKHub.SessionListener() {
            @Override public void onLoginSuccess(UserResponse user) { seen.add("login " + user.getUserName()); }
            @Override public void onLogout() { seen.add("logout"); }
        });
    }

    @After
    public void tearDown() {
        hub.onPause();
        SDKGlobalDataDialogHelper.getInstance().dismiss();
        account.clearRemoteSession();
        CloudSDKManager.INSTANCE.getController().setVisible(false);
        CloudSDKManager.INSTANCE.setNotchRects(Collections.emptyList());
        OverlayStateHolder.INSTANCE.setState(OverlayState.FLOAT);
        // Three seconds of looper time lets delayed tasks, such as the one-second logout window,
        // run out before the next test.
        idle(3000);
    }

    @Test
    public void switchesForceOfficialWithCloudAndHideTheViews() throws Exception {
        // Both switches start off. Turning cloud on forces official on, and official cannot be
        // turned off while cloud is on.
        assertFalse(hub.getUseOfficialSDK() || hub.getUseCloudSDK());
        hub.setUseCloudSDK(true);
        hub.setUseOfficialSDK(false);
        assertTrue(hub.getUseOfficialSDK() && hub.getUseCloudSDK());

        // SDKPlugin's "openCloudPanel": the ball shows and the panel goes to the path.
        hub.showCloudSDKPanel(act, "/wallet");
        assertTrue(CloudSDKManager.INSTANCE.getController().getVisible());
        assertEquals(OverlayState.PANEL, OverlayStateHolder.INSTANCE.getState());
        assertEquals("/wallet", sent("navigateTo"));

        // Turning cloud off hides the cloud view but leaves official on.
        hub.setUseCloudSDK(false);
        assertTrue(hub.getUseOfficialSDK());
        assertFalse(CloudSDKManager.INSTANCE.getController().getVisible());

        // A remote session makes the account float view visible. With cloud off, turning official
        // off hides it.
        account.applyRemoteSession(user("p1", "ck1", 1));
        assertEquals(View.VISIBLE, floatView().getVisibility());
        hub.setUseOfficialSDK(false);
        assertFalse(hub.getUseOfficialSDK());
        assertEquals(View.GONE, floatView().getVisibility());
    }

    @Test
    public void hostLoginShowsAccountViewAndAppliesCloudConfig() throws Exception {
        hub.showGameAccountSDKView(BASE);
        // With official off, the account view call does nothing.
        assertFalse(loginShown());

        hub.setUseOfficialSDK(true);
        hub.showGameAccountSDKView(BASE);
        assertTrue(loginShown());
        assertEquals(5, account.getBaseData().getAgentId());
        // With cloud off, the config only reaches the account SDK's base data; it is not stored or
        // sent to Flutter.
        assertEquals("", hub.getCloudConfigData());
        assertNull(sent("setConfigData"));

        hub.setUseCloudSDK(true);
        hub.showGameAccountSDKView(BASE);
        assertEquals(BASE, hub.getCloudConfigData());
        assertEquals(BASE, sent("setConfigData"));
        // The controller holds the very list that GameSDKHelper returns for notch rects, not a
        // copy.
        assertSame(account.getNotchRectList(), field(CloudSDKManager.INSTANCE.getController().getClass(), "notchRects")
                .get(CloudSDKManager.INSTANCE.getController()));

        // showCloudLogin checks no switch.
        hub.updateSDKConfig(false, false);
        String other = "{\"agentId\":7}";
        hub.showCloudLogin(other);
        assertEquals(other, hub.getCloudConfigData());
        assertEquals(other, sent("setConfigData"));
        assertEquals(7, account.getBaseData().getAgentId());

        // A cached login goes to the cloud SDK again when the login view is shown.
        hub.setUseCloudSDK(true);
        // The cookie is null, so logIn stores an empty st-cookie, which shows up as the empty
        // first item below.
        logIn(user("p2", null, 2));
        dart.getSent().clear();
        hub.showLoginView();
        assertTrue(loginShown());
        // setLoginToken carries the cookie, user name and nickname, in that order.
        assertEquals("[, p2, nick-p2]", sent("setLoginToken"));
    }

    @Test
    public void sessionEventsReachListenerAndCloud_logoutHandledOncePerSecond() {
        hub.setCloudSDKCallback(new SDKHub.CloudSDKCallback() {
            @Override public void updateStCookie(String stCookie) { seen.add("cookie " + stCookie); }
        });
        // With cloud off, the login broadcast reaches neither the listener nor the cookie
        // callback, and no user is cached.
        logIn(user("p0", "ck0", 9));
        assertTrue(seen.isEmpty());
        assertNull(hub.getCurrentUser());

        hub.setUseCloudSDK(true);
        logIn(user("p1", "ck1", 1));
        // With cloud on, the listener hears the login first, then the cookie callback.
        assertEquals(Arrays.asList("login p1", "cookie ck1"), seen);
        assertTrue(hub.isLoggedIn());
        assertEquals("ck1", hub.getCurrentUser().getStCookie());
        assertEquals("[ck1, p1, nick-p1]", sent("setLoginToken"));
        assertTrue(CloudSDKManager.INSTANCE.getController().getVisible());

        // Two logouts ten milliseconds apart yield a single logout record.
        account.doLogout();
        idle(10);
        account.doLogout();
        idle(10);
        assertEquals(Arrays.asList("login p1", "cookie ck1", "logout"), seen);
        assertFalse(hub.isLoggedIn());
        // sent returns the text after the method name. logout carries no argument, which is
        // printed as null.
        assertEquals("null", sent("logout"));
        assertFalse(CloudSDKManager.INSTANCE.getController().getVisible());

        // After a rebind the next login attaches the cloud panel to the new Activity.
        Activity turned = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        hub.rebind(turned);
        logIn(user("p2", "ck2", 2));
        ViewGroup decor = (ViewGroup) turned.getWindow().getDecorView();
        // The panel root view is the topmost child of the new Activity's decor view.
        assertEquals(CloudSdkRootView.class, decor.getChildAt(decor.getChildCount() - 1).getClass());

        // The host's own loginSuccess with nobody cached sends empty names.
        hub.getDataBridge().onUserLogout();
        // With the cached user cleared, all three setLoginToken fields are sent empty.
        hub.loginSuccess(turned);
        assertEquals("[, , ]", sent("setLoginToken"));
    }

    @Test
    public void cloudNotificationsAndCallbacksPassThrough() {
        // Game notifications are dropped while cloud is off, but updateConfig sends the config
        // regardless.
        hub.enterGame();
        assertNull(sent("enterGame"));
        hub.updateConfig("{\"c\":1}");
        assertEquals("{\"c\":1}", sent("setConfigData"));

        // After updateSDKConfig(false, true), each notification is sent with a null argument.
        hub.updateSDKConfig(false, true);
        hub.enterGame();
        hub.enterGameScene();
        hub.exitGameScene();
        hub.exitGame();
        for (String m : new String[]{"enterGame", "enterGameScene", "exitGameScene", "exitGame"}) {
            assertEquals(m, "null", sent(m));
        }
        hub.applyCloudConfig(BASE);
        assertEquals(BASE, sent("setConfigData"));

        CloudData data = hub.getDataBridge().getCloudData();
        // Before any callback is set, setCloudApi is still stored in the cloud data, but
        // startCloudGame leaves the device id at 0.
        fromDart("setCloudApi", "http://127.0.0.1:1/api");
        fromDart("startCloudGame", 7);
        assertEquals("http://127.0.0.1:1/api", data.getCloudApi());
        assertEquals(0, data.getCloudDeviceId());

        hub.setCloudSDKCallback(new SDKHub.CloudSDKCallback() {
            @Override public void startCloudGame(Long id) { seen.add("start " + id); }
            @Override public void exitCloudAndStartGame(Long id) { seen.add("exit " + id); }
            @Override public void setCloudApi(String api) { seen.add("api " + api); }
        });
        // With a callback set, each Dart call reaches it and startCloudGame stores its id. The int
        // 7 and the long 8 both arrive as Long.
        fromDart("startCloudGame", 7);
        fromDart("exitCloudAndStartGame", 8L);
        fromDart("setCloudApi", "http://127.0.0.1:2/api");
        assertEquals(7, data.getCloudDeviceId());
        assertEquals("http://127.0.0.1:2/api", data.getCloudApi());

        logIn(user("p1", "ck1", 1));
        // The cloud's logout logs the account SDK out too; its onLogout within the second is dropped.
        fromDart("logout", null);
        idle(10);
        assertEquals(Arrays.asList("start 7", "exit 8", "api http://127.0.0.1:2/api", "login p1", "logout"), seen);
        // Both the hub and the account SDK end up logged out.
        assertFalse(hub.isLoggedIn());
        assertFalse(account.hasActiveSession());
    }

    @Test
    public void remoteAccountSessionAppliesOnceAndRestoresFloatView() throws Exception {
        hub.updateSDKConfig(true, true);
        List<String> cookies = new ArrayList<>();
        hub.setCloudSDKCallback(new SDKHub.CloudSDKCallback() {
            @Override public void updateStCookie(String stCookie) { cookies.add(stCookie); }
        });
        // encodeAccountSession turns a user into JSON that applyRemoteAccountSession takes back.
        // Here it carries user id 42 and token tok-p5.
        String json = hub.encodeAccountSession(user("p5", "ck5", 42));
        hub.applyRemoteAccountSession(json);
        assertTrue(account.hasActiveSession());
        assertEquals(42, hub.getCurrentUser().getUserId());
        assertEquals("tok-p5", hub.getCurrentUser().getLoginToken());
        assertEquals("[ck5, p5, nick-p5]", sent("setLoginToken"));
        assertEquals(View.VISIBLE, floatView().getVisibility());

        dart.getSent().clear();
        // A second session for the same user id with a new token is ignored: nothing is sent and
        // the first token is kept.
        hub.applyRemoteAccountSession(json.replace("tok-p5", "tok-new"));
        assertNull(sent("setLoginToken"));
        assertEquals("tok-p5", hub.getCurrentUser().getLoginToken());
        // Malformed JSON and a blank stCookie both throw IllegalArgumentException and leave the
        // applied user in place.
        for (String bad : new String[]{"{", "{\"userId\":1,\"stCookie\":\" \"}"}) {
            try {
                hub.applyRemoteAccountSession(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                assertEquals(42, hub.getCurrentUser().getUserId());
            }
        }
        try {
            // An empty cookie is refused at encoding time as well.
            hub.encodeAccountSession(user("p6", "", 6));
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // Clearing ends both sessions, tells Flutter to log out and hides the float view.
        hub.clearRemoteAccountSession();
        assertFalse(account.hasActiveSession());
        assertFalse(hub.isLoggedIn());
        assertEquals("null", sent("logout"));
        assertEquals(View.GONE, floatView().getVisibility());

        // The game process's login: cloud told, account SDK marked logged in, its float view back.
        hub.onGameProcessLoginSuccess("ck7", "p7", null);
        // The null third argument goes out as an empty field. The cookie callback gets ck7 after
        // ck5, and clearing added no entry of its own.
        assertEquals("[ck7, p7, ]", sent("setLoginToken"));
        assertEquals(Arrays.asList("ck5", "ck7"), cookies);
        assertTrue(account.hasActiveSession());
        assertEquals(View.VISIBLE, floatView().getVisibility());
    }

    @Test
    public void jumpToGameJsonFromCachedUserAndCloudData() throws Exception {
        SDKDataBridge bridge = hub.getDataBridge();
        // Before any session or config, accountInfo is empty. The jump JSON then has productCode
        // and the package fields but no gameGroupDir.
        assertEquals("", bridge.getAccountInfo());
        JSONObject partial = new JSONObject(bridge.buildJumpToGameJson("wx", "108", "1.0", 2, "pk", "pc"));
        assertEquals("pc", partial.getString("productCode"));
        assertFalse(partial.has("gameGroupDir"));
        assertTrue(partial.has("packageIndex") && partial.has("serverSupportCloudGame"));

        hub.updateSDKConfig(false, true);
        hub.applyCloudConfig(BASE);
        // An empty callback is set so that startCloudGame's id is stored; the previous test shows
        // a callback is needed for that.
        hub.setCloudSDKCallback(new SDKHub.CloudSDKCallback() {});
        fromDart("setCloudApi", "http://127.0.0.1:1/api");
        fromDart("startCloudGame", 77);
        UserResponse u = user("p8", "ck8", 8);
        u.setPlatform("android");
        hub.applyRemoteAccountSession(hub.encodeAccountSession(u));

        JSONObject j = new JSONObject(bridge.buildJumpToGameJson("wx", "108", "1.0", 2, "pk", "pc"));
        assertEquals(77, j.getInt("cloudDeviceId"));
        assertEquals("http://127.0.0.1:1/api", j.getString("cloudApi"));
        assertEquals("g9", j.getString("gameGroupDir"));
        assertEquals(3, j.getInt("tid"));
        assertEquals("ck8", j.getString("cookie"));
        // packageIndex comes out as 9, equal to BASE's groupId, and serverSupportCloudGame is
        // false.
        assertEquals(9, j.getInt("packageIndex"));
        assertFalse(j.getBoolean("serverSupportCloudGame"));
        // accountInfo is a JSON string nested inside the JSON. It holds the applied user's
        // user_name, token and platform.
        JSONObject info = new JSONObject(j.getString("accountInfo"));
        assertEquals("p8", info.getString("user_name"));
        assertEquals("tok-p8", info.getString("token"));
        assertEquals("android", info.getString("platform"));
    }

    /**
     * Builds a user whose nickname and token are nick- and tok- followed by the name. Assertions
     * on sent messages rely on those prefixes.
     */
    private static UserResponse user(String name, String cookie, int id) {
        UserResponse u = new UserResponse();
        u.setUserName(name);
        u.setNickName("nick-" + name);
        u.setLoginToken("tok-" + name);
        u.setStCookie(cookie);
        u.setUserId(id);
        return u;
    }

    /** The account SDK's login as it reports it: its stored cookie, then the login broadcast. */
    private void logIn(UserResponse u) {
        // A null cookie is stored as an empty string, so the preference always receives a string.
        GameSDKHelper.getSpUtil().put("st-cookie", u.getStCookie() == null ? "" : u.getStCookie());
        LocalBroadcastManager.getInstance(act).sendBroadcast(
                new Intent("ST_ACTION_LOGIN_SUCCESS").putExtra("ST_INTENT_LOGIN_USER", u));
        // Ten milliseconds of looper time lets the broadcast receiver run before the caller
        // asserts.
        idle(10);
    }

    private boolean loginShown() {
        View v = act.findViewById(R.id.et_sdk_login_user_name);
        // Null when the login layout was never inflated into this Activity.
        return v != null && v.isShown();
    }

    private View floatView() throws Exception {
        return (View) field(GameSDKHelper.class, "floatingView").get(account);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void fromDart(String method, Object arg) {
        // Plays a call from Dart on the channel for that method, NativeSdkApi plus the method
        // name, without awaiting a reply.
        new MethodChannel(dart.getDartMessenger(), "com.auto.cloud.NativeSdkApi." + method)
                .invokeMethod(method, arg, null);
        idle(10);
    }

    private String sent(String method) {
        // Matches the lines recorded on the method's FlutterSdkApi channel and returns the
        // argument text of the last match, or null when there is none. Because the last match
        // wins, repeated sends report the newest.
        String head = "com.auto.cloud.FlutterSdkApi." + method + ": " + method + " ";
        String found = null;
        for (String line : dart.getSent()) if (line.startsWith(head)) found = line.substring(head.length());
        return found;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
