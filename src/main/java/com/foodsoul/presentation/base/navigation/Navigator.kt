/*
 * Keeps a screen stack as the children of a container view: open adds a child on top, back removes
 * the last one, and backToRoot removes children until one is left.
 */
package com.foodsoul.presentation.base.navigation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * The screens of a container, the first of them its root: each new screen covers the ones below.
 */
class Navigator(private val container: ViewGroup) {

    fun open(@LayoutRes layout: Int) {
        container.addView(LayoutInflater.from(container.context).inflate(layout, container, false))
    }

    /** Leaves the top screen; the root stays. */
    fun back() {
        // With one child or none, back does nothing.
        if (container.childCount > 1) {
            container.removeViewAt(container.childCount - 1)
        }
    }

    fun backToRoot() {
        // Each pass removes one child; four children, for example, take three passes.
        while (container.childCount > 1) {
            back()
        }
    }
}
