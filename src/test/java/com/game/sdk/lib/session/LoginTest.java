/*
 * Drives the SDK's login dialog in Robolectric through an AccountRig that each test builds fresh
 * and closes afterwards. Tests seed accounts with rig.account and open the dialog with
 * rig.sdk.showLoginView, then type and click by view id. Because the server replies
 * asynchronously, they wait on toasts, rig.user or rig.events. Together they cover password and
 * SMS-code login, reuse of a stored st-cookie, the agreement links and the fallback from one-key
 * login.
 */
package com.game.sdk.lib.session;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import com.game.sdk.lib.AccountRig;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.R;
import com.game.sdk.lib.activity.PayWebViewActivity;
import com.game.sdk.lib.network.HttpManager;
import com.game.sdk.lib.third.umeng.UmengSDKConfig;
import com.game.sdk.lib.util.ProtocolType;
import com.umeng.commonsdk.UMConfigure;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of the login dialog against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  private AccountRig rig;

  @Before public void setUp() throws Exception {
    rig = new AccountRig(0);
  }

  @After public void tearDown() {
    rig.close();
  }

  /**
   * Walks the dialog's checks in order. An empty form keeps submit disabled, and an unticked
   * agreement box is refused with a toast. A wrong password gets the server's error, and the right
   * one logs in.
   */
  @Test public void passwordLoginChecksFieldsAgreementAndPassword() {
    rig.account("alice", "pw123456", null, true);
    rig.sdk.showLoginView();
    rig.settle();
    assertFalse(rig.view(R.id.btn_sdk_login_submit).isEnabled());
    rig.type(R.id.et_sdk_login_user_name, "alice");
    rig.type(R.id.et_sdk_login_password, "wrong");
    rig.click(R.id.btn_sdk_login_submit);
    // The agreement toast appears even though the password is also wrong, so the box is checked
    // before the password is judged.
    assertTrue(rig.toast().startsWith("请勾选"));
    rig.click(R.id.cb_sdk_confirm);
    rig.click(R.id.btn_sdk_login_submit);
    rig.waitFor(() -> "账号或密码错误".equals(rig.toast()));
    rig.type(R.id.et_sdk_login_password, "pw123456");
    rig.click(R.id.btn_sdk_login_submit);
    rig.waitFor(() -> rig.user != null);
    assertEquals("[login alice]", rig.events.toString());
    // A successful login leaves a non-empty cookie that is also written to the st-cookie
    // preference. The stored password preference must not contain the typed password.
    assertFalse(rig.user.getStCookie().isEmpty());
    assertEquals(rig.user.getStCookie(), GameSDKHelper.getSpUtil().getString("st-cookie"));
    assertFalse(GameSDKHelper.getSpUtil().getString("ST_SP_USER_PASSWORD").contains("pw123456"));
    assertNotNull(rig.ball());
    // Once logged in, the floating ball exists and the login dialog is no longer shown.
    assertFalse(rig.shown(R.id.btn_sdk_login_submit));
  }

  @Test public void mobileLoginCountsDownAndRefusesAWrongCode() {
    rig.account("bob", "pw", "13900000002", true);
    rig.sdk.showLoginView();
    rig.settle();
    rig.click(R.id.tv_sdk_login_by_mobile);
    rig.type(R.id.et_sdk_login_mobile, "13900000002");
    rig.click(R.id.tv_sdk_login_get_captcha);
    // The label must read a two-digit count starting with 5, followed by 秒, which proves the
    // countdown has started.
    rig.waitFor(() -> rig.text(R.id.tv_sdk_login_get_captcha).matches("5\\d秒"));
    String code = rig.server.codeSentTo("13900000002");
    rig.click(R.id.cb_sdk_confirm);
    // Picks a code that is certain to differ from the real one: 111111 when the server sent
    // 000000, otherwise 000000.
    rig.type(R.id.et_sdk_login_captcha, code.equals("000000") ? "111111" : "000000");
    rig.click(R.id.btn_sdk_login_submit);
    rig.waitFor(() -> "验证码错误".equals(rig.toast()));
    rig.type(R.id.et_sdk_login_captcha, code);
    rig.click(R.id.btn_sdk_login_submit);
    rig.waitFor(() -> rig.user != null);
    assertEquals("bob", rig.user.getUserName());
    assertEquals("13900000002", GameSDKHelper.getSpUtil().getString("ST_SP_USER_MOBILE"));
  }

  @Test public void storedSessionLogsInWithoutTheDialog() {
    rig.account("erin", "pw", null, true);
    // Logs in through HttpManager directly, blocking on the first reply, so a server session
    // exists before showLoginView is called.
    HttpManager.getInstance().loginByPassword(AccountRig.map("username", "erin", "password", "pw")).blockingFirst();
    rig.sdk.showLoginView();
    rig.waitFor(() -> rig.user != null);
    assertEquals("erin", rig.user.getUserName());
    assertFalse(rig.shown(R.id.btn_sdk_login_submit));
    assertNotNull(rig.ball());
  }

  @Test public void storedSessionTheServerDoesNotKnowFallsBackToTheDialog() {
    // A cookie the server never issued must not count as a session.
    GameSDKHelper.getSpUtil().put("st-cookie", "expired");
    rig.sdk.showLoginView();
    rig.waitFor(() -> rig.shown(R.id.btn_sdk_login_submit));
    assertNull(rig.user);
  }

  @Test public void agreementLinksOpenTheProtocolPages() throws Exception {
    // Every protocol type gets its content from its own asset file before the dialog opens.
    for (ProtocolType type : ProtocolType.values()) {
      try (InputStream in = rig.app.getAssets().open(type.getAssetFileName())) {
        rig.sdk.setProtocolContent(type, new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    rig.sdk.showLoginView();
    rig.settle();
    Intent intent = clickLink(0);
    assertEquals(ProtocolType.UserProtocol, intent.getSerializableExtra("type"));
    // Starting the page from the captured intent shows that it loads a URL ending in protocol.html
    // into the web view that is the layout's first child.
    PayWebViewActivity page = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
    WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.ll_sdk_web_view_layout)).getChildAt(0);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("protocol.html"));
    // On the register page, the second link of the same confirm text opens the privacy protocol.
    rig.click(R.id.tv_sdk_login_register);
    assertEquals(ProtocolType.Privacy, clickLink(1).getSerializableExtra("type"));
  }

  // The Umeng AAR's classes carry no stack map frames; instrumenting them gives them frames the JVM verifies.
  @Config(instrumentedPackages = "com.umeng")
  @Test public void oneKeyLoginThatFailsShowsTheLoginDialog() {
    rig.sdk.withThirdSDK(new UmengSDKConfig(rig.app, "standin-appkey", "standin").useOneKeyLogin("standin-secret"));
    rig.sdk.showLoginView();
    // One-key login brings no session here, so the dialog must come up. The channel given to
    // UmengSDKConfig reaches UMConfigure.
    rig.waitFor(() -> rig.shown(R.id.btn_sdk_login_submit));
    assertEquals("standin", UMConfigure.sChannel);
  }

  /**
   * Clicks the index-th ClickableSpan in the agreement text. It asserts that the started activity
   * is PayWebViewActivity and returns that Intent.
   */
  private Intent clickLink(int index) {
    TextView confirm = rig.view(R.id.tv_sdk_confirm);
    ClickableSpan[] links = ((Spanned) confirm.getText()).getSpans(0, confirm.length(), ClickableSpan.class);
    links[index].onClick(confirm);
    Intent intent = shadowOf(rig.activity).getNextStartedActivity();
    assertEquals(PayWebViewActivity.class.getName(), intent.getComponent().getClassName());
    return intent;
  }
}
