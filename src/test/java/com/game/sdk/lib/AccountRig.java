/*
 * Sets up each account test with a fresh local AccountServer and a set-up AppCompatActivity. It
 * resets GameSDKHelper's process-wide state, points the SDK at the server through setBaseData and
 * registers itself as the session callback. Tests create accounts directly through HttpManager,
 * drive the dialog's screens with type and click, and block in waitFor while the main looper is
 * idled. Views are matched only when shown, so a field on a hidden page lower in the stack is
 * never picked. The callbacks store user and append to events for tests to assert on.
 */
package com.game.sdk.lib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.game.sdk.lib.bean.UserResponse;
import com.game.sdk.lib.listener.OnSessionCallback;
import com.game.sdk.lib.network.API;
import com.game.sdk.lib.network.HttpManager;
import com.game.sdk.lib.third.GlobalSDKManager;
import com.game.sdk.lib.util.SDKGlobalDataDialogHelper;
import com.game.sdk.lib.widget.SDKFloatingView;
import com.game.sdk.server.AccountServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared setup of the account tests: the stand-in server, an Activity joined to GameSDKHelper as a
 * host joins it, the session callbacks it receives, and typing, clicking and waiting on the screens. */
public final class AccountRig implements OnSessionCallback {
  /**
   * ID card number that account() sends when a verified real name is requested.
   */
  public static final String ID_CARD = "11010519491231002X";
  public final AccountServer server;
  public final GameSDKHelper sdk = GameSDKHelper.getInstance();
  public final Application app = RuntimeEnvironment.getApplication();
  public final AppCompatActivity activity;
  /**
   * Session callbacks in arrival order, e.g. "login payer", "register newbie", "logout".
   */
  public final List<String> events = new ArrayList<>();
  public UserResponse user;
  /**
   * Last tap time for each View instance, so a new view that has the same id starts unthrottled.
   */
  private final Map<View, Long> lastClick = new HashMap<>();

  public AccountRig(long reviewMillis) throws Exception {
    server = new AccountServer(0, reviewMillis);
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The SDK's singletons outlive a test: drop the ball, third-party configs and pages left behind.
    field(GameSDKHelper.class, "floatingView").set(sdk, null);
    ((Map<?, ?>) field(GlobalSDKManager.class, "sdkConfigMap").get(GlobalSDKManager.getInstance())).clear();
    // init must come before onGameActivityCreate, the same order a host follows.
    sdk.init(app);
    // With this false, login() ticks the agreement box itself.
    GameSDKHelper.privacyCheckState = false;
    sdk.onGameActivityCreate(activity);
    // Drops any login left by an earlier test, so every rig starts logged out.
    sdk.clearRemoteSession();
    SDKGlobalDataDialogHelper.INSTANCE.show();
    SDKGlobalDataDialogHelper.INSTANCE.dismiss();
    // Lists the server's base URL as the only domain, which is where the SDK's requests then go.
    sdk.setBaseData("{\"thirdDomainList\":[\"" + server.baseUrl() + "\"]}");
    // Registered before resume, so no callback fired during resume is missed.
    sdk.registerSessionCallback(this);
    sdk.onGameActivityResume(activity);
    // Runs whatever the resume posted before the test starts.
    settle();
  }

  public void close() {
    // Pause and destroy come before stopping the server, so nothing the activity ends still
    // depends on the server.
    sdk.onGameActivityPause(activity);
    sdk.onGameActivityDestroy(activity);
    server.stop();
  }

  /** An account made through the server's own endpoints, with a bound phone and a verified
   * real name when asked; no session is kept on the device. */
  public void account(String name, String password, String phone, boolean verified) {
    API api = HttpManager.getInstance();
    // blockingFirst waits for each reply, so the account exists before the phone is bound.
    api.register(map("regtype", 1, "username", name, "password", password, "password2", password)).blockingFirst();
    if (phone != null) {
      api.sendCode(map("appType", 1, "cellphone", phone, "userName", name)).blockingFirst();
      // The code is read back from the server's record of what it sent to this phone.
      api.bindTel(map("type", 1, "tel", phone, "verifyCode", server.codeSentTo(phone))).blockingFirst();
    }
    if (verified) api.approveTrueName(map("idCard", ID_CARD, "trueName", "张三")).blockingFirst();
    // Emptying the stored "st-cookie" is what leaves the device with no session.
    GameSDKHelper.getSpUtil().put("st-cookie", "");
  }

