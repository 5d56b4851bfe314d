/*
 * Drives the cloud-game overlays of a live DMSGameActivity through PlatformSDK: the floating icon,
 * the start view and the result tip. Each test builds the activity from an intent carrying the
 * cloud extras. It then checks that the views attach to the window's decor view, react to touches
 * or clicks, and send their calls to Unity. The singleton manager keeps the views in fields, so
 * the tests read them there after the call that shows them. tearDown destroys the activity unless
 * a test already did, then ends the host process.
 */
package com.zalvidor.bellebex.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.game.dms.activity.DMSGameActivity;
import com.zalvidor.main.BaseApplication;
import com.zalvidor.main.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The cloud-game views as the engine asks for them in the game activity, through PlatformSDK and its project behaviour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CloudGameManagerTest {
    private final CloudGameManager manager = CloudGameManager.getInstance();
    private ActivityController<DMSGameActivity> game;
    /**
     * Position in UnityPlayer's sent-message list up to which messages have already been seen.
     */
    private int unitySeen;

    @Before
    public void setUp() {
        // The exit is refused before the activity is built, so an exit asked for during a test
        // does not end the run; tearDown's Host.endProcess pairs with it.
        Host.refuseExit();
        // These extras come back in the JSON the start button sends: cloudDeviceId 7 as cloudId,
        // cookie ck as stCookie, plus gameGroupDir g, packageIndex 3 and tid t9.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMSGameActivity.class)
                .putExtra("gameGroupDir", "g").putExtra("packageIndex", 3).putExtra("tid", "t9")
                .putExtra("cookie", "ck").putExtra("cloudDeviceId", 7);
        game = Robolectric.buildActivity(DMSGameActivity.class, intent).setup();
        // Messages sent while the activity was set up are skipped, so unity() returns only what a
        // test triggers.
        unitySeen = UnityPlayer.getSentMessages().size();
    }

    @After
    public void tearDown() throws Exception {
        // The floating-icon test destroys the activity itself to check cleanup, so a second
        // destroy is skipped.
        if (!game.get().isDestroyed()) game.pause().stop().destroy();
        Host.endProcess();
    }

    /**
     * Returns the messages sent since the last call and moves the mark forward, so each assertion
     * sees its own slice; with nothing new it returns an empty list.
     */
    private List<String> unity() {
        List<String> all = UnityPlayer.getSentMessages();
        List<String> mine = new ArrayList<>(all.subList(unitySeen, all.size()));
        unitySeen = all.size();
        return mine;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every posted message that falls
        // due in that time, including animation frames and delayed runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x with y fixed at 10 and no meta state; the down time equals
        // the event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void floatingIconShownRestoredAfterRecreationSnapsDimsAndTapsReachTheEngine() throws Exception {
        PlatformSDK.showCloudGameFloatingIcon();
        assertTrue(PlatformSDK.projectBehavior.isShowCloudGameFloatView());
        game.recreate(); // the flag saved with the state brings the icon back on the new activity
        idle(100);
        CloudFloatingView view = manager.floatingView;
        // The icon is now a child of the new activity's decor view.
        assertSame(game.get().getWindow().getDecorView(), view.getParent());
        assertTrue(PlatformSDK.projectBehavior.isShowCloudGameFloatView());
        ImageView iv = view.ivFloating;
        int parentWidth = view.getWidth();
        assertTrue(parentWidth > 0);

        // Drag into the right half: on release it slides to the right edge and the dim is scheduled.
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        // One-element arrays let the anonymous Timer below record the task and delay it receives,
        // because an inner class can only capture effectively final locals.
        TimerTask[] task = {null};
        long[] delay = {0};
        // The timer is swapped in after ACTION_DOWN and before the release, so the dim scheduled
        // on release is caught here instead of running on a real timer thread.
        view.alphaTimer = new Timer(true) {
            @Override
            public void schedule(TimerTask t, long d) {
                task[0] = t;
                delay[0] = d;
            }
        };
        touch(iv, MotionEvent.ACTION_MOVE, parentWidth - 20);
        touch(iv, MotionEvent.ACTION_UP, parentWidth - 20);
        idle(500);
        int rightMargin = ((ViewGroup.MarginLayoutParams) iv.getLayoutParams()).rightMargin;
        // The icon has snapped fully right: its translation fills the room left of its right
        // margin. For example, a 1080-wide parent with a 100-wide icon at left 0 and right margin
        // 20 gives 1080 - 100 - 0 - 20 = 960.
        assertEquals(parentWidth - iv.getWidth() - iv.getLeft() - rightMargin, iv.getTranslationX(), 0.01f);
        // The dim is scheduled 60200 ms after the release.
        assertEquals(60200L, delay[0]);
        // Runs the captured task off the main thread, as a timer would; join makes sure it has
        // finished before alpha is read.
        Thread timerThread = new Thread(task[0]);
        timerThread.start();
        timerThread.join();
        assertEquals(1.0f, iv.getAlpha(), 0f); // not set from the timer thread itself
        // Running the posted work applies the dimmed alpha of 0.7.
        idle(0);
        assertEquals(0.7f, iv.getAlpha(), 0f);

        // Taps reach the engine only while the ":game" process runs (the release above was one too).
        idle(1000);
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        touch(iv, MotionEvent.ACTION_UP, 10);
        // With no ':game' process listed, a full tap sends nothing to Unity.
        assertEquals(List.of(), unity());
        ActivityManager.RunningAppProcessInfo gameProcess = new ActivityManager.RunningAppProcessInfo();
        gameProcess.processName = game.get().getPackageName() + ":game";
        // The shadow ActivityManager now lists the package's ':game' process, which is what lets
        // the next full tap reach the engine.
        shadowOf(game.get().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(gameProcess));
        idle(1000);
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        touch(iv, MotionEvent.ACTION_CANCEL, 10); // a cancelled press is no tap
        assertEquals(List.of(), unity());
        idle(1000);
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        touch(iv, MotionEvent.ACTION_UP, 10);
        assertEquals(List.of("PlatformSDK.onClickCloudGameFloatingIcon()"), unity());

        // Destroying the activity detaches the icon, drops its timer and clears the show flag, so
        // a later activity starts without it.
        game.pause().stop().destroy();
        assertFalse(view.hasParent());
        assertNull(view.alphaTimer);
        assertFalse(PlatformSDK.projectBehavior.isShowCloudGameFloatView());
    }

    @Test
    public void startViewTextsSwitchItsButtonsAndStartStartsTheCloudGame() {
        // With false and a plain tip, only the start button shows. The flag and the text together
        // decide which buttons appear, as the cases below check.
        PlatformSDK.projectBehavior.showStartCloudGameView(game.get(), false, "tip");
        CloudGameStartView view = manager.startView;
        assertSame(game.get().getWindow().getDecorView(), view.getParent());
        assertEquals("tip", view.textView.getText().toString());
        assertEquals(View.GONE, view.ivBack.getVisibility());
        assertEquals(View.VISIBLE, view.ivStart.getVisibility());

        // The text can override the flag. With true, the first text hides start and shows back,
        // while the second text keeps start. With false, the third text shows back, drawn from
        // st_cloud_game_know, in place of start.
        PlatformSDK.projectBehavior.showStartCloudGameView(game.get(), true, "离线挂机");
        assertEquals(View.VISIBLE, view.ivBack.getVisibility());
        assertEquals(View.GONE, view.ivStart.getVisibility());
        PlatformSDK.projectBehavior.showStartCloudGameView(game.get(), true, "开启自动战斗");
        assertEquals(View.VISIBLE, view.ivStart.getVisibility());
        PlatformSDK.projectBehavior.showStartCloudGameView(game.get(), false, "当前区服暂不支持");
        assertEquals(View.GONE, view.ivStart.getVisibility());
        assertEquals(View.VISIBLE, view.ivBack.getVisibility());
        assertEquals(R.drawable.st_cloud_game_know, shadowOf(view.ivBack.getBackground()).getCreatedFromResId());

        PlatformSDK.projectBehavior.showStartCloudGameView(game.get(), false, "tip");
        view.ivStart.performClick();
        // The JSON is built from the intent extras. Clicking start also hides the view, leaving it
        // attached as INVISIBLE rather than removing it.
        assertEquals(List.of("PlatformSDK.onStartCloudGame({\"cloudId\":7,\"gameGroupDir\":\"g\",\"stCookie\":\"ck\",\"packageIndex\":3,\"tid\":\"t9\"})"), unity());
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Close and back each hide the same view instance; showing it again makes it visible.
        for (int id : new int[]{R.id.iv_close, R.id.iv_back}) {
            PlatformSDK.projectBehavior.showStartCloudGameView(game.get(), true, "tip");
            assertEquals(View.VISIBLE, view.getVisibility());
            view.findViewById(id).performClick();
            assertEquals(View.INVISIBLE, view.getVisibility());
        }
        // closeCloudGameDialog detaches the view from the window instead of only hiding it.
        PlatformSDK.closeCloudGameDialog();
        assertFalse(view.hasParent());
    }

    @Test
    public void resultMessageShowsItsTextInTheTipAndIsDismissed() {
        // The result tip is a separate view held by the manager; closeCloudGameDialog removes it
        // just as it removes the start view.
        PlatformSDK.projectBehavior.showCloudGameResultMessage(game.get(), "云游戏已开启");
        CloudGameManager.ResultMessageView view = manager.resultView;
        assertSame(game.get().getWindow().getDecorView(), view.getParent());
        assertEquals("云游戏已开启", view.tvTip.getText().toString());
        PlatformSDK.closeCloudGameDialog();
        assertFalse(view.hasParent());
    }
}
