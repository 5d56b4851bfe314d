package com.zalvidor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
@Config(application = Host.DeviceApp.class, qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /** The account stand-in ([account], stubs/) when it is on the class path, else null. */
    private static Object startAccountServer() {
        try {
            return Class.forName("com.game.sdk.server.AccountServer").getConstructor(int.class, long.class).newInstance(0, 3000L);
        } catch (ReflectiveOperationException e) {
            say("account stand-in not in the tree (com.game.sdk.server.AccountServer): requests go to 127.0.0.1:9");
            return null;
        }
    }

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

    private static void type(Activity activity, int id, String text) {
        ((TextView) find(activity.getWindow().getDecorView(), id)).setText(text);
        idle();
    }

    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(decor, out);
        say(name + " shows:" + out);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        say("screenshot " + png.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        TwoProcesses host = new TwoProcesses(RuntimeEnvironment.getApplication());
        Object server = startAccountServer();
        String baseUrl = server == null ? "http://127.0.0.1:9/" : (String) server.getClass().getMethod("baseUrl").invoke(server);
        say("application " + BaseApplication.class.getName() + " in process " + RuntimeEnvironment.getApplication().getApplicationInfo().processName
                + ", OAID " + com.mobile.game.sdklib.oaid.OaidHelper.getOAID());
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dart's part: the app's Flutter UI calls the SDK channel.
        MethodChannel dart = new MethodChannel(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID)
                .getDartExecutor().getDartMessenger(), "com.zalvidor.bellebex/sdk.config");
        MethodChannel.Result answer = new MethodChannel.Result() {
            @Override public void success(Object result) { say("  answer " + result); }
            @Override public void error(String code, String message, Object details) { say("  error " + code + " " + message); }
            @Override public void notImplemented() { say("  notImplemented"); }
        };
        say("dart: updateSDKConfig");
        dart.invokeMethod("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", true), answer);
        say("dart: openAccountLogin");
        dart.invokeMethod("openAccountLogin", "{\"thirdDomainList\":[\"" + baseUrl + "\"]}", answer);
        idle();
        show("launcher", launcher);

        // The host's part of binding: the game's YidunClientService and the main process's YtGameService.
        host.bind(TwoProcesses.GAME, YidunClientService.class, IYidunClientAidlInterface.class.getName());
        host.bind(TwoProcesses.MAIN, YtGameService.class, IYtGameAidlInterface.class.getName());
        host.enter(TwoProcesses.GAME);
        say("game process starts");
        Intent intent = new Intent(launcher, DMSGameActivity.class).putExtra("agentId", "1001")
                .putExtra("productKey", "pk").putExtra("productCode", "pc").putExtra("appId", "app")
                .putExtra("showVerName", "1.0.0").putExtra("gameGroupDir", "group").putExtra("tid", "t1");
        Activity game = Robolectric.buildActivity(DMSGameActivity.class, intent).setup().get();
        idle();
        host.enter(TwoProcesses.MAIN);
        say("dart: updateSDKConfig (reaches the game through YtGameService)");
        dart.invokeMethod("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", true), answer);
        host.enter(TwoProcesses.GAME);
        idle();
        show("game", game);
        if (server != null) {
            // The player: an account on the stand-in, then a password login in the game's login view.
            com.game.sdk.lib.network.API api = com.game.sdk.lib.network.HttpManager.getInstance();
            api.register(Map.of("regtype", 1, "username", "player", "password", "secret1", "password2", "secret1")).blockingFirst();
            api.approveTrueName(Map.of("idCard", "11010519491231002X", "trueName", "张三")).blockingFirst();
            com.game.sdk.lib.GameSDKHelper.getSpUtil().put("st-cookie", "");
            say("player logs in as player/secret1");
            type(game, com.game.sdk.lib.R.id.et_sdk_login_user_name, "player");
            type(game, com.game.sdk.lib.R.id.et_sdk_login_password, "secret1");
            if (!com.game.sdk.lib.GameSDKHelper.privacyCheckState) game.findViewById(com.game.sdk.lib.R.id.cb_sdk_confirm).performClick();
            View login = find(game.getWindow().getDecorView(), com.game.sdk.lib.R.id.btn_sdk_login_submit);
            login.performClick();
            for (long end = System.currentTimeMillis() + 15000; UnityPlayer.getSentMessages().isEmpty() && System.currentTimeMillis() < end; ) {
                idle();
                Thread.sleep(20);
            }
            idle();
            show("game-after-login", game);
        }
        say("sent to Unity: " + UnityPlayer.getSentMessages());
        say("main process account info: " + host.hub(TwoProcesses.MAIN).getDataBridge().getAccountInfo());
        if (server != null) server.getClass().getMethod("stop").invoke(server);
    }
}
