/*
 * Runs the whole app once under Robolectric on a 640x360dp landscape screen with native graphics,
 * acting in turn as Dart, Unity, the host and the player, and prints each step with a [start]
 * prefix. Each step ends by idling the main looper, so posted work has run before views are read.
 * show prints a screen's visible texts and saves a PNG under target/start. The order matters: the
 * launcher and its Flutter engine come first, the login comes before the cloud panel starts the
 * game, and the services are bound and the game process entered before the game activity is built.
 */
package com.zalvidor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.zalvidor.service.IYidunClientAidlInterface;
import com.zalvidor.service.IYtGameAidlInterface;
import com.zalvidor.service.TwoProcesses;
import com.zalvidor.service.YidunClientService;
import com.zalvidor.service.YtGameService;
import com.zalvidor.game.dms.activity.DMSGameActivity;
import com.zalvidor.main.acivity.MainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

/**
 * The README's start command: runs the app under Robolectric (not a test; surefire's default
 * includes leave it out). Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Runs the tasks already queued on the main looper, which Robolectric holds until asked.
     * Dialogs, service connections and callbacks posted by a step have then happened before the
     * next step reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /** The account stand-in ([account], stubs/) when it is on the class path, else null. */
    private static Object startAccountServer() {
        // Loaded by name, so the run works whether or not the class is on the class path; its
        // (int, long) constructor gets 0 and 3000L. Any reflective failure, not only a missing
        // class, leads to the null return.
        try {
            return Class.forName("com.game.sdk.server.AccountServer").getConstructor(int.class, long.class).newInstance(0, 3000L);
        } catch (ReflectiveOperationException e) {
            // With no server, baseUrl below falls back to this address, and the account and login
            // steps further on are skipped.
            say("account stand-in not in the tree (com.game.sdk.server.AccountServer): requests go to 127.0.0.1:9");
            return null;
        }
    }

    /**
     * Appends a view tree's texts depth first. An invisible view is skipped with its whole
     * subtree, and a TextView with empty text gives its hint. Newlines become spaces so a screen
     * prints on one line: an empty field with hint Password adds " | Password".
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0) out.append(" | ").append(s.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Depth-first search for the first visible view with the id. Only the matching view's own
     * visibility is checked, so a visible child of a hidden parent can still be found. Returns
     * null when nothing matches, which the waitFor conditions test for.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The field is looked up in the activity's whole window, then the looper is idled so
     * listeners' posted work has run.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) find(activity.getWindow().getDecorView(), id)).setText(text);
        idle();
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(decor, out);
        say(name + " shows:" + out);
        // The decor's laid-out size sets the picture size; setup() on the activity has laid it out
        // before any show call.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so under Maven it lands in the module's
        // target/start, one file per screen name, replaced on a later run.
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        say("screenshot " + png.getAbsolutePath());
    }

    /** A finger's tap at the view's centre, sent through the activity's window, at a person's pace. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (100, 40) sized 200x60 px is tapped at (200.0,
        // 70.0).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, and the up event is timed 50 ms later, like a short
        // tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The real sleep between two idles lets work on other threads finish and post back to the
        // main looper, so the second idle runs it.
        Thread.sleep(800);
        idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls the condition every 20 ms of real time for at most 15 s, idling each round. A
        // timeout is not an error: the method returns after a final idle and the run goes on, so
        // the next show records whatever screen is there.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** A player logs in with name and password through the login view the activity shows. */
    private static void logIn(Activity activity, String name, String password) throws InterruptedException {
        say("player logs in as " + name + "/" + password);
        // Both fields are found in the activity's window, so the login view must be visible when
        // this is called.
        type(activity, com.game.sdk.lib.R.id.et_sdk_login_user_name, name);
        type(activity, com.game.sdk.lib.R.id.et_sdk_login_password, password);
        // The checkbox is tapped only while the static flag is false, so a second login does not
        // untick it.
        if (!com.game.sdk.lib.GameSDKHelper.privacyCheckState) tap(activity, com.game.sdk.lib.R.id.cb_sdk_confirm);
        tap(activity, com.game.sdk.lib.R.id.btn_sdk_login_submit);
    }

    @Test
    public void start() throws Exception {
        // Created before the launcher, so the main process starts with its own EventBus, exit is
        // refused, and service connections wait for the looper.
        TwoProcesses host = new TwoProcesses(RuntimeEnvironment.getApplication());
        Object server = startAccountServer();
        // The server reports its own address; it goes into the base data below.
        String baseUrl = server == null ? "http://127.0.0.1:9/" : (String) server.getClass().getMethod("baseUrl").invoke(server);
        say("application " + BaseApplication.class.getName() + " in process " + ((BaseApplication) RuntimeEnvironment.getApplication()).getCurrentProcessName()
                + ", OAID " + com.mobile.game.sdklib.oaid.OaidHelper.getOAID());
        // The channel below reads the Flutter engine cached under FlutterUtil.ENGINE_ID after this
        // setup.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dart's part: the app's Flutter UI calls the SDK channel.
        MethodChannel dart = new MethodChannel(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID)
                .getDartExecutor().getDartMessenger(), "com.zalvidor.bellebex/sdk.config");
        // Only prints each reply; nothing here checks the answers.
        MethodChannel.Result answer = new MethodChannel.Result() {
            @Override public void success(Object result) { say("  answer " + result); }
            @Override public void error(String code, String message, Object details) { say("  error " + code + " " + message); }
            @Override public void notImplemented() { say("  notImplemented"); }
        };
        say("dart: updateSDKConfig");
        dart.invokeMethod("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", true), answer);
        say("dart: openAccountLogin");
        // The SDK's base data as JSON. thirdDomainList carries baseUrl, so account requests go to
        // the server started above or to the port-9 fallback. The same string is handed to
        // showCloudLogin later from the game's side.
        String baseData = "{\"thirdDomainList\":[\"" + baseUrl + "\"],\"agentId\":1001,\"groupId\":3,"
                + "\"groupDir\":\"group\",\"tid\":7,\"packageName\":\"com.zalvidor.main\"}";
        dart.invokeMethod("openAccountLogin", baseData, answer);
        // Idles so the dialog opened by openAccountLogin is in the window before the first
        // screenshot.
        idle();
        show("launcher", launcher);
        // The account screens a player opens from the login dialog, each by a tap, then back.
        tap(launcher, com.game.sdk.lib.R.id.tv_sdk_login_by_mobile);
        show("login-phone", launcher);
        tap(launcher, com.game.sdk.lib.R.id.tv_sdk_login_by_mobile);
        tap(launcher, com.game.sdk.lib.R.id.tv_sdk_login_register);
        show("register", launcher);
        tap(launcher, com.game.sdk.lib.R.id.iv_sdk_back);
        tap(launcher, com.game.sdk.lib.R.id.tv_sdk_login_forget_password);
        show("forgot-password", launcher);
        tap(launcher, com.game.sdk.lib.R.id.iv_sdk_back);
        if (server != null) {
            // The player: an account on the stand-in with a bound phone, then a password login in the launcher's dialog.
            com.game.sdk.lib.network.API api = com.game.sdk.lib.network.HttpManager.getInstance();
            // blockingFirst waits for each request. The account therefore exists before the code
            // is sent, and the code has been sent before bindTel reads it back from the server
            // through codeSentTo.
            api.register(Map.of("regtype", 1, "username", "player", "password", "secret1", "password2", "secret1")).blockingFirst();
            api.sendCode(Map.of("appType", 1, "cellphone", "13800000001", "userName", "player")).blockingFirst();
            api.bindTel(Map.of("type", 1, "tel", "13800000001", "verifyCode",
                    server.getClass().getMethod("codeSentTo", String.class).invoke(server, "13800000001"))).blockingFirst();
            api.approveTrueName(Map.of("idCard", "11010519491231002X", "trueName", "张三")).blockingFirst();
            com.game.sdk.lib.GameSDKHelper.getSpUtil().put("st-cookie", "");
            logIn(launcher, "player", "secret1");
            // Waits up to 15 s for the main process's hub to report the login; hub(MAIN) returns
            // to the current process afterwards.
            waitFor(() -> host.hub(TwoProcesses.MAIN).getDataBridge().isLoggedIn());
            show("launcher-after-login", launcher);
            say("main process account info: " + host.hub(TwoProcesses.MAIN).getDataBridge().getAccountInfo());
        }

        // Dart's cloud panel leaves the cloud for the game; the main process starts the game activity.
        say("dart (cloud panel): exitCloudAndStartGame(8)");
        // The cloud engine's own Dart messenger carries this call, not the launcher's Flutter
        // engine; the argument goes as a long, 8L.
        new MethodChannel(com.auto.cloud.engine.EngineManager.INSTANCE.getEngine().getDartExecutor().getDartMessenger(),
                "com.auto.cloud.NativeSdkApi.exitCloudAndStartGame").invokeMethod("exitCloudAndStartGame", 8L, answer);
        idle();
        // The intent the main process started is taken from the application's shadow. It is reused
        // below to build the game activity with the same extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("started " + intent.getComponent().getClassName() + " with " + intent.getExtras());

        // The host's part: binding the game's YidunClientService and the main process's YtGameService, entering ":game".
        host.bind(TwoProcesses.GAME, YidunClientService.class, IYidunClientAidlInterface.class.getName());
        host.bind(TwoProcesses.MAIN, YtGameService.class, IYtGameAidlInterface.class.getName());
        // The first entry into GAME swaps in fresh statics and runs the Application's onCreate
        // there, before the game activity exists.
        host.enter(TwoProcesses.GAME);
        say("game process starts");
        Activity game = Robolectric.buildActivity(DMSGameActivity.class, intent).setup().get();
        idle();
        // Reads the game data the platform SDK holds after the game activity's setup; the cast
        // expects the DMS game's data type.
        com.zalvidor.bellebex.gamedata.DmsGameData data = (com.zalvidor.bellebex.gamedata.DmsGameData) com.zalvidor.bellebex.PlatformSDK.gameEngineBehavior.getGameData();
        say("game data: agentId=" + data.getAgentId() + " showVerName=" + data.getShowVerName() + " gameGroupDir=" + data.getGameGroupDir()
                + " tid=" + data.getTid() + " packageIndex=" + data.getPackageIndex() + " cookie=" + data.getCookieStr()
                + " supportCloudGame=" + data.isSupportCloudGame());
        show("game", game);
        // Unity's part: the game hands its base data to the SDK and asks for the login.
        say("unity: SDKHub.showCloudLogin(base data)");
        com.mobile.game.cloud.sdk.SDKHub.getInstance().showCloudLogin(baseData);
        // The SDK logs the player in with the session the launcher's login saved, or shows its login view.
        waitFor(() -> !UnityPlayer.getSentMessages().isEmpty() || find(game.getWindow().getDecorView(), com.game.sdk.lib.R.id.btn_sdk_login_submit) != null);
        // The player logs in again only when there is a server and the game shows its own login
        // view.
        if (server != null && find(game.getWindow().getDecorView(), com.game.sdk.lib.R.id.btn_sdk_login_submit) != null) {
            show("game-login", game);
            logIn(game, "player", "secret1");
        }
        // Without a server no message may arrive; the wait then ends after 15 s and the run goes
        // on.
        waitFor(() -> !UnityPlayer.getSentMessages().isEmpty());
        show("game-after-login", game);
        // The player opens the SDK ball's account item: the user centre and its password page, closed again.
        tap(game, com.game.sdk.lib.R.id.iv_st_sdk_floating);
        tap(game, com.game.sdk.lib.R.id.iv_st_sdk_floating_account);
        show("user-centre", game);
        tap(game, com.game.sdk.lib.R.id.btn_sdk_user_profile_center_modify_password);
        // The password page can appear after the tap's own idles, so its back button is waited
        // for.
        waitFor(() -> find(game.getWindow().getDecorView(), com.game.sdk.lib.R.id.iv_sdk_back) != null);
        show("modify-password", game);
        tap(game, com.game.sdk.lib.R.id.iv_sdk_back);
        // Back leaves the password page, then close shuts the user centre.
        tap(game, com.game.sdk.lib.R.id.iv_sdk_close);
        // Unity's part: the cloud game's start view over the game, then closed.
        say("unity: showStartCloudGameView(离线挂机)");
        com.zalvidor.bellebex.PlatformSDK.projectBehavior.showStartCloudGameView(game, true, "离线挂机");
        idle();
        show("cloud-game-start", game);
        // The tip dialog is dismissed so the pay step runs without it over the game.
        com.zalvidor.bellebex.cloudgame.CloudGameManager.getInstance().dismissTipDialog();
        // Unity's part: a purchase through the game's pay SDK, on the iPayNow route whose stand-in leaves it unpaid.
        say("unity: umengStartPay(cpB1002, gold_pack_5, 12.50, CNY), then SDKMain.pay on the iPayNow route");
        com.zalvidor.bellebex.PlatformSDK.dataProvider.umengStartPay("cpB1002", "gold_pack_5", "12.50", "CNY");
        com.dordavia.sdk.PayParam pay = new com.dordavia.sdk.PayParam();
        // String concatenation turns the route's numeric value into productId's text.
        pay.productId = "" + com.dordavia.sdk.st.PayPlatformType.WECHAT_NOW_PAY_WAP.value();
        pay.productName = "appid%3Dwxo";
        com.dordavia.sdk.st.SDKMain.getInstance().pay(game, pay);
        idle();
        // Prints every message sent to Unity during the run, not only the payment's.
        say("sent to Unity: " + UnityPlayer.getSentMessages());
        say("main process account info: " + host.hub(TwoProcesses.MAIN).getDataBridge().getAccountInfo());
        // Stopped last, through reflection, as it was created.
        if (server != null) server.getClass().getMethod("stop").invoke(server);
    }
}
