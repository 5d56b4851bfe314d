/*
 * Runs one account journey at a 640x360 dp landscape screen with native graphics, so layout gives
 * views real sizes and positions. Each tap is a down/up pair at the view's centre sent to the
 * decor view. Unlike performClick, the tap can be taken by whatever lies at that point, or miss a
 * view pushed off screen. The path covers mobile login with a code, logout from the ball's user
 * centre, password reset by phone code and registration after scrolling. AccountRig waits on the
 * server's replies along the way.
 */
package com.game.sdk.lib;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** At the start run's screen size, a finger reaches every button of the account screens: each
 * tap is a touch at the button's centre, sent through the window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSizeTapsTest {
  private static final String PHONE = "13800000001";
  private AccountRig rig;

  @Before public void setUp() throws Exception {
    rig = new AccountRig(0);
  }

  @After public void tearDown() {
    rig.close();
  }

  private void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are equal and metaState is 0. recycle returns the event to the pool
    // once it has been dispatched.
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    rig.activity.getWindow().getDecorView().dispatchTouchEvent(e);
    e.recycle();
  }

  private void tap(int id) {
    View v = rig.view(id);
    assertNotNull("not shown", v);
    int[] at = new int[2];
    // Window coordinates are the ones the decor view's dispatchTouchEvent expects.
    v.getLocationInWindow(at);
    touch(MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    touch(MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    rig.settle();
  }

  private void code(int field, int get) {
    tap(get);
    // Waits until the server has recorded a code for PHONE, then types that code into the field.
    rig.waitFor(() -> rig.server.codeSentTo(PHONE) != null);
    rig.type(field, rig.server.codeSentTo(PHONE));
  }

  @Test public void everyButtonOfTheAccountScreensTakesATouch() {
    // The account needs a bound PHONE, because the mobile login and the reset below both send
    // codes to it.
    rig.account("player", "secret1", PHONE, true);
    rig.sdk.showLoginView();
    rig.settle();
    tap(R.id.tv_sdk_login_by_mobile);
    rig.type(R.id.et_sdk_login_mobile, PHONE);
    // The agreement box is ticked before the code is requested and the login is submitted.
    tap(R.id.cb_sdk_confirm);
    code(R.id.et_sdk_login_captcha, R.id.tv_sdk_login_get_captcha);
    tap(R.id.btn_sdk_login_submit);
    rig.waitFor(() -> rig.user != null);

    tap(R.id.iv_st_sdk_floating);
    tap(R.id.iv_st_sdk_floating_account);
    // Logout clears rig.user through onLogout and leaves the login page, which the reset starts
    // from.
    tap(R.id.btn_sdk_user_profile_center_logout);
    rig.waitFor(() -> rig.events.contains("logout"));

    tap(R.id.tv_sdk_login_forget_password);
    rig.type(R.id.et_sdk_check_account_exists_username, "player");
    tap(R.id.btn_sdk_check_account_exists_submit);
    // The reset page appears only after the server answers the account check.
    rig.waitFor(() -> rig.shown(R.id.et_sdk_forget_password_mobile));
    rig.type(R.id.et_sdk_forget_password_mobile, PHONE);
    code(R.id.et_sdk_forget_password_captcha, R.id.tv_sdk_forget_password_get_captcha);
    rig.type(R.id.et_sdk_forget_password, "secret2");
    rig.type(R.id.et_sdk_forget_password_confirm, "secret2");
    tap(R.id.btn_sdk_forget_password_submit);
    rig.waitFor(() -> "密码修改成功，请重新登录".equals(rig.toast()));

    // After the reset the login page is on top, where the register link is tapped.
    tap(R.id.tv_sdk_login_register);
    rig.type(R.id.et_sdk_register_user_name, "newbie");
    rig.type(R.id.et_sdk_register_password, "secret3");
    rig.type(R.id.et_sdk_register_password_confirm, "secret3");
    touch(MotionEvent.ACTION_DOWN, 320, 250); // the page scrolls up under the finger
    touch(MotionEvent.ACTION_MOVE, 320, 150);
    touch(MotionEvent.ACTION_MOVE, 320, 50);
    touch(MotionEvent.ACTION_UP, 320, 50);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fling ends
    tap(R.id.btn_sdk_register_submit); // the agreement stays accepted from the login above
    rig.waitFor(() -> rig.events.contains("register newbie"));
  }
}
