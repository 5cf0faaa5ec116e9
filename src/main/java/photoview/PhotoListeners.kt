/*
 * Tap and scale callbacks on the app's side, which PhotoView adapts from the attacher, always
 * passing the PhotoView itself as the view.
 */
package photoview

import android.widget.ImageView

interface OnPhotoTapListener {
    /** x and y are the tap's place on the photo, from 0 to 1. */
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}

interface OnOutsidePhotoTapListener {
    fun onOutsidePhotoTap(imageView: ImageView)
}

interface ScaleChangeListener {
    fun onScaleChange(currentScale: Float, scaleFactor: Float, focusX: Float, focusY: Float)
}
