// The served PhotoViewAttacher is public to Java and internal to Kotlin; this view is its Kotlin caller.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.foodsoul.presentation.base.view.photoview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import io.getstream.photoview.PhotoViewAttacher
import photoview.OnOutsidePhotoTapListener
import photoview.OnPhotoTapListener
import photoview.ScaleChangeListener

/**
 * A zoomable image: the served PhotoViewAttacher does the gestures. This view hands it each new
 * picture and frame, and adapts the app's listeners to it.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * The attacher is created while the view is being constructed and is bound to this view for
     * its whole life.
     */
    private val attacher = PhotoViewAttacher(this)

    init {
        // The attacher moves the image through the view's matrix, which takes effect only with the
        // MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // A new picture changes the bounds the attacher works from, so the attacher is updated
        // after every change.
        attacher.update()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        // The attacher is updated only when the frame really changed, so layout passes that keep
        // the same frame cost nothing.
        if (changed) {
            attacher.update()
        }
        return changed
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener) {
        attacher.setOnPhotoTapListener(object : io.getstream.photoview.OnPhotoTapListener {
            // The attacher's listener receives its own ImageView parameter, but the app's listener
            // always gets this PhotoView.
            override fun onPhotoTap(view: ImageView?, x: Float, y: Float) = listener.onPhotoTap(this@PhotoView, x, y)
        })
    }

    fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener) {
        attacher.setOnOutsidePhotoTapListener(object : io.getstream.photoview.OnOutsidePhotoTapListener {
            override fun onOutsidePhotoTap(imageView: ImageView?) = listener.onOutsidePhotoTap(this@PhotoView)
        })
    }

    fun setOnScaleChangeListener(listener: ScaleChangeListener) {
        attacher.setOnScaleChangeListener(object : io.getstream.photoview.OnScaleChangedListener {
            // The attacher reports a change before it applies it, so the new scale is the old one
            // times the factor.
            override fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float) =
                listener.onScaleChange(attacher.scale * scaleFactor, scaleFactor, focusX, focusY)
        })
    }
}
