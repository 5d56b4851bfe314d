/*
 * Opens each account screen of GameSDKHelper in a Robolectric activity without a server. These
 * include the login, register and check-account pages, the protocol page, the real-name form, the
 * floating ball's user centre, password change, order pay and the agreement dialog. Screens are
 * read from the top child of the dialog's stack container, so page(), click() and shown() act on
 * the page most recently pushed. Logged-in state comes from applyRemoteSession with a user built
 * in the test. idle() advances the looper clock 100 ms after each action, and tearDown resets
 * RxJavaPlugins because one test swaps the computation scheduler.
 */
package com.game.sdk.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.game.sdk.lib.activity.PayWebViewActivity;
import com.game.sdk.lib.bean.OrderPayInfo;
import com.game.sdk.lib.bean.UserResponse;
import com.game.sdk.lib.session.ModifyPasswordViewBinder;
import com.game.sdk.lib.util.ProtocolType;
import com.game.sdk.lib.util.SDKGlobalDataDialogHelper;
import com.game.sdk.lib.widget.SDKAgreementDialog;
import com.game.sdk.lib.widget.SDKGlobalDataDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each screen of the account SDK opens in an activity the way the SDK opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKScreensTest {
    private Activity activity;
    /**
     * One instance for the whole process, which is why tearDown must undo each test's state.
     */
    private final GameSDKHelper sdk = GameSDKHelper.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Same order a host uses: init with the application, then create and resume with the game
        // activity.
        sdk.init(activity.getApplication());
        sdk.onGameActivityCreate(activity);
        sdk.onGameActivityResume(activity);
    }

    @After
    public void tearDown() {
        // The SDK is a process-wide singleton: leave no ball, page or session for the next test.
        sdk.onGameActivityPause(activity);
        SDKGlobalDataDialogHelper.getInstance().dismiss();
        sdk.clearRemoteSession();
        // Restores the default schedulers after the agreement test's TestScheduler swap.
        RxJavaPlugins.reset();
    }

    private void idle() {
        // idleFor also advances the looper clock, so messages delayed by up to 100 ms run, which a
        // plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page on top of the SDK dialog's stack. */
    private View page() {
        ViewGroup content = activity.findViewById(R.id.iv_dialog_root_content);
        // The last child is the top of the stack. Lower pages stay as earlier children.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private void click(int id) {
        // Searches the top page only, so a view with the same id on a lower page is never tapped.
        page().findViewById(id).performClick();
        idle();
    }

    private boolean shown(int id) {
        View v = page().findViewById(id);
        // Also false when any ancestor of the view is hidden.
        return v != null && v.isShown();
    }

    private void logIn() {
        UserResponse user = new UserResponse();
        user.setUserName("player1");
        user.setStCookie("cookie-1");
        // The session is applied directly with an arbitrary cookie, with no request made.
        sdk.applyRemoteSession(user);
        idle();
    }

    @Test
    public void loginOpensByPasswordAndSwitchesToMobile() {
        sdk.showLoginView();
        idle();
        assertTrue(shown(R.id.et_sdk_login_user_name));
        // Password mode is the default, and its mobile field is not shown.
        assertFalse(shown(R.id.et_sdk_login_mobile));

        click(R.id.tv_sdk_login_by_mobile);
        assertTrue(shown(R.id.et_sdk_login_mobile));
        assertFalse(shown(R.id.et_sdk_login_user_name));
        assertEquals("手机号登录", ((TextView) page().findViewById(R.id.tv_sdk_title)).getText().toString());
    }

    @Test
    public void loginLeadsToRegisterAndCheckAccount() {
        sdk.showLoginView();
        idle();
        click(R.id.tv_sdk_login_register);
        assertTrue(shown(R.id.et_sdk_register_user_name));
        // Back pops the register page and leaves the login page on top.
        click(R.id.iv_sdk_back);
        assertTrue(shown(R.id.et_sdk_login_user_name));
        click(R.id.tv_sdk_login_forget_password);
        assertTrue(shown(R.id.et_sdk_check_account_exists_username));
    }

    @Test
    public void agreementLinkOpensProtocolPage() throws Exception {
        for (ProtocolType type : ProtocolType.values()) {
            // Every protocol's asset text is stored in the SDK first, so the page it writes has
            // content.
            sdk.setProtocolContent(type, new String(activity.getAssets().open(type.getAssetFileName()).readAllBytes(), StandardCharsets.UTF_8));
        }
        sdk.showLoginView();
        idle();
        TextView confirm = page().findViewById(R.id.tv_sdk_confirm);
        Spanned text = (Spanned) confirm.getText();
        // Calls the first link in the confirm text's spans directly, as a tap on it would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(confirm);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), started.getComponent().getClassName());

        // Built with the started intent, so the page reads the same extras the SDK sent.
        PayWebViewActivity web = Robolectric.buildActivity(PayWebViewActivity.class, started).setup().get();
        assertEquals("用户协议", web.getSupportActionBar().getTitle());
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.ll_sdk_web_view_layout)).getChildAt(0);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("protocol.html"));
        String page = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
        // The written file must hold exactly the user protocol text stored above.
        assertEquals(sdk.getProtocolContent(ProtocolType.UserProtocol), page);
    }

    @Test
    public void realNameFormEnablesSubmitOnceBothFieldsAreFilled() {
        // The empty UserResponse only selects the real-name type; the form page is what is shown.
        SDKGlobalDataDialogHelper.getInstance().withRealNameType(new UserResponse()).show();
        idle();
        assertTrue(shown(R.id.cl_sdk_real_name_layout));
        assertFalse(shown(R.id.cl_sdk_real_name_auth_success_layout));
        View submit = page().findViewById(R.id.btn_sdk_real_name_auth_submit);
        ((EditText) page().findViewById(R.id.et_sdk_real_name_auth_name)).setText("张三");
        // One filled field is not enough to enable submit.
        assertFalse(submit.isEnabled());
        ((EditText) page().findViewById(R.id.et_sdk_real_name_auth_id_card)).setText("110101199001011234");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void floatingBallMenuOpensUserCentreAndItsPages() {
        logIn();
        // The ball exists only because logIn applied a session.
        View ball = activity.findViewById(R.id.iv_st_sdk_floating);
        assertTrue(ball.isShown());
        // The first tap opens the ball's menu and shows the account and exit icons.
        ball.performClick();
        idle();
        View account = activity.findViewById(R.id.iv_st_sdk_floating_account);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_st_sdk_floating_exit).getVisibility());

        account.performClick();
        idle();
        // The name comes from the session applied in logIn.
        assertEquals("当前账号：player1", ((TextView) page().findViewById(R.id.tv_sdk_user_name)).getText().toString());

        click(R.id.btn_sdk_user_profile_center_change_phone);
        assertEquals("请输入要绑定的手机号码并进行验证", ((TextView) page().findViewById(R.id.tv_sdk_head_txt)).getText().toString());
        // Back returns to the user centre, where the next button is tapped.
        click(R.id.iv_sdk_back);
        click(R.id.btn_sdk_user_profile_center_real_name_auth);
        // The real-name entry opens its success layout, which still offers a back button.
        assertTrue(shown(R.id.cl_sdk_real_name_auth_success_layout));
        assertTrue(shown(R.id.iv_sdk_back));
    }

    @Test
    public void modifyPasswordOpensFromUserCentre() {
        logIn();
        // Returns the dialog with the user centre as its first page. The binder pushed next lies
        // above it.
        SDKGlobalDataDialog dialog = SDKGlobalDataDialogHelper.getInstance().withUserProfileType();
        // What UserProfileCenterViewBinder.checkCanModifyPasswordResult does once the phone is known.
        dialog.initViewAndAddToStack(new ModifyPasswordViewBinder("player1", "13812345678", dialog));
        // Shown only after the push, so the password page is on top from the start.
        dialog.show();
        idle();
        assertTrue(shown(R.id.et_sdk_forget_password_captcha));
        // The user centre's name view is hidden under the pushed page.
        assertFalse(shown(R.id.tv_sdk_user_name));
        assertEquals("修改密码", ((TextView) page().findViewById(R.id.tv_sdk_title)).getText().toString());
    }

    @Test
    public void orderPayShowsTheOrder() {
        logIn();
        // The null second argument leaves no failure callback. The server line joins the fifth and
        // second values, "Server 1 - Hero".
        sdk.doPay(new OrderPayInfo("r1", "Hero", "6.00", "s1", "Server 1", "60 gems", "o1", ""), null);
        idle();
        assertEquals("Server 1 - Hero", ((TextView) page().findViewById(R.id.tv_sdk_order_pay_server_info)).getText().toString());
        // The price string "6.00" appears unchanged inside the label.
        assertEquals("金额：6.00元", ((TextView) page().findViewById(R.id.tv_sdk_order_pay_price)).getText().toString());
        assertTrue(shown(R.id.iv_sdk_order_pay_alipay));
        assertTrue(shown(R.id.tv_order_pay_wechat_title));
    }

    @Test
    public void agreementDialogTurnsToPermissionsThenReportsConsent() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now waits on this clock, so the dialog's timing moves
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        boolean[] agreed = {false};
        SDKAgreementDialog dialog = new SDKAgreementDialog(activity, (d, isAgree) -> {
            agreed[0] = isAgree;
            d.dismiss();
        });
        dialog.show();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        TextView content = dialog.findViewById(R.id.tv_sdk_agreement_content);
        assertTrue(content.getText().toString().contains("《用户服务协议》"));

        // The first confirm only turns the dialog to the permission page. The listener is not
        // called yet.
        dialog.findViewById(R.id.btn_sdk_agreement_confirm).performClick();
        assertEquals("权限说明", ((TextView) dialog.findViewById(R.id.tv_sdk_agreement_title)).getText().toString());
        assertFalse(agreed[0]);
        // One second on the clock lets any timer that the permission page started on the
        // computation scheduler fire before the next tap.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        dialog.findViewById(R.id.btn_sdk_agreement_confirm).performClick();
        // The listener stores true and dismisses the dialog.
        assertTrue(agreed[0]);

        // Dismissed by its listener and shown again, it still answers in the permission stage.
        dialog.show();
        idle();
        // The clock is advanced again, the same as before the first answer from this stage.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // Cancel on the permission page reports false through the same listener.
        dialog.findViewById(R.id.btn_sdk_agreement_cancel).performClick();
        assertFalse(agreed[0]);
    }
}
