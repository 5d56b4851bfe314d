/*
 * Logs in an account created with false as the last argument to rig.account, so login leads to the
 * real-name form instead of a session. A bad ID number is refused and the rig's ID_CARD is
 * accepted. Only after that are the login event sent and the name and ID stored.
 */
package com.game.sdk.lib.user;

import static org.junit.Assert.*;

import com.game.sdk.lib.AccountRig;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user with no real name logs in, fills the form, and is logged in once the server's review ends. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
  private AccountRig rig;

  @Before public void setUp() throws Exception {
    rig = new AccountRig(1500);
  }

  @After public void tearDown() {
    rig.close();
  }

  @Test public void formAfterLoginIsSubmittedAndPolledUntilVerified() {
    rig.account("hana", "pw", null, false);
    rig.sdk.showLoginView();
    rig.settle();
    rig.type(R.id.et_sdk_login_user_name, "hana");
    rig.type(R.id.et_sdk_login_password, "pw");
    rig.click(R.id.cb_sdk_confirm);
    rig.click(R.id.btn_sdk_login_submit);
    rig.waitFor(() -> rig.shown(R.id.et_sdk_real_name_auth_name));
    assertEquals("您还未实名认证", rig.toast());
    rig.type(R.id.et_sdk_real_name_auth_name, "李四");
    rig.type(R.id.et_sdk_real_name_auth_id_card, "110105194912310021");
    rig.click(R.id.btn_sdk_real_name_auth_submit);
    // The first ID number is rejected by the server, and the form stays open for another try.
    rig.waitFor(() -> "姓名或身份证号码有误".equals(rig.toast()));
    rig.type(R.id.et_sdk_real_name_auth_id_card, AccountRig.ID_CARD);
    rig.click(R.id.btn_sdk_real_name_auth_submit);
    // The server answers "pending" (2); RealNameChecker polls getAccountStatus until it says 1.
    rig.waitFor(() -> rig.user != null);
    // This login event is the only event recorded across the whole flow.
    assertEquals("[login hana]", rig.events.toString());
    assertEquals("李四", GameSDKHelper.getSpUtil().getString("ST_SP_USER_TRUE_NAME"));
    assertEquals(AccountRig.ID_CARD, GameSDKHelper.getSpUtil().getString("ST_SP_USER_ID_CARD"));
  }
}
