/*
 * Logs accounts in through AccountRig, opens the user centre from the floating ball's menu, and
 * drives its real-name, logout, password and phone screens. openCentre and sendAndSubmitCode are
 * the shared steps, and every SMS code is read from the rig's server record.
 */
package com.game.sdk.lib.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.game.sdk.lib.AccountRig;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user centre behind the floating ball's Account item, and the phone screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
  private AccountRig rig;

  @Before public void setUp() throws Exception {
    rig = new AccountRig(0);
  }

  @After public void tearDown() {
    rig.close();
  }

  /** Opens the ball's menu unless it stayed open from before, then taps Account. */
  private void openCentre() {
    if (!rig.shown(R.id.iv_st_sdk_floating_account)) rig.click(R.id.iv_st_sdk_floating);
    // Runs the main-looper tasks due within one second so that the menu's items can be tapped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    rig.click(R.id.iv_st_sdk_floating_account);
  }

  @Test public void centreShowsAccountRealNamePasswordAndLogout() {
    rig.account("frank", "pw", "13900000006", true);
    rig.login("frank", "pw");
    openCentre();
    assertEquals("当前账号：frank", rig.text(R.id.tv_sdk_user_name));
    // The floating ball is gone while the centre is open.
    assertNull(rig.ball());
    rig.click(R.id.btn_sdk_user_profile_center_real_name_auth);
    // The real-name page shows the name and ID_CARD that the rig's account holds.
    assertEquals("张三", rig.text(R.id.tv_sdk_real_name));
    assertEquals(AccountRig.ID_CARD, rig.text(R.id.tv_sdk_real_code));
    rig.click(R.id.btn_sdk_real_name_auth_back);
    rig.click(R.id.btn_sdk_user_profile_center_logout);
    // Logout sends one event, closes the centre, removes the ball, ends the session and brings
    // back the login dialog.
    assertEquals("[login frank, logout]", rig.events.toString());
    assertFalse(rig.shown(R.id.tv_sdk_user_name));
    assertNull(rig.ball());
    assertFalse(rig.sdk.hasActiveSession());
    assertTrue(rig.shown(R.id.btn_sdk_login_submit));

    rig.login("frank", "pw");
    openCentre();
    rig.click(R.id.btn_sdk_user_profile_center_modify_password);
    rig.waitFor(() -> rig.shown(R.id.et_sdk_forget_password));
    // The bound number is prefilled masked, keeping its first three and last four digits:
    // 13900000006 shows as 139****0006.
    assertEquals("139****0006", rig.text(R.id.et_sdk_forget_password_mobile));
    rig.click(R.id.tv_sdk_forget_password_get_captcha);
    rig.waitFor(() -> rig.server.codeSentTo("13900000006") != null);
    rig.type(R.id.et_sdk_forget_password_captcha, rig.server.codeSentTo("13900000006"));
    rig.type(R.id.et_sdk_forget_password, "pw2");
    rig.type(R.id.et_sdk_forget_password_confirm, "pw2");
    rig.click(R.id.btn_sdk_forget_password_submit);
    // The events so far are login, logout and login. The fourth shows that changing the password
    // logs the user out, after which only the new password is tried.
    rig.waitFor(() -> rig.events.size() == 4);
    assertEquals("logout", rig.events.get(3));
    rig.login("frank", "pw2");
  }

  @Test public void phoneIsBoundThenChangedAfterVerifyingTheOldOne() {
    rig.account("gina", "pw", null, true);
    rig.login("gina", "pw");
    openCentre();
    rig.click(R.id.btn_sdk_user_profile_center_modify_password);
    // With no phone bound, the password change is refused with a toast and the centre's buttons
    // stay usable.
    rig.waitFor(() -> "当前账号未绑定手机号，请先绑定手机号后再进行操作".equals(rig.toast()));
    rig.click(R.id.btn_sdk_user_profile_center_change_phone);
    assertEquals("请输入要绑定的手机号码并进行验证", rig.text(R.id.tv_sdk_head_txt));
    sendAndSubmitCode("13900000007");
    rig.waitFor(() -> rig.shown(R.id.tv_sdk_user_name));
    assertEquals("13900000007", GameSDKHelper.getSpUtil().getString("ST_SP_USER_MOBILE"));

    // With a phone bound, the same button first verifies the old number in a masked field. The
    // submit text then switches to the bind step for the new number.
    rig.click(R.id.btn_sdk_user_profile_center_change_phone);
    assertEquals("139****0007", rig.text(R.id.et_sdk_verify_mobile_mobile));
    assertEquals("确定解绑", rig.text(R.id.btn_sdk_verify_mobile_submit));
    sendAndSubmitCode("13900000007");
    rig.waitFor(() -> rig.text(R.id.btn_sdk_verify_mobile_submit).equals("立即绑定"));
    sendAndSubmitCode("13900000008");
    rig.waitFor(() -> rig.shown(R.id.tv_sdk_user_name));
    assertEquals("13900000008", GameSDKHelper.getSpUtil().getString("ST_SP_USER_MOBILE"));
  }

  private void sendAndSubmitCode(String phone) {
    // The number is typed only when the field is editable. When a bound number is being verified,
    // the field is prefilled and masked.
    if (rig.view(R.id.et_sdk_verify_mobile_mobile).isEnabled()) rig.type(R.id.et_sdk_verify_mobile_mobile, phone);
    rig.click(R.id.tv_sdk_verify_mobile_get_captcha);
    rig.waitFor(() -> rig.server.codeSentTo(phone) != null);
    rig.type(R.id.et_sdk_verify_mobile_captcha, rig.server.codeSentTo(phone));
    rig.click(R.id.btn_sdk_verify_mobile_submit);
  }
}
