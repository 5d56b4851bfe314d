/*
 * Runs the forgotten-password flow from the login dialog through AccountRig. The steps are an
 * account check, a phone check, a code read from the server's record, and a new password that must
 * then work for login.
 */
package com.game.sdk.lib.session;

import static org.junit.Assert.*;

import com.game.sdk.lib.AccountRig;
import com.game.sdk.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password from the login dialog: check account, new password with a code, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
  private AccountRig rig;

  @Before public void setUp() throws Exception {
    rig = new AccountRig(0);
  }

  @After public void tearDown() {
    rig.close();
  }

  @Test public void forgottenPasswordIsReplacedWithACode() {
    rig.account("dave", "old-pw", "13900000005", true);
    // A second account with no phone shows that the flow stops at the account check with a toast.
    rig.account("nophone", "pw", null, true);
    rig.sdk.showLoginView();
    rig.settle();
    rig.click(R.id.tv_sdk_login_forget_password);
    rig.type(R.id.et_sdk_check_account_exists_username, "nophone");
    rig.click(R.id.btn_sdk_check_account_exists_submit);
    rig.waitFor(() -> "当前账号未绑定手机号，请联系客服".equals(rig.toast()));
    rig.type(R.id.et_sdk_check_account_exists_username, "dave");
    rig.click(R.id.btn_sdk_check_account_exists_submit);
    rig.waitFor(() -> rig.shown(R.id.et_sdk_forget_password_mobile));
    // A number that differs from the bound one is refused with a toast; the bound number is then
    // tried.
    rig.type(R.id.et_sdk_forget_password_mobile, "13900000099");
    rig.click(R.id.tv_sdk_forget_password_get_captcha);
    rig.waitFor(() -> "手机号与账号绑定的手机号不一致".equals(rig.toast()));
    rig.type(R.id.et_sdk_forget_password_mobile, "13900000005");
    rig.click(R.id.tv_sdk_forget_password_get_captcha);
    rig.waitFor(() -> rig.server.codeSentTo("13900000005") != null);
    // The code comes from the server's record for the bound number, not from a guess.
    rig.type(R.id.et_sdk_forget_password_captcha, rig.server.codeSentTo("13900000005"));
    rig.type(R.id.et_sdk_forget_password, "new-pw");
    rig.type(R.id.et_sdk_forget_password_confirm, "new-pw");
    rig.click(R.id.btn_sdk_forget_password_submit);
    rig.waitFor(() -> "密码修改成功，请重新登录".equals(rig.toast()));
    // After the success toast, the dialog returns to the password login form, where the new
    // password must work.
    rig.waitFor(() -> rig.shown(R.id.et_sdk_login_user_name));
    rig.login("dave", "new-pw");
    assertEquals("dave", rig.user.getUserName());
  }
}
