// Stand-in for mmin18's RealtimeBlurView, a third-party view that no registry here serves: it
// blurs nothing and draws a dim veil over what is behind it.
package com.github.mmin18.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class RealtimeBlurView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var blurRadius = 0F

    fun setBlurRadius(radius: Float) {
        blurRadius = radius
        invalidate()
    }

    /**
     * Draws only a fixed veil, unlike the library, which blurs the background.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(VEIL_COLOR)
    }

    private companion object {
        const val VEIL_COLOR = 0x99000000.toInt()
    }
}
