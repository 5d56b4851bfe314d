package com.zalvidor.bellebex.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class CloudGameManagerTest {
    private Activity activity;
    private final CloudGameManager manager = CloudGameManager.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setActivityWeakReference(activity);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void floatingIconSnapsToEdgeDimsOnUiThreadAndTapsReachGameProcessOnly() throws Exception {
        int[] calls = {0};
        manager.showFloatingView(() -> calls[0]++);
        idle(100);
        assertTrue(manager.isShowCloudGameFloatView());
        CloudFloatingView view = manager.floatingView;
        ImageView iv = view.ivFloating;
        int parentWidth = view.getWidth();
        assertTrue(parentWidth > 0);

        // Drag into the right half: on release it slides to the right edge and the dim is scheduled.
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        TimerTask[] task = {null};
        long[] delay = {0};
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
        assertEquals(parentWidth - iv.getWidth() - iv.getLeft() - rightMargin, iv.getTranslationX(), 0.01f);
        assertEquals(60200L, delay[0]);
        Thread timerThread = new Thread(task[0]);
        timerThread.start();
        timerThread.join();
        assertEquals(1.0f, iv.getAlpha(), 0f); // not set from the timer thread itself
        idle(0);
        assertEquals(0.7f, iv.getAlpha(), 0f);

        // Taps call back only while the ":game" process runs (the release above was one too).
        idle(1000);
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        touch(iv, MotionEvent.ACTION_UP, 10);
        assertEquals(0, calls[0]);
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
        game.processName = activity.getPackageName() + ":game";
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(game));
        idle(1000);
        touch(iv, MotionEvent.ACTION_DOWN, 10);
        touch(iv, MotionEvent.ACTION_UP, 10);
        assertEquals(1, calls[0]);

        manager.dismissFloatingView();
        assertFalse(manager.isShowCloudGameFloatView());
    }

    @Test
    public void startViewButtonsFollowLoadingAndTextAndStartCallsListener() {
        int[] started = {0};
        manager.setListener(() -> started[0]++);
        manager.showStartView(false, "tip");
        CloudGameStartView view = manager.startView;
        assertTrue(view.hasParent());
        assertEquals("tip", view.textView.getText().toString());
        assertEquals(View.GONE, view.ivBack.getVisibility());
        assertEquals(View.VISIBLE, view.ivStart.getVisibility());

        manager.showStartView(true, "离线挂机");
        assertEquals(View.VISIBLE, view.ivBack.getVisibility());
        assertEquals(View.GONE, view.ivStart.getVisibility());
        manager.showStartView(true, "开启自动战斗");
        assertEquals(View.VISIBLE, view.ivStart.getVisibility());
        manager.showStartView(false, "当前区服暂不支持");
        assertEquals(View.GONE, view.ivStart.getVisibility());
        assertEquals(View.VISIBLE, view.ivBack.getVisibility());
        assertEquals(R.drawable.st_cloud_game_know, shadowOf(view.ivBack.getBackground()).getCreatedFromResId());

        manager.showStartView(false, "tip");
        view.ivStart.performClick();
        assertEquals(1, started[0]);
        assertEquals(View.INVISIBLE, view.getVisibility());
        for (int id : new int[]{R.id.iv_close, R.id.iv_back}) {
            manager.showStartView(true, "tip");
            assertEquals(View.VISIBLE, view.getVisibility());
            view.findViewById(id).performClick();
            assertEquals(View.INVISIBLE, view.getVisibility());
        }
        manager.dismissTipDialog();
        assertFalse(view.hasParent());
    }

    @Test
    public void resultMessageShowsTextInTipAndIsDismissed() {
        manager.showResult("云游戏已开启");
        CloudGameManager.ResultMessageView view = manager.resultView;
        assertTrue(view.hasParent());
        assertEquals("云游戏已开启", view.tvTip.getText().toString());
        manager.dismissTipDialog();
        assertFalse(view.hasParent());
    }
}