  /** Password login through the login dialog, up to the session callback. */
  public void login(String name, String password) {
    sdk.showLoginView();
    settle();
    type(R.id.et_sdk_login_user_name, name);
    type(R.id.et_sdk_login_password, password);
    // Tapped only while the flag is false, so the box ends up ticked instead of toggled off.
    if (!GameSDKHelper.privacyCheckState) click(R.id.cb_sdk_confirm);
    click(R.id.btn_sdk_login_submit);
    // user is set only by onLoginSuccess, so this returns after the callback and times out on a
    // failed login.
    waitFor(() -> user != null);
  }

  public static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new HashMap<>();
    // Reads arguments in key/value pairs. An odd count throws ArrayIndexOutOfBoundsException, a
    // non-String key throws ClassCastException, and a repeated key keeps its last value.
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  /** The shown view with this id: pages lower in the dialog's stack are hidden. */
  @SuppressWarnings("unchecked")
  public <T extends View> T view(int id) {
    // Depth-first from the decor view: returns the first shown match, or null when none is shown.
    return (T) find(activity.getWindow().getDecorView(), v -> v.getId() == id);
  }

  public boolean shown(int id) {
    return view(id) != null;
  }

  public SDKFloatingView ball() {
    return (SDKFloatingView) find(activity.getWindow().getDecorView(), v -> v instanceof SDKFloatingView);
  }

  private static View find(View v, java.util.function.Predicate<View> match) {
    // isShown is false when the view or any ancestor is not visible, so a hidden page's whole
    // subtree is skipped.
    if (!v.isShown()) return null;
    if (match.test(v)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View hit = find(((ViewGroup) v).getChildAt(i), match);
        if (hit != null) return hit;
      }
    }
    return null;
  }

  public String text(int id) {
    // Throws if nothing with this id is shown, or if the view is not a TextView.
    return ((TextView) view(id)).getText().toString();
  }

  public void type(int id, String text) {
    TextView field = view(id);
    assertNotNull("no field shown", field);
    field.setText(text);
    // Settling after the text change lets work posted in response to it run before the next step.
    settle();
  }

  /** A tap; taps on one view are spaced past the screens' 800 ms click throttle. */
  public void click(int id) {
    View v = view(id);
    assertNotNull("nothing shown to click", v);
    Long last = lastClick.get(v);
    while (last != null && System.currentTimeMillis() - last < 900) pause();
    v.performClick();
    lastClick.put(v, System.currentTimeMillis()); // the throttle's window starts once the tap is handled
    settle();
  }

  public String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  public void settle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main thread until the condition holds (network replies and timers arrive on it). */
  public void waitFor(BooleanSupplier condition) {
    // 15 s deadline. The failure message carries the latest toast, which is usually the screen's
    // error text.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + toast());
      pause();
    }
  }

  private void pause() {
    // Settling before and after a real 20 ms sleep runs work already queued, then whatever other
    // threads posted during the sleep.
    settle();
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    settle();
  }

  private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
    // getDeclaredField finds only fields declared on owner itself, not on its superclasses.
    Field f = owner.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  @Override public void onLoginSuccess(UserResponse response) {
    // login() waits for this value, and onLogout clears it again.
    user = response;
    events.add("login " + response.getUserName());
  }

  @Override public void onLoginFailed() {
    events.add("failed");
  }

  @Override public void onRegister(UserResponse response) {
    events.add("register " + response.getUserName());
  }

  @Override public void onLogout() {
    user = null;
    events.add("logout");
  }

  @Override public void onAgreementAccept() {
  }
}
