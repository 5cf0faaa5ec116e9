/*
 * Shows one image full-window; the image URL comes from the fragment arguments and Glide loads it.
 * The dialog closes on a tap on or outside the photo, on a vertical swipe, or when loading fails.
 * newInstance stores the URL and picks the style. onCreateView wires the photo view, the progress
 * indicator, the swipe layout and the blur background. The Glide listener callbacks hide the
 * progress indicator. The scale listener and the swipe layout work together: swiping to close is
 * on only at scale 1, and swipe progress fades the photo.
 */
package app.dialogs

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialog.FloatUtils
import app.dialog.hide
import app.dialog.show
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.base.view.photoview.PhotoView
import com.foodsoul.presentation.base.view.swipeLayout.SwipeBackLayout
import com.github.mmin18.widget.RealtimeBlurView
import display.DialogSizes
import photoview.OnOutsidePhotoTapListener
import photoview.OnPhotoTapListener
import photoview.ScaleChangeListener
import ru.dpizzasurgut.R
import swipe.SwipeDirection

class ImageFullScreenDialog : DialogFragment(), RequestListener<Drawable> {

    private var photoView: PhotoView? = null
    private var progressView: View? = null

    /**
     * Assigned after the photo listeners are registered; the scale listener reads it only when it
     * fires, so the later assignment still takes effect.
     */
    private var swipeLayout: SwipeBackLayout? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sets the window to match the parent in both directions, so the image and the blur
        // background cover the screen.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_image_fullscreen, container, false)
        val context = context
        val arguments = arguments

        // Without a context or arguments there is no URL to load, so the dialog dismisses itself
        // and returns no view.
        if (context == null || arguments == null) {
            dismissAllowingStateLoss()
            return null
        }

        photoView = rootView.findViewById(R.id.fragment_image_view)

        progressView = rootView.findViewById(R.id.fragment_image_progress)

        // Stays visible until Glide calls onResourceReady or onLoadFailed below.
        progressView?.show()

        // Sizes the photo view to the screen; onConfigurationChanged repeats this step.
        applyMinimumSize()

        photoView?.setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                dismissAllowingStateLoss()
            }
        })

        photoView?.setOnOutsidePhotoTapListener(object : OnOutsidePhotoTapListener {
            override fun onOutsidePhotoTap(imageView: ImageView) {
                dismissAllowingStateLoss()
            }
        })

        photoView?.setOnScaleChangeListener(object : ScaleChangeListener {
            override fun onScaleChange(currentScale: Float, scaleFactor: Float, focusX: Float, focusY: Float) {
                // Свайп для закрытия доступен только при исходном масштабе
                swipeLayout?.setEnablePullToBack(FloatUtils.isEqual(currentScale, 1F))
            }
        })

        // This fragment is the request listener, so the load result decides whether the progress
        // indicator is hidden and whether the dialog is dismissed.
        val urlImage: String? = arguments.getString(ARGUMENT_URL_IMAGE)
        photoView?.let {
            Glide.with(context)
                .load(urlImage)
                .listener(this)
                .into(it)
        }

        swipeLayout = rootView.findViewById(R.id.fragment_swipe_layout)
        swipeLayout?.setDragDirectMode(SwipeDirection.VERTICAL)
        swipeLayout?.setFinishListener { dismissAllowingStateLoss() }
        swipeLayout?.setBackFactor(0.2f)
        swipeLayout?.setEnableFinishImmediately(true)
        // Fades the photo as the swipe progresses; for example, a fraction of 0.25 gives an alpha
        // of 0.75.
        swipeLayout?.setOnSwipeBackListener { fraction, _ -> photoView?.alpha = (1F - fraction) }

        // Converts 30 dp to pixels for the current density; for example, at a density of 2.0 this
        // gives 60 px.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, resources.displayMetrics)
        rootView.findViewById<RealtimeBlurView>(R.id.blur_image_view).setBlurRadius(radius)

        return rootView
    }

    /**
     * Screen width and height change on rotation, so the minimum size is recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyMinimumSize()
    }

    private fun applyMinimumSize() {
        photoView?.minimumWidth = DialogSizes.getScreenWidth(requireContext())
        photoView?.minimumHeight = DialogSizes.getScreenHeight(requireContext())
    }

    /**
     * Showing after the host state is saved throws IllegalStateException; the exception is logged
     * here and the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            CrashlyticsManager.logMessage("ImageFullScreenDialog " + e.message)
        }
    }

    /**
     * Returning false lets Glide put the drawable into the target itself.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        progressView?.hide()
        return false
    }

    /**
     * Returning false leaves Glide's own failure handling in place; the dialog closes.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        progressView?.hide()
        dismissAllowingStateLoss()
        return false
    }

    companion object {
        val TAG: String = ImageFullScreenDialog::class.java.simpleName

        private const val ARGUMENT_URL_IMAGE = "url_image"

        /**
         * setStyle has to be called before the dialog is created, so the style is chosen here from
         * fullScreen.
         */
        fun newInstance(urlImage: String, fullScreen: Boolean): ImageFullScreenDialog {
            val dialog = ImageFullScreenDialog()
            dialog.arguments = Bundle().apply { putString(ARGUMENT_URL_IMAGE, urlImage) }

            if (fullScreen) {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
            } else {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ScreenDialogStyle)
            }

            return dialog
        }
    }
}
