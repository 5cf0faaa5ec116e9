/*
 * Drags its child along one axis with ViewDragHelper. During a drag, each new position goes to the
 * swipe-back listener as the share of the layout dragged and the raw offset. On release, a share
 * below the back factor settles the child back at the origin. Otherwise the layout either finishes
 * at once, or sets slidingOut and settles the child past the edge it moved toward, and finish runs
 * when the helper goes idle. computeScroll keeps the settle moving frame by frame.
 */
package com.foodsoul.presentation.base.view.swipeLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs
import kotlin.math.sign
import swipe.SwipeDirection

/**
 * Lets its child be dragged in the set direction. The drag goes to the swipe-back listener as a
 * fraction of the layout's size; a release past the back factor calls the finish listener, and a
 * shorter one puts the child back.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var direction = SwipeDirection.VERTICAL
    /**
     * A share of the layout's size: 0.5 means half its height, or half its width for a horizontal
     * drag.
     */
    private var backFactor = 0.5F
    private var finishImmediately = false
    private var pullToBack = true
    /**
     * Set when a slide-out starts and cleared by finish, so the idle state after a slide-back does
     * not finish.
     */
    private var slidingOut = false
    private var finishListener: (() -> Unit)? = null
    private var swipeBackListener: ((fraction: Float, offset: Int) -> Unit)? = null

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        // Any child can be captured while pull-to-back is on.
        override fun tryCaptureView(child: View, pointerId: Int) = pullToBack

        // A range of zero on the axis that is not used keeps the helper from starting a drag along
        // it.
        override fun getViewHorizontalDragRange(child: View) = if (isVertical()) 0 else width

        override fun getViewVerticalDragRange(child: View) = if (isVertical()) height else 0

        // The child can move at most one full width, or one full height in the vertical case, in
        // either direction.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            if (isVertical()) 0 else left.coerceIn(-width, width)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) =
            if (isVertical()) top.coerceIn(-height, height) else 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            swipeBackListener?.invoke(dragFraction(changedView), if (isVertical()) top else left)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // With a height of 1000 and a back factor of 0.5, a release at top -600 gives 0.6, so
            // the child slides out to -1000; a release at top -300 gives 0.3, so it settles back
            // to 0.
            when {
                dragFraction(releasedChild) < backFactor -> dragHelper.settleCapturedViewAt(0, 0)
                finishImmediately -> return finish()
                else -> {
                    slidingOut = true
                    // sign picks the edge to settle toward. The axis that was not dragged has an
                    // offset of 0, so its target stays 0.
                    dragHelper.settleCapturedViewAt(
                        releasedChild.left.sign * width,
                        releasedChild.top.sign * height
                    )
                }
            }
            // Invalidating leads to computeScroll, which drives the settle.
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            // STATE_IDLE arrives when the settle ends, so finish runs only after the child has
            // left the view.
            if (state == ViewDragHelper.STATE_IDLE && slidingOut) {
                finish()
            }
        }
    })

    fun setDragDirectMode(direction: SwipeDirection) {
        this.direction = direction
    }

    fun setBackFactor(factor: Float) {
        backFactor = factor
    }

    /** With true, a release past the back factor finishes at once, without sliding out. */
    fun setEnableFinishImmediately(enable: Boolean) {
        finishImmediately = enable
    }

    fun setEnablePullToBack(enable: Boolean) {
        pullToBack = enable
    }

    fun setFinishListener(listener: () -> Unit) {
        finishListener = listener
    }

    fun setOnSwipeBackListener(listener: (fraction: Float, offset: Int) -> Unit) {
        swipeBackListener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        pullToBack && dragHelper.shouldInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With pull-to-back off, touches reach the frame layout as usual.
        if (!pullToBack) {
            return super.onTouchEvent(event)
        }
        dragHelper.processTouchEvent(event)
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }

    override fun computeScroll() {
        // continueSettling moves the child one step, and true means more steps remain, so another
        // frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun isVertical() = direction == SwipeDirection.VERTICAL

    private fun dragFraction(child: View): Float =
        if (isVertical()) abs(child.top).toFloat() / height else abs(child.left).toFloat() / width

    private fun finish() {
        slidingOut = false
        finishListener?.invoke()
    }
}
