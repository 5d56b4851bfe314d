/*
 * Drives the cloud SDK's float ball and panel in a Robolectric activity. It checks both what is
 * drawn on screen and the messages exchanged with Dart. setUp rebuilds a known start on the shared
 * singletons. Helpers turn gestures into MotionEvents on the decor view, read pixels and parse the
 * log of outgoing Dart messages. Every wait advances the paused main looper's clock instead of
 * sleeping.
 */
package com.auto.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import com.auto.cloud.api.CloudSDKCallback;
import com.auto.cloud.engine.EngineManager;
import com.auto.cloud.floatBall.FloatBallController;
import com.auto.cloud.floatBall.FloatBallState;
import com.auto.cloud.floatBall.FloatBallUiState;
import com.auto.cloud.panel.CloudSdkRootView;
import com.auto.cloud.panel.FlutterViewHolder;
import com.auto.cloud.panel.compose.OverlayState;
import com.auto.cloud.panel.compose.OverlayStateHolder;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The cloud overlay in an Activity, with CloudSDKManager.init(application) run as SDKHub runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudSDKManagerTest {
  /**
   * A process-wide singleton, so ball position, overlay state and notch rects carry from one test
   * to the next unless setUp resets them.
   */
  private static final CloudSDKManager SDK = CloudSDKManager.INSTANCE;
  /**
   * Records each callback as a short string in call order, so one list assert checks both content
   * and order.
   */
  private final List<String> callbacks = new ArrayList<>();
  private ActivityController<AppCompatActivity> ctl;
  private Activity act;
  private DartExecutor dart;
  private int w, h;
  /**
   * Shared by all events of one gesture; it is set only on ACTION_DOWN.
   */
  private long downTime;

  @Before public void setUp() {
    SDK.init(RuntimeEnvironment.getApplication());
    SDK.registerCallback(new CloudSDKCallback() {
      @Override public void startCloudGame(long id) { callbacks.add("start " + id); }
      @Override public void exitCloudAndStartGame(long id) { callbacks.add("exit " + id); }
      @Override public void setCloudApi(String url) { callbacks.add("api " + url); }
      @Override public void cloudSDKLogout() { callbacks.add("logout"); }
    });
    // The SDK's objects live for the process; each test starts from the ball's first place.
    OverlayStateHolder.INSTANCE.setState(OverlayState.FLOAT);
    // Cleared so that cutouts set by another test don't push the ball away from its edge.
    SDK.setNotchRects(Collections.emptyList());
    FloatBallController c = SDK.getController();
    c.onDragStart(400f, 42f); // leaves an auto-hidden state
    // Puts the ball at x 0, y 300 on the left. With its 42-px size its centre is (21, 321), where
    // the tests grab it.
    c.restore(0f, 300f, true);
    c.onDragEnd(400f, 42f);
    // Stops the hide timer that the drag end started, so no test begins with the ball sliding
    // away.
    c.cancelAutoHide();
    ctl = Robolectric.buildActivity(AppCompatActivity.class).setup();
    act = ctl.get();
    dart = EngineManager.INSTANCE.getEngine().getDartExecutor();
    // Only messages sent during this test remain, so sent() cannot match an earlier test's call.
    dart.getSent().clear();
    w = act.getResources().getDisplayMetrics().widthPixels;
    h = act.getResources().getDisplayMetrics().heightPixels;
  }

  @After public void settle() {
    // Advancing 3 s after each test runs timers such as auto-hide before the next setUp resets
    // state.
    idle(3000); // lets the controller's pending jobs finish
  }

  @Test public void loginShowsBallAndSendsToken_logoutHidesItAndMarksAccountChange() {
    SDK.loginSuccess(act, "tok", "user", "nick");
    idle(100);
    assertNotNull(root(act));
    // (21, 305) is 16 px above the ball's centre, inside its 21-px radius.
    assertTrue(isBall(pixel(act, 21, 305)));
    assertEquals("[tok, user, nick]", sent("setLoginToken"));

    SDK.logout();
    idle(100);
    assertFalse(isBall(pixel(act, 21, 305)));
    // A method sent without arguments shows as "null" in the log.
    assertEquals("null", sent("logout"));
    // The first open after a logout tells Dart the account changed, the next one does not.
    SDK.openCloudPanel(act, null);
    assertEquals("true", sent("openCloudPanel"));
    SDK.openCloudPanel(act, null);
    assertEquals("false", sent("openCloudPanel"));
  }

  @Test public void ballDragsSnapsToEdgeHalfHidesAndTapOpensPanel() {
    SDK.loginSuccess(act, "tok", "user", "nick");
    idle(100);
    // The finger ends 400 px right and 50 px down, so the ball snaps to the right edge at x = w -
    // 42, fully shown. The ball lags the finger, so only y > 320 is checked.
    drag(21, 321, 421, 371);
    FloatBallUiState s = ball();
    assertEquals(w - 42, s.getX(), 0.5f);
    assertFalse(s.isLeftSide());
    assertTrue(s.getY() > 320);

    // After 2600 ms without touch the ball hides half its width: x moves from w - 42 to w - 21 and
    // alpha halves.
    idle(2600);
    s = ball();
    assertEquals(FloatBallState.AutoHidden.INSTANCE, s.getState());
    assertEquals(w - 21, s.getX(), 0.5f);
    assertEquals(0.5f, s.getAlpha(), 0f);

    idle(1000);
    // w - 10 hits the half still on screen, and tapping the hidden ball opens the panel. No logout
    // came before this open, so Dart gets false.
    tap(w - 10, s.getY() + 21);
    idle(300);
    assertEquals(OverlayState.PANEL, OverlayStateHolder.INSTANCE.getState());
    assertEquals("false", sent("openCloudPanel"));
  }

  @Test public void panelOpensOnRouteAndClosesByOutsideStripAndBackKey() {
    SDK.loginSuccess(act, "tok", "user", "nick");
    SDK.openCloudPanel(act, "/wallet");
    idle(500);
    FlutterView fv = FlutterViewHolder.INSTANCE.get();
    assertSame(root(act), fv.getParent());
    assertSame(EngineManager.INSTANCE.getEngine(), fv.getAttachedFlutterEngine());
    assertEquals(View.VISIBLE, fv.getVisibility());
    // The panel is 80% of the screen width, truncated to an int; on a 1080-px screen that is 864.
    assertEquals((int) (w * 0.8), fv.getWidth());
    assertEquals("/wallet", sent("navigateTo"));
    assertTrue(dart.getSent().contains("flutter/lifecycle: AppLifecycleState.resumed null"));

    // x = 0.9w falls in the strip outside the panel, so the tap counts as outside and closes the
    // panel.
    tap(w * 0.9f, h / 2f);
    idle(500);
    assertEquals(OverlayState.FLOAT, OverlayStateHolder.INSTANCE.getState());
    // Closing hides the view without removing it, and Dart's lifecycle goes to paused.
    assertEquals(View.GONE, fv.getVisibility());
    assertTrue(dart.getSent().contains("flutter/lifecycle: AppLifecycleState.paused null"));

    SDK.openCloudPanel(act, null);
    idle(500);
    // Back is consumed on both edges. DOWN alone leaves the panel open, UP closes it, and the
    // activity is never finished.
    assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(OverlayState.PANEL, OverlayStateHolder.INSTANCE.getState());
    assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    idle(500);
    assertEquals(OverlayState.FLOAT, OverlayStateHolder.INSTANCE.getState());
    assertFalse(act.isFinishing());
  }

  @Test public void dartCallsReachCallbackOverlayAndClipboard() {
    SDK.loginSuccess(act, "tok", "user", "nick");
    assertEquals("ok", fromDart("openCloudPanel", null));
    assertEquals(OverlayState.PANEL, OverlayStateHolder.INSTANCE.getState());
    assertEquals("ok", fromDart("closeCloudPanel", null));
    assertEquals(OverlayState.FLOAT, OverlayStateHolder.INSTANCE.getState());
    // An int 7 and a long 8 both reach the callback's long parameter.
    fromDart("startCloudGame", 7);
    fromDart("exitCloudAndStartGame", 8L);
    fromDart("setCloudApi", "http://127.0.0.1:1/api");
    fromDart("logout", null);
    assertEquals(Arrays.asList("start 7", "exit 8", "api http://127.0.0.1:1/api", "logout"), callbacks);
    fromDart("copyToClipboard", "ABC-123");
    ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("ABC-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test public void pushesReachDartAndNotchRectsKeepBallClear() {
    // Each SDK push becomes a FlutterSdkApi message, and setConfigData's JSON string goes through
    // unchanged.
    SDK.setConfigData("{\"a\":1}");
    SDK.enterGame();
    SDK.exitGame();
    SDK.enterGameScene();
    SDK.exitGameScene();
    assertEquals("{\"a\":1}", sent("setConfigData"));
    for (String m : new String[] {"enterGame", "exitGame", "enterGameScene", "exitGameScene"}) {
      assertEquals(m, "null", sent(m));
    }

    // Both cutouts cover rows 250-400: 30 px wide on the left and the last 25 px on the right. The
    // ball's rows 300-342 overlap them, so each snap stops beside the cutout. The left snap lands
    // at x 30, and the right one at w - 42 - 25, which is 1013 on a 1080-px screen.
    SDK.setNotchRects(Arrays.asList(new Rect(0, 250, 30, 400), new Rect(w - 25, 250, w, 400)));
    SDK.loginSuccess(act, "tok", "user", "nick");
    idle(100);
    drag(21, 321, 61, 321);
    assertEquals(30f, ball().getX(), 0.5f);
    // Lets the ball settle and hide before it is grabbed again.
    idle(3000);
    drag(10, 321, w + 100, 321);
    assertEquals(w - 42 - 25, ball().getX(), 0.5f);
    // A cutout beside other rows leaves the edge free.
    SDK.setNotchRects(Collections.singletonList(new Rect(0, 0, 30, 20)));
    idle(3000);
    // Dragging 200 px past the left edge still snaps to x 0, not beyond it.
    drag(w - 10, 321, -200, 321);
    assertEquals(0f, ball().getX(), 0.5f);
  }

  @Test public void panelAndBallFollowTheActivityInFrontAndGoWithItsDestruction() {
    SDK.loginSuccess(act, "tok", "user", "nick");
    idle(100);
    // Stopping the only activity removes the overlay root from its decor, and restarting it puts
    // the ball back.
    ctl.pause().stop();
    idle(100);
    assertNull(root(act));
    ctl.restart().resume();
    idle(100);
    assertNotNull(root(act));
    assertTrue(isBall(pixel(act, 21, 305)));
    ctl.pause();
    // c2 is set up while act is only paused. act's stop then hands the overlay to c2, and SDK's
    // lifecycle follows c2 as RESUMED.
    ActivityController<AppCompatActivity> c2 = Robolectric.buildActivity(AppCompatActivity.class).setup();
    ctl.stop();
    idle(100);
    assertNull(root(act));
    assertNotNull(root(c2.get()));
    assertTrue(isBall(pixel(c2.get(), 21, 305)));
    assertEquals(Lifecycle.State.RESUMED, SDK.getLifecycle().getCurrentState());

    // Once the activity holding the overlay is destroyed, resuming act does not bring the overlay
    // back; neither decor has a root.
    c2.pause().stop().destroy();
    ctl.restart().resume();
    idle(100);
    assertNull(root(c2.get()));
    assertNull(root(act));
  }

  private String fromDart(String method, Object arg) {
    // An array holder is used because the anonymous Result cannot assign a local. It stays null if
    // no reply arrives within the 10 ms idled.
    String[] reply = {null};
    new MethodChannel(dart.getDartMessenger(), "com.auto.cloud.NativeSdkApi." + method)
        .invokeMethod(method, arg, new MethodChannel.Result() {
          @Override public void success(Object r) { reply[0] = "ok"; }
          @Override public void error(String c, String m, Object d) { reply[0] = c + " " + m; }
          @Override public void notImplemented() { reply[0] = "none"; }
        });
    idle(10);
    return reply[0];
  }

  /** The arguments of the last FlutterSdkApi call of that name, or null if none went out. */
  private String sent(String method) {
    String head = "com.auto.cloud.FlutterSdkApi." + method + ": " + method + " ";
    String found = null;
    // Keeps the last match. For example, "com.auto.cloud.FlutterSdkApi.logout: logout null" gives
    // "null".
    for (String line : dart.getSent()) if (line.startsWith(head)) found = line.substring(head.length());
    return found;
  }

  private static FloatBallUiState ball() {
    return SDK.getController().getUiState().getValue();
  }

  private static CloudSdkRootView root(Activity a) {
    ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
    for (int i = 0; i < decor.getChildCount(); i++) {
      if (decor.getChildAt(i) instanceof CloudSdkRootView) return (CloudSdkRootView) decor.getChildAt(i);
    }
    return null;
  }

  private static int pixel(Activity a, int x, int y) {
    View decor = a.getWindow().getDecorView();
    // Draws the whole decor into a fresh bitmap on every call; x and y are decor coordinates.
    Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(b));
    return b.getPixel(x, y);
  }

  /** The ball's placeholder is a blue disc. */
  private static boolean isBall(int c) {
    return Color.blue(c) > 200 && Color.red(c) < 80;
  }

  /** The ball moves under the finger, and here only every other move of it counts: drag far. */
  private void drag(float x0, float y0, float x1, float y1) {
    touch(MotionEvent.ACTION_DOWN, x0, y0, true);
    // Ten equal steps: from (21, 321) to (421, 371) the first move is at (61, 326).
    for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, false);
    touch(MotionEvent.ACTION_UP, x1, y1, false);
    idle(50);
  }

  private void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y, true);
    touch(MotionEvent.ACTION_UP, x, y, false);
  }

  private void touch(int action, float x, float y, boolean down) {
    // Every event of a gesture carries the down time of its ACTION_DOWN, so later events reuse it.
    if (down) downTime = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    act.getWindow().getDecorView().dispatchTouchEvent(e);
    e.recycle();
    idle(16);
  }

  private static void idle(long ms) {
    // Advances the paused main looper's clock by ms and runs every task that falls due, delayed
    // posts included.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
}
