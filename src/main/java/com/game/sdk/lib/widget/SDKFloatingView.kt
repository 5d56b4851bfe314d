/*
 * Shows a draggable floating button that docks to a screen edge, with two action icons that fan
 * out beside it: one sends a user-profile broadcast and one hides the button for good after a
 * confirmation dialog. append() adds the view to the activity's decor view. Touches on the main
 * image drag it within its parent, minus the top/bottom margins and any notch insets, and on
 * release it snaps to the nearer side. One field, currentFloatingState, drives everything:
 * changeFloatingState() starts timers or animations, and most states are only committed in
 * animation end callbacks. While the button sits idle, a 2.5 s timer slides it half off the edge
 * and fades it; once in REMOVE, append, show, hide, dismiss and setNotchSize return at once.
 */
package com.game.sdk.lib.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.util.Utils
import com.lxj.xpopup.XPopup
import com.smarx.notchlib.utils.ScreenUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SDKFloatingView constructor(context: Context) : FrameLayout(context) {
    private val parentLocation = Rect()
    /**
     * These four fields set the drag bounds. Top and bottom are copied from the image's layout
     * margins on the first touch, but only while they are still zero. Left and right hold the
     * notch width set by setNotchSize, which getHorizontalSafety returns when a notch rectangle
     * overlaps the button's rows.
     */
    private var bottomMargin = 0
    private var leftMargin = 0
    private var rightMargin = 0
    private var topMargin = 0
    /**
     * Cached size of the image's parent, refreshed on every ACTION_DOWN. Both stay 0 until the
     * first touch, so code that reads them before then compares against 0.
     */
    private var parentViewHeight = 0
    private var parentViewWidth = 0
    /**
     * Raw screen coordinates and view translation captured at ACTION_DOWN. Each ACTION_MOVE adds
     * the total raw delta to the start translation, so the position depends only on the finger's
     * movement since the down.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var startTranslationX = 0f
    private var startTranslationY = 0f
    /**
     * Zero means the touch slop has not been read yet; the first touch event loads it from
     * ViewConfiguration.
     */
    private var mTouchSlop = 0
    /**
     * Time of the last accepted ACTION_DOWN. A new down within 450 ms of it is rejected, and an up
     * within 120 ms of it counts as a tap.
     */
    private var lastDownTime = 0L
    /**
     * Set when a gesture begins while the button is half-hidden. In that case a small move does
     * nothing and any ACTION_UP is treated as a click.
     */
    private var touchStartedInHidden = false
    /**
     * Pending auto-hide timer. cancelHiddenTimer disposes it and sets it to null, and a new one is
     * only created in changeFloatingState(HIDDEN).
     */
    private var hiddenDisposable: Disposable? = null
    private lateinit var ivFloatingImageView: ImageView
    private lateinit var ivFloatingAccount: ImageView
    private lateinit var ivFloatingExit: ImageView
    /**
     * Starts as SHOWN, so the first changeFloatingState(HIDDEN) from append() schedules the
     * auto-hide instead of returning as a same-state no-op.
     */
    private var currentFloatingState: FloatingState = FloatingState.SHOWN

    // 缓存刘海屏的区域信息
    private val notchRectList = ArrayList<Rect>()

    init {
        init()
    }

    private fun init() {
        // The bitmap is decoded before inflation. If it is null, the image keeps whatever the
        // layout gives it.
        val floatingImage = getFloatingImage()
        LayoutInflater.from(context).inflate(R.layout.st_view_sdk_floating, this, true)
        // Clipping is turned off so the image can slide half past the edge and the action icons
        // can draw outside their bounds.
        this.clipChildren = false
        this.clipToPadding = false
        ivFloatingImageView = findViewById(R.id.iv_st_sdk_floating)
        ivFloatingAccount = findViewById(R.id.iv_st_sdk_floating_account)
        ivFloatingExit = findViewById(R.id.iv_st_sdk_floating_exit)
        if (floatingImage != null) {
            ivFloatingImageView.setImageBitmap(floatingImage)
        }
        // Touches that reach the container itself close an open action menu. Returning false
        // leaves the event unconsumed.
        setOnTouchListener { _, _ ->
            if (currentFloatingState == FloatingState.ACTION_SHOWN) {
                changeFloatingState(FloatingState.SHOWN)
            }
            false
        }
        ivFloatingImageView.setOnTouchListener { v: View, event: MotionEvent ->
            if (mTouchSlop == 0) {
                mTouchSlop = ViewConfiguration.get(v.context).scaledTouchSlop
                parentViewHeight = (v.parent as View).height
                parentViewWidth = (v.parent as View).width
                (v.parent as View).getGlobalVisibleRect(parentLocation)
                val layoutParams = v.layoutParams
                if (layoutParams is MarginLayoutParams) {
                    if (topMargin == 0) topMargin = layoutParams.topMargin
                    if (bottomMargin == 0) bottomMargin = layoutParams.bottomMargin
                }
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A down within 450 ms of the previous accepted down returns false. The view
                    // then receives none of the rest of that gesture, so this listener produces
                    // neither a drag nor a click from it.
                    if (System.currentTimeMillis() - lastDownTime < 450) {
                        return@setOnTouchListener false
                    }
                    if (mTouchSlop == 0) {
                        mTouchSlop = ViewConfiguration.get(v.context).scaledTouchSlop
                    }
                    // Parent size and slop are refreshed on each down, so a layout change between
                    // gestures is picked up before clamping.
                    parentViewHeight = (v.parent as View).height
                    parentViewWidth = (v.parent as View).width
                    (v.parent as View).getGlobalVisibleRect(parentLocation)
                    downRawX = event.rawX
                    downRawY = event.rawY
                    startTranslationX = v.translationX
                    startTranslationY = v.translationY
                    lastDownTime = System.currentTimeMillis()
                    // Stops the parent from intercepting the move events of this gesture.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    touchStartedInHidden = (currentFloatingState == FloatingState.HIDDEN)
                    // Touching the half-hidden button stops the auto-hide timer so no hide
                    // animation starts mid-gesture.
                    if (touchStartedInHidden) {
                        cancelHiddenTimer()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = event.rawX - downRawX
                    val moveY = event.rawY - downRawY
                    val moveOutOfTouchSlop = isMoveOutOfTouchSlop(moveX, moveY)
                    // From the half-hidden state, the first move past the slop snaps the button
                    // fully on screen. The start translation is then re-based on that snapped
                    // position, so the drag continues from there instead of jumping by half a
                    // width.
                    if (touchStartedInHidden && currentFloatingState == FloatingState.HIDDEN) {
                        if (!moveOutOfTouchSlop) return@setOnTouchListener true
                        showImmediatelyFromHidden(v)
                        startTranslationX = v.translationX
                        startTranslationY = v.translationY
                        changeFloatingState(FloatingState.DRAG)
                    }
                    // A visible button only becomes a drag once movement exceeds the slop. In any
                    // state other than DRAG the move is consumed without moving the view.
                    if (currentFloatingState == FloatingState.SHOWN && moveOutOfTouchSlop) {
                        changeFloatingState(FloatingState.DRAG)
                    }
                    if (currentFloatingState != FloatingState.DRAG) return@setOnTouchListener true
                    cancelHiddenTimer()
                    // Clamping example: with v.top = 100, topMargin = 40 and a drag to
                    // translationYTo = -80, the new top is 100 - 80 = 20, which is above 40, so
                    // translationYTo becomes 40 - 100 = -60. The horizontal insets are looked up
                    // for the unclamped vertical position, and the left and right limits are then
                    // applied the same way.
                    var translationXTo = startTranslationX + moveX
                    var translationYTo = startTranslationY + moveY
                    // 根据纵向位置获取横向留白（刘海屏区域），再分别修正纵向与横向的合法值
                    val (leftSafetyMargin, rightSafetyMargin) = getHorizontalSafety(v, translationYTo)
                    if (v.top + translationYTo < topMargin) {
                        // 需要连同高度一齐修正
                        translationYTo = (topMargin - v.top).toFloat()
                    }
                    if (v.top + translationYTo + v.height > parentViewHeight - bottomMargin) {
                        // 需要连同高度一齐修正
                        translationYTo = (parentViewHeight - bottomMargin - v.height - v.top).toFloat()
                    }
                    // 水平方向的留白尺寸需要根据具体的高度区域获取
                    if (v.left + translationXTo < leftSafetyMargin) {
                        translationXTo = (leftSafetyMargin - v.left).toFloat()
                    }
                    // Right limit example: with parentViewWidth = 1080, a 120 px wide view at left
                    // 0 and a 60 px right inset, translationXTo is capped at 1080 - 60 - 120 - 0 =
                    // 900.
                    if (v.left + translationXTo + v.width > parentViewWidth - rightSafetyMargin) {
                        translationXTo =
                            (parentViewWidth - rightSafetyMargin - v.width - v.left).toFloat()
                    }
                    v.translationX = translationXTo
                    v.translationY = translationYTo
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The flag is read and then cleared first, so every exit path below leaves it
                    // reset for the next gesture.
                    val startTouchInHidden = touchStartedInHidden
                    touchStartedInHidden = false
                    // A drag ends with the snap-to-edge animation, whose end callback restores
                    // SHOWN and rearms auto-hide. No click is sent.
                    if (currentFloatingState == FloatingState.DRAG) {
                        doPullOverAnimation(v)
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        v.isPressed = false
                        return@setOnTouchListener true
                    }
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    v.isPressed = false
                    // A gesture that began half-hidden and never left the slop counts as a click
                    // on any ACTION_UP, however long it lasted. The click handler then opens the
                    // action menu from HIDDEN.
                    if (startTouchInHidden) {
                        if (event.action == MotionEvent.ACTION_UP) {
                            v.performClick()
                        }
                        return@setOnTouchListener true
                    }
                    // Otherwise only a short press counts: an up within 120 ms of the down. A
                    // longer press without movement does nothing.
                    if (event.action == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastDownTime < 120) {
                        v.performClick()
                    }
                }
            }
            // Every event that reaches this point is consumed, so the image never runs its normal
            // click detection. Clicks come only from the performClick calls above.
            true
        }
        ivFloatingImageView.setOnClickListener { v: View? ->
            when (currentFloatingState) {
                FloatingState.HIDDEN -> {
                    changeFloatingState(FloatingState.ACTION_SHOWN)
                }
                FloatingState.SHOWN -> {
                    changeFloatingState(FloatingState.ACTION_SHOWN)
                }
                FloatingState.ACTION_SHOWN -> {
                    changeFloatingState(FloatingState.SHOWN)
                }
                else -> {}
            }
        }
        // Stops the auto-hide timer and sends a local broadcast. The handler must be registered
        // with LocalBroadcastManager for that action string.
        ivFloatingAccount.setOnClickListener { v: View? ->
            cancelHiddenTimer()
            // 发送 用户中心的message
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("ST_ACTION_USER_PROFILE"))
        }
        // Shows a confirmation dialog built on the SDK helper's context. Confirming removes the
        // child views and switches to REMOVE, after which the guarded public methods return
        // immediately.
        ivFloatingExit.setOnClickListener { v: View? ->
            // 弹出提示框
            XPopup.Builder(GameSDKHelper.getInstance().getContext())
                .asConfirm("提示",
                    "隐藏后，浮窗消失\n本次登录将不会出现浮窗",
                    "取消", "确定",
                    {
                        removeAllViews() // 只移除子View
                        changeFloatingState(FloatingState.REMOVE)
                    }, {}, false, R.layout.st_view_sdk_confirm_dialog).show()
        }
    }

    /**
     * 设置刘海屏的边距宽度
     */
    fun setNotchSize(notchSize: Int) {
        // Ignored after REMOVE and for sizes of zero or less. The same width is used on both
        // sides. If no notch rectangles are known yet, a left strip of that width is added so
        // getHorizontalSafety has something to overlap; its height is the parent's height, or 2000
        // before the parent has been measured. The image's own left and right layout margins are
        // then zeroed.
        if (isRemoveType()) return
        if (notchSize <= 0) return
        leftMargin = notchSize
        rightMargin = notchSize
        var addToNullRect = notchRectList.isEmpty()
        if (addToNullRect) {
            // 父容器高度尚未获取时，按2000设定
            val rectHeight = if (parentViewHeight > 0) parentViewHeight else 2000
            notchRectList.add(Rect(0, 0, notchSize, rectHeight))
        }
        // 校验是否存在预设的MarginLayoutParams参数
        val layoutParams = ivFloatingImageView.layoutParams
        if (layoutParams is MarginLayoutParams) {
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            ivFloatingImageView.layoutParams = layoutParams
        }
    }

    /**
     * 设置完整的刘海屏空间信息
     */
    fun setNotchRect(rectList: ArrayList<Rect>) {
        // The list is replaced before the empty check, so an empty list clears all insets from
        // getHorizontalSafety, although leftMargin and rightMargin keep their old values. Only the
        // first rectangle sets the width. One touching the left edge, e.g. (0, 0, 80, h), gives
        // 80. One reaching the right edge, e.g. left 1000 on a 1080 wide parent, gives 1080 - 1000
        // = 80. Before the first touch parentViewWidth is 0, so the second case yields a negative
        // width, which setNotchSize ignores.
        notchRectList.clear()
        notchRectList.addAll(rectList)
        if (rectList.isEmpty()) {
            return
        }
        val leftRect = rectList.get(0)
        if (leftRect.left == 0 && leftRect.right > 0) {
            setNotchSize(leftRect.right)
        } else if (leftRect.right >= parentViewWidth && leftRect.left > 0) {
            setNotchSize(parentViewWidth - leftRect.left)
        }
    }

    /**
     * Returns the left and right insets for a button placed at the given translationY. A notch
     * rectangle only counts if it overlaps the button's vertical span. One within 20 px of the
     * left edge supplies leftMargin, and one within 20 px of the right edge supplies rightMargin.
     * Example: after setNotchSize(80), notch (0, 0, 80, 2000) and a view at top 100 with height
     * 120 overlap, giving (80, 0) on a 1080 wide parent. An empty list gives (0, 0).
     */
    private fun getHorizontalSafety(v: View, translationY: Float): HorizontalSafety {
        if (notchRectList.isEmpty()) {
            return HorizontalSafety(0, 0)
        }
        val top = v.top + translationY.toInt()
        val bottom = top + v.height
        var leftMargin = 0
        var rightMargin = 0
        for (rect in notchRectList) {
            val overlapTop = max(top, rect.top)
            val overlapBottom = min(bottom, rect.bottom)
            // Spans are half-open, so a notch that ends exactly where the button starts does not
            // count.
            if (overlapTop >= overlapBottom) {
                continue
            }
            if (leftMargin <= 0 && rect.left <= 20) {
                leftMargin = this.leftMargin
            }
            if (rightMargin <= 0 && rect.right >= parentViewWidth - 20) {
                rightMargin = this.rightMargin
            }
            // Stops once both sides have an inset; a rectangle that meets both edge tests sets
            // both at once.
            if (leftMargin > 0 && rightMargin > 0) {
                break
            }
        }
        return HorizontalSafety(leftMargin, rightMargin)
    }

    /**
     * 当前包裹View是否已经挂载
     */
    fun hasParent(): Boolean {
        // Checks the parent's child list as well as the parent reference, and casts the parent to
        // ViewGroup.
        if (parent == null) return false
        return (parent as ViewGroup).indexOfChild(this) >= 0
    }

    /**
     * 暂时隐藏View
     */
    fun hide() {
        // Also stops the auto-hide timer, so the timer does not start a hide animation while the
        // view is gone.
        if (isRemoveType()) return
        this.visibility = GONE
        cancelHiddenTimer()
    }

    /**
     * 显示View
     */
    fun show() {
        // Only restores visibility and requests HIDDEN. That starts the auto-hide timer unless the
        // button is already HIDDEN or the menu is open.
        if (isRemoveType()) return
        this.visibility = VISIBLE
        changeFloatingState(FloatingState.HIDDEN)
    }

    /**
     * 获取全屏范围的信息，包括width/height
     */
    private fun Activity.getRealScreenSize(): IntArray {
        val widthAndHeight = IntArray(2)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            val rect = metrics.bounds
            widthAndHeight[0] = rect.width()
            widthAndHeight[1] = rect.height()
        } else {
            val displayMetrics = DisplayMetrics()
            val defaultDisplay = windowManager.defaultDisplay
            defaultDisplay.getRealMetrics(displayMetrics)
            widthAndHeight[0] = displayMetrics.widthPixels
            widthAndHeight[1] = displayMetrics.heightPixels
        }
        return widthAndHeight
    }

    /**
     * 添加View至容器
     */
    fun append(activity: Activity) {
        // Does nothing after REMOVE or when the view is already attached. The image's side margins
        // are zeroed, and the container is added to the decor view at the screen size reported by
        // ScreenUtil. Requesting HIDDEN then starts the 2.5 s auto-hide from the initial SHOWN
        // state.
        if (isRemoveType()) return
        if (hasParent()) return
        this.visibility = VISIBLE
        val (screenWidth, screenHeight) = ScreenUtil.getScreenSize(activity)
        val imageLayoutParams = ivFloatingImageView.layoutParams
        if (imageLayoutParams is MarginLayoutParams) {
            imageLayoutParams.leftMargin = 0
            imageLayoutParams.rightMargin = 0
        }
        val decorLayoutParams = ViewGroup.LayoutParams(screenWidth, screenHeight)
        // 添加至DecorView
        (activity.window.decorView as ViewGroup).addView(this, decorLayoutParams)
        changeFloatingState(FloatingState.HIDDEN)
    }

    /**
     * 移除该View
     */
    fun dismiss(activity: Activity) {
        // Detaching also disposes the auto-hide timer, so the timer does not fire on a detached
        // view.
        if (isRemoveType()) return
        if (!hasParent()) return
        (activity.window.decorView as ViewGroup).removeView(this)
        cancelHiddenTimer()
    }

    /**
     * Activity解绑，也代表浮窗彻底销毁
     */
    fun remove(activity: Activity) {
        // Order matters: dismiss checks isRemoveType, so it must run before the state becomes
        // REMOVE or it would return without detaching.
        dismiss(activity)
        changeFloatingState(FloatingState.REMOVE)
    }

    private fun getFloatingImage(): Bitmap? {
        // 打开st_logo.png文件
        return try {
            // use closes the asset stream even if decoding throws. Any failure, including a
            // missing asset, is logged and yields null.
            context.assets.open("st_logo.png").use {
                BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 释放松手之后的回弹动画效果
     */
    private fun doPullOverAnimation(v: View) {
        // The side is chosen by the button's center. With parentViewWidth 1080, left 0, width 120
        // and translationX 500, the center at 560 is past 540, so it animates to 1080 - 120 - 0 -
        // rightInset. Otherwise it animates to -left + leftInset, flush with the left edge plus
        // the inset.
        val (leftSafetyMargin, rightSafetyMargin) = getHorizontalSafety(v, v.translationY)
        val targetAnim: ObjectAnimator = if (v.translationX + (v.width shr 1) + v.left
            > (parentViewWidth shr 1)
        ) {
            // 修正为向右侧回弹
            ObjectAnimator.ofFloat(
                v, "translationX", v.translationX,
                (parentViewWidth - v.width - v.left - rightSafetyMargin).toFloat()
            )
        } else {
            // 修正为向左侧回弹
            ObjectAnimator.ofFloat(
                v, "translationX", v.translationX,
                (-v.left + leftSafetyMargin).toFloat()
            )
        }
        // The end callback sets SHOWN directly and then requests HIDDEN. That cancels any old
        // timer and starts a fresh 2.5 s countdown from the drop.
        targetAnim.addListener(object : DefaultAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                setCurrentFloatingState(FloatingState.SHOWN)
                changeFloatingState(FloatingState.HIDDEN)
            }
        })
        targetAnim.duration = 200
        targetAnim.start()
    }

    /**
     * 判断View布局当中是否属于右边的区域
     */
    private fun isInRightHalfScreen(v: View): Boolean {
        // Tests the left edge against half the parent width, not the center. This decides which
        // way the button slides when hiding or showing, and which way the icons fan out.
        return v.translationX + v.left > (parentViewWidth shr 1)
    }

    /**
     * 取消透明度隐藏的定时器（若原本存在）
     */
    private fun cancelHiddenTimer() {
        // Can be called with no timer pending, and always leaves hiddenDisposable null.
        val timer = hiddenDisposable
        if (timer != null && !timer.isDisposed) {
            timer.dispose()
        }
        hiddenDisposable = null
    }

    private fun isMoveOutOfTouchSlop(moveX: Float, moveY: Float): Boolean {
        // Either axis alone can exceed the slop. The comparison is strict, so a move of exactly
        // the slop does not count.
        return abs(moveX) > mTouchSlop || abs(moveY) > mTouchSlop
    }

    private fun showImmediatelyFromHidden(v: View) {
        // 立即把半隐藏的View移回完整显示的位置
        val targetTranslationX: Float
        // Reverses the hide offset without animating: on the right half the button moves left by
        // half its width, otherwise right. The listener is cleared before cancelling, so a pending
        // hide end callback does not set HIDDEN afterwards.
        val halfOfWidth = (v.width / 2f)
        val originTranslationX = v.translationX
        targetTranslationX = if (isInRightHalfScreen(v)) {
            originTranslationX - halfOfWidth
        } else {
            originTranslationX + halfOfWidth
        }
        v.animate().setListener(null)
        v.animate().cancel()
        v.alpha = DEFAULT_SHOWN_ALPHA
        v.translationX = targetTranslationX
        setCurrentFloatingState(FloatingState.SHOWN)
    }

    private fun doShownAnimation(listener: Animator.AnimatorListener) {
        // Slides the image back in by half its width toward the inside and restores the shown
        // alpha. Only onAnimationEnd is forwarded to the caller's listener. Example: width 120 at
        // translationX 1020 on the right half ends at 960.
        val halfOfWidth = (ivFloatingImageView.width / 2f)
        val originTranslationX = ivFloatingImageView.translationX
        val translationXPlus = originTranslationX + halfOfWidth
        val translationXMinus = originTranslationX - halfOfWidth
        ivFloatingImageView.animate().alpha(DEFAULT_SHOWN_ALPHA)
            .translationX(if (isInRightHalfScreen(ivFloatingImageView)) translationXMinus else translationXPlus)
            .setListener(object : DefaultAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    listener.onAnimationEnd(animation)
                }
            }).start()
    }

    private fun doHideAnimation() {
        // 根据目前状态判断是否要执行隐藏动画
        if (currentFloatingState == FloatingState.HIDDEN) {
            return
        }
        val halfOfWidth = (ivFloatingImageView.width / 2f)
        val originTranslationX = ivFloatingImageView.translationX
        val translationXPlus = originTranslationX + halfOfWidth
        val translationXMinus = originTranslationX - halfOfWidth
        ivFloatingImageView.animate().alpha(DEFAULT_HIDDEN_ALPHA).translationX(
            if (isInRightHalfScreen(ivFloatingImageView)) translationXPlus else translationXMinus)
            .setListener(object : DefaultAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    setCurrentFloatingState(FloatingState.HIDDEN)
                }
            }).start()
    }

    private fun openActionMenu() {
        // Both icons start at the image's translation and slide outward along X only: the account
        // icon by ACTION_MENU_ICON_OFFSET_X, the exit icon by 1.85 times that, leftward when the
        // image is on the right half. The Y animators hold translationY at the image's value.
        // ACTION_SHOWN is committed only when the 200 ms set ends.
        if (currentFloatingState == FloatingState.ACTION_SHOWN) {
            return
        }
        val originTranslationX = ivFloatingImageView.translationX
        val originTranslationY = ivFloatingImageView.translationY

        // 第一个Icon
        ivFloatingAccount.visibility = VISIBLE
        val targetTranslationX1 = if (isInRightHalfScreen(ivFloatingImageView)) {
            originTranslationX - ACTION_MENU_ICON_OFFSET_X
        } else {
            originTranslationX + ACTION_MENU_ICON_OFFSET_X
        }
        val animatorX1 = ObjectAnimator.ofFloat(
            ivFloatingAccount, "translationX",
            originTranslationX, targetTranslationX1
        )
        val animatorY1 = ObjectAnimator.ofFloat(
            ivFloatingAccount, "translationY",
            originTranslationY, originTranslationY
        )
        val animatorA1 = ObjectAnimator.ofFloat(ivFloatingAccount, "alpha", 0f, 1f)
        // 第二个Icon
        ivFloatingExit.visibility = VISIBLE
        val targetTranslationX2 = if (isInRightHalfScreen(ivFloatingImageView)) {
            originTranslationX - ACTION_MENU_ICON_OFFSET_X * ACTION_MENU_OFFSET_PERCENT
        } else {
            originTranslationX + ACTION_MENU_ICON_OFFSET_X * ACTION_MENU_OFFSET_PERCENT
        }
        val animatorX2 = ObjectAnimator.ofFloat(
            ivFloatingExit, "translationX",
            originTranslationX, targetTranslationX2
        )
        val animatorY2 = ObjectAnimator.ofFloat(
            ivFloatingExit, "translationY",
            originTranslationY, originTranslationY
        )
        val animatorA2 = ObjectAnimator.ofFloat(ivFloatingExit, "alpha", 0f, 1f)

        // 属性动画
        val animatorSet = AnimatorSet().setDuration(200)
        animatorSet.addListener(object : DefaultAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                setCurrentFloatingState(FloatingState.ACTION_SHOWN)
            }
        })
        animatorSet.playTogether(
            animatorX1, animatorY1, animatorA1,
            animatorX2, animatorY2, animatorA2
        )
        animatorSet.start()
    }

    private fun closeActionMenu() {
        // Recomputes the same targets as openActionMenu and plays them back to the image's
        // position. The end callback hides both icons and requests HIDDEN. By then the caller has
        // set SHOWN, so the auto-hide timer starts.
        if (currentFloatingState != FloatingState.ACTION_SHOWN) {
            return
        }
        val originTranslationX = ivFloatingImageView.translationX
        val originTranslationY = ivFloatingImageView.translationY
        // 第一个Icon
        val targetTranslationX1 = if (isInRightHalfScreen(ivFloatingImageView)) {
            originTranslationX - ACTION_MENU_ICON_OFFSET_X
        } else {
            originTranslationX + ACTION_MENU_ICON_OFFSET_X
        }
        val animatorX1 = ObjectAnimator.ofFloat(
            ivFloatingAccount, "translationX",
            targetTranslationX1, originTranslationX
        )
        val animatorY1 = ObjectAnimator.ofFloat(
            ivFloatingAccount, "translationY",
            originTranslationY, originTranslationY
        )
        val animatorA1 = ObjectAnimator.ofFloat(ivFloatingAccount, "alpha", 1f, 0f)
        // 第二个Icon
        val targetTranslationX2 = if (isInRightHalfScreen(ivFloatingImageView)) {
            originTranslationX - ACTION_MENU_ICON_OFFSET_X * ACTION_MENU_OFFSET_PERCENT
        } else {
            originTranslationX + ACTION_MENU_ICON_OFFSET_X * ACTION_MENU_OFFSET_PERCENT
        }
        val animatorX2 = ObjectAnimator.ofFloat(
            ivFloatingExit, "translationX",
            targetTranslationX2, originTranslationX
        )
        val animatorY2 = ObjectAnimator.ofFloat(
            ivFloatingExit, "translationY",
            originTranslationY, originTranslationY
        )
        val animatorA2 = ObjectAnimator.ofFloat(ivFloatingExit, "alpha", 1f, 0f)
        // 属性动画
        val animatorSet = AnimatorSet().setDuration(200)
        animatorSet.addListener(object : DefaultAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                changeFloatingState(FloatingState.HIDDEN)
                ivFloatingAccount.visibility = GONE
                ivFloatingExit.visibility = GONE
            }
        })
        animatorSet.playTogether(
            animatorX1, animatorY1, animatorA1,
            animatorX2, animatorY2, animatorA2
        )
        animatorSet.start()
    }

    /**
     * Sets the state with no side effects. Animation callbacks use it to commit a state, while
     * changeFloatingState runs the transitions.
     */
    private fun setCurrentFloatingState(targetState: FloatingState) {
        this.currentFloatingState = targetState
    }

    private fun isRemoveType(): Boolean {
        return this.currentFloatingState == FloatingState.REMOVE
    }

    /**
     * 切换浮窗的状态
     */
    private fun changeFloatingState(targetState: FloatingState) {
        // Requests for the current state are ignored. HIDDEN, SHOWN and ACTION_SHOWN mostly start
        // a timer or animation whose callbacks commit the state later. SHOWN from ACTION_SHOWN is
        // set at once, and so are DRAG and REMOVE.
        if (this.currentFloatingState == targetState) {
            return
        }
        when (targetState) {
            FloatingState.HIDDEN -> {
                // While the menu is open the auto-hide is not armed; closing the menu requests it
                // again.
                if (currentFloatingState == FloatingState.ACTION_SHOWN) {
                    // 特殊处理 action show/hide的场景
                    return
                }
                cancelHiddenTimer()
                // The delay runs on the io scheduler, and the hide animation is posted back to the
                // main thread, where view animations must run.
                hiddenDisposable = Single.timer(
                    DEFAULT_HIDDEN_DELAY_TIME,
                    TimeUnit.MILLISECONDS,
                    Schedulers.io()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { doHideAnimation() }
            }
            FloatingState.SHOWN -> {
                if (this.currentFloatingState == FloatingState.ACTION_SHOWN) {
                    // 特殊处理，此种场景直接收起弹窗
                    closeActionMenu()
                    setCurrentFloatingState(targetState)
                    return
                }
                // Slides the button back in. When that ends the state becomes SHOWN and auto-hide
                // is rearmed.
                doShownAnimation(object : DefaultAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        setCurrentFloatingState(FloatingState.SHOWN)
                        // 切换为 隐藏 状态
                        changeFloatingState(FloatingState.HIDDEN)
                    }
                })
            }
            FloatingState.ACTION_SHOWN -> {
                // The timer is stopped so the button does not hide while the menu is open. From
                // HIDDEN the button first slides fully back in, and the menu opens when that ends.
                cancelHiddenTimer()
                // 需要判断之前是否处于HIDDEN状态
                if (currentFloatingState == FloatingState.HIDDEN) {
                    // 弹出Action需要先显示至SHOWN状态
                    doShownAnimation(object : DefaultAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            openActionMenu()
                        }
                    })
                } else {
                    openActionMenu()
                }
            }
            // Set at once with no animation. Leaving DRAG happens through the snap animation's
            // callback.
            FloatingState.DRAG, FloatingState.REMOVE -> {
                setCurrentFloatingState(targetState)
            }
        }
    }

    companion object {
        private const val TAG = "SDKFloatingView"

        // 浮窗菜单项的横向偏移
        private val ACTION_MENU_ICON_OFFSET_X = Utils.dp2px(50f)

        /**
         * Multiplier on ACTION_MENU_ICON_OFFSET_X for the exit icon, placing it further from the
         * button than the account icon.
         */
        private const val ACTION_MENU_OFFSET_PERCENT = 1.85f

        // 显示状态的透明度
        private const val DEFAULT_SHOWN_ALPHA = 0.9f

        // 隐藏状态的透明度
        private const val DEFAULT_HIDDEN_ALPHA = 0.6f

        // 2.5s后自动切换至隐藏状态
        private const val DEFAULT_HIDDEN_DELAY_TIME = 2500L
    }
}
