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
 * includes leave it out). Run with: mvn -B -o test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w640dp-h360dp-land")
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
        Host.refuseExit();
        Object server = startAccountServer();
        String baseUrl = server == null ? "http://127.0.0.1:9/" : (String) server.getClass().getMethod("baseUrl").invoke(server);
        say("application " + RuntimeEnvironment.getApplication().getClass().getName());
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
        dart.invokeMethod("updateSDKConfig", Map.of("useOfficialSDK", true, "useCloudSDK", false), answer);
        say("dart: openAccountLogin");
        dart.invokeMethod("openAccountLogin", "{\"thirdDomainList\":[\"" + baseUrl + "\"]}", answer);
        idle();
        show("launcher", launcher);

        Host.gameProcess(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(launcher, DMSGameActivity.class).putExtra("agentId", "1001")
                .putExtra("productKey", "pk").putExtra("productCode", "pc").putExtra("appId", "app")
                .putExtra("showVerName", "1.0.0").putExtra("gameGroupDir", "group").putExtra("tid", "t1");
        Activity game = Robolectric.buildActivity(DMSGameActivity.class, intent).setup().get();
        idle();
        show("game", game);
        say("sent to Unity: " + UnityPlayer.getSentMessages());
        if (server != null) server.getClass().getMethod("stop").invoke(server);
    }
}
