/*
 * Checks ImageFullScreenDialog against a local HTTP server. The progress view shows until the
 * picture arrives, and then a tap, a vertical swipe or a failed load closes the dialog, while a
 * zoomed photo keeps the swipe from acting. Loading happens off the main thread, so waitFor
 * alternates idling the main looper with real sleeps. The answer latch holds the server's reply
 * until the test has seen the progress view, and stopServer releases it before stopping so that no
 * handler is left waiting.
 */
package app.dialogs

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import app.idleMain
import app.startMainActivity
import com.foodsoul.presentation.base.view.photoview.PhotoView
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dpizzasurgut.R

@RunWith(RobolectricTestRunner::class)
class ImageFullScreenDialogTest {
    private val activity = startMainActivity()
    /**
     * A 40 by 40 black PNG, encoded in memory, is the picture the server sends.
     */
    private val picture = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /** Lets the server send the picture, once the test has seen the progress. */
    private val answer = CountDownLatch(1)

    /** Serves the picture from this machine at /pizza.png; any other path is missing. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/pizza.png"
            // Only the found path waits, for up to 10 seconds; any other path answers at once.
            if (found) answer.await(10, TimeUnit.SECONDS)
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) picture.size.toLong() else -1)
            if (found) exchange.responseBody.write(picture)
            exchange.close()
        }
        start()
    }

    @After
    fun stopServer() {
        answer.countDown()
        server.stop(0)
    }

    /**
     * server.address.port reads the port the system picked, because the server was bound to port
     * 0.
     */
    private fun show(path: String) = ImageFullScreenDialog.newInstance("http://127.0.0.1:${server.address.port}$path", true)
        .also { it.show(activity.supportFragmentManager, ImageFullScreenDialog.TAG) }
        .also { idleMain() }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 seconds, each pass advancing the looper 20 ms of virtual time and
        // sleeping 20 ms of real time, then asserts so that a timeout fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun DialogFragment.view(id: Int) = requireView().findViewById<View>(id)

    private fun DialogFragment.photo() = view(R.id.fragment_image_view) as PhotoView

    /**
     * A dialog that is null or hidden counts as closed.
     */
    private fun DialogFragment.isClosed() = dialog?.isShowing != true

    /** Dispatches a touch to the view, or with direct hands it to the view's own onTouchEvent. */
    private fun touch(view: View, action: Int, y: Float = view.height / 2F, direct: Boolean = false) {
        val now = SystemClock.uptimeMillis()
        // x is always the view's horizontal center; y defaults to its vertical middle.
        val event = MotionEvent.obtain(now, now, action, view.width / 2F, y, 0)
        // direct skips the dispatch and intercept path and calls the view's own handler, even
        // where a child would take the event.
        if (direct) view.onTouchEvent(event) else view.dispatchTouchEvent(event)
        idleMain()
    }

    /** Drags down the swipe layout; beforeRelease runs while the finger is still down. */
    private fun drag(dialog: DialogFragment, to: Int, direct: Boolean = false, beforeRelease: () -> Unit = {}) {
        val swipe = dialog.view(R.id.fragment_swipe_layout)
        touch(swipe, MotionEvent.ACTION_DOWN, 100F, direct)
        // Moves run from 100 to the target in steps of 10; for example, to = 250 gives 16 moves at
        // 100, 110, …, 250.
        for (y in 100..to step 10) touch(swipe, MotionEvent.ACTION_MOVE, y.toFloat(), direct)
        beforeRelease()
        touch(swipe, MotionEvent.ACTION_UP, to.toFloat(), direct)
    }

    private fun loaded() = show("/pizza.png").also { dialog ->
        assertEquals(View.VISIBLE, dialog.view(R.id.fragment_image_progress).visibility)
        // Counting down only after the progress check keeps the picture from arriving before the
        // check is made.
        answer.countDown()
        waitFor { dialog.photo().drawable != null }
        // Not visible covers both GONE and INVISIBLE.
        assertFalse(dialog.view(R.id.fragment_image_progress).visibility == View.VISIBLE)
    }

    @Test
    fun pictureReplacesTheProgressAndATapCloses() {
        val dialog = loaded()
        touch(dialog.photo(), MotionEvent.ACTION_DOWN)
        touch(dialog.photo(), MotionEvent.ACTION_UP)
        waitFor { dialog.isClosed() }
    }

    @Test
    fun failedLoadCloses() {
        val dialog = show("/missing.png")
        waitFor { dialog.isClosed() }
    }

    @Test
    fun verticalSwipeFadesThePhotoAndCloses() {
        val dialog = loaded()
        drag(dialog, to = 250) { assertTrue(dialog.photo().alpha < 1F) }
        waitFor { dialog.isClosed() }
    }

    @Test
    fun zoomedPhotoTurnsTheSwipeOff() {
        val dialog = loaded()
        // Two taps 100 ms apart in looper time form a double tap, and the drags below rely on the
        // zoomed state this leaves.
        repeat(2) {
            touch(dialog.photo(), MotionEvent.ACTION_DOWN)
            touch(dialog.photo(), MotionEvent.ACTION_UP)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The zoomed photo keeps the drag; even the moves it leaves to the layout drag nothing.
        drag(dialog, to = 400)
        drag(dialog, to = 400, direct = true)
        // Alpha staying at 1 and the dialog staying open show that neither drag reached the swipe.
        assertEquals(1F, dialog.photo().alpha)
        assertFalse(dialog.isClosed())
    }
}
