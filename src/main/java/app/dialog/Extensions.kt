/*
 * Small helpers for the dialog code: resource lookups that need no context, pixel sizes,
 * visibility changes for views, a callback run after every layout, and a width setter that avoids
 * needless layouts.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.foodsoul.domain.App

/** A string of the app's resources. */
fun string(@StringRes id: Int): String = StringResources.getString(id)

/** A dimension of the app's resources, in pixels. */
fun dimen(@DimenRes id: Int): Int = App.instance().dimenPx(id)

fun Context.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.screenWidth(): Int = resources.displayMetrics.widthPixels

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Only VISIBLE counts. INVISIBLE and GONE both give false, and the parent's visibility is not
 * checked.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Runs the action after each layout of the view. */
fun View.onLayout(action: () -> Unit) {
    // The listener is never removed, so the action runs again on every later layout.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> action() }
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Sets the layout width; an unchanged width asks for no new layout. */
fun View.setWidth(px: Int) {
    // A view that has no layout params yet is left unchanged.
    val params = layoutParams ?: return
    if (params.width != px) {
        params.width = px
        layoutParams = params
    }
}

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
