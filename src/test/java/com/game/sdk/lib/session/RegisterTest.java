/*
 * Opens the register page of the login dialog through AccountRig, with the agreement box ticked,
 * and registers either a generated or a typed account. Each success is checked three ways: the
 * register event, the real-name form that follows it, and the stored preferences.
 */
package com.game.sdk.lib.session;

import static org.junit.Assert.*;

import android.text.InputType;
import android.widget.TextView;
import com.game.sdk.lib.AccountRig;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering from the login dialog, and the password login of accounts made that way. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
  private AccountRig rig;

  @Before public void setUp() throws Exception {
    rig = new AccountRig(0);
  }

  @After public void tearDown() {
    rig.close();
  }

  @Test public void randomAccountRegistersAndIsLoggedIn() {
    openRegister();
    rig.click(R.id.tv_sdk_register_random_account);
    String random = rig.text(R.id.et_sdk_register_user_name);
    // The random button fills the name field with a name beginning with cq, and that name is then
    // the one registered.
    assertTrue(random.startsWith("cq"));
    rig.click(R.id.btn_sdk_register_submit);
    // A new account has no real name yet: the form follows the register callback.
    rig.waitFor(() -> rig.shown(R.id.et_sdk_real_name_auth_name));
    assertEquals("[register " + random + "]", rig.events.toString());
    assertEquals("您还未实名认证", rig.toast());
    assertFalse(GameSDKHelper.getSpUtil().getString("st-cookie").isEmpty());
  }

  @Test public void typedAccountNeedsMatchingPasswordsAndAFreeName() {
    rig.account("taken", "pw", null, false);
    openRegister();
    // After two random fills, the password field must still use the hidden-password input type.
    rig.click(R.id.tv_sdk_register_random_account);
    rig.click(R.id.tv_sdk_register_random_account);
    TextView password = rig.view(R.id.et_sdk_register_password);
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    rig.type(R.id.et_sdk_register_user_name, "taken");
    rig.type(R.id.et_sdk_register_password, "pw1");
    rig.type(R.id.et_sdk_register_password_confirm, "pw2");
    rig.click(R.id.btn_sdk_register_submit);
    // The mismatch toast is read without waiting, so the passwords are compared before any
    // request. The taken name, by contrast, needs the server's reply.
    assertEquals("确认密码不相同", rig.toast());
    rig.type(R.id.et_sdk_register_password_confirm, "pw1");
    rig.click(R.id.btn_sdk_register_submit);
    rig.waitFor(() -> "该账号已被注册".equals(rig.toast()));
    rig.type(R.id.et_sdk_register_user_name, "carol");
    rig.click(R.id.btn_sdk_register_submit);
    rig.waitFor(() -> rig.shown(R.id.et_sdk_real_name_auth_name));
    assertEquals("[register carol]", rig.events.toString());
    assertEquals("carol", GameSDKHelper.getSpUtil().getString("ST_SP_USER_NAME"));
  }

  /**
   * Opens the dialog, switches to the register page and ticks the agreement box there, which the
   * submits in these tests rely on.
   */
  private void openRegister() {
    rig.sdk.showLoginView();
    rig.settle();
    rig.click(R.id.tv_sdk_login_register);
    rig.click(R.id.cb_sdk_confirm);
  }
}
