/*
 * Robolectric tests drive ParentPriorScrollColumnV2 with synthetic touches and read the list's
 * pixel offset. They check that the header goes first, that a quick drag on the header flings into
 * the list, and that the layout sits under a transparent status bar. Every show() in a test shares
 * one list state.
 */
package cn.com.elrotor.composebase.composables.parentpriorscrollcolumn

import android.os.SystemClock
import android.view.MotionEvent.*
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.*
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

// Window 320x470 px at density 1, status bar 56 px, header 100 px, rows 50 px.
@RunWith(RobolectricTestRunner::class)
class ParentPriorScrollColumnV2Test {
    /**
     * This one state is shared by every activity a test builds, so a later show() starts from
     * wherever the earlier drags left the list.
     */
    val list = LazyListState()
    lateinit var content: LayoutCoordinates

    fun show(showSpacer: Boolean = true) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply {
        setContent {
            ParentPriorScrollColumnV2({ list }, showSpacer = showSpacer, header = { Box(Modifier.height(100.dp)) }) {
                LazyColumn(Modifier.fillMaxSize().onGloballyPositioned { content = it }, list) { items(99) { Box(Modifier.height(50.dp)) } }
            }
        }
        // Lets the first composition and layout run, so content is set before any assert.
        idleMainLooper()
    }

    // Moves by dy in ten steps stepMs apart; over 40 ms apart they leave no fling.
    fun ComponentActivity.drag(y: Float, dy: Float, stepMs: Long = 50) = (0..11).forEach {
        // Event 0 is the down, events 1 to 10 move, and event 11 lifts. After the lift the clock
        // runs 3000 ms so any fling can finish.
        val action = if (it == 0) ACTION_DOWN else if (it > 10) ACTION_UP else ACTION_MOVE
        window.decorView.dispatchTouchEvent(obtain(0, SystemClock.uptimeMillis(), action, 100f, y + dy * minOf(it, 10) / 10, 0))
        idleMainLooper(if (it > 10) 3000 else stepMs, MILLISECONDS)
    }

    /**
     * Rows are 50 px at density 1. For example, item 3 with offset 20 gives 170.
     */
    fun listScroll() = list.firstVisibleItemIndex * 50 + list.firstVisibleItemScrollOffset

    @Test
    fun laysOutUnderTransparentStatusBar() {
        val window = show().window
        assertEquals(0, window.statusBarColor)
        assertTrue(WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars)
        // The list top sits below the status bar spacer and the header. Its height is the window
        // less the status bar.
        assertEquals(56f + 100f, content.positionInRoot().y)
        assertEquals(470 - 56, content.size.height)
        show(showSpacer = false)
        assertEquals(100f, content.positionInRoot().y)
    }

    @Test
    fun headerScrollsAwayBeforeList() = show().run {
        drag(300f, -60f)
        assertEquals(0, listScroll())
        drag(300f, -200f)
        // Of the 260 px dragged so far, the header took 100 and the list took the rest. The check
        // allows 32 px of slack.
        assertEquals(260f - 100f, listScroll().toFloat(), 32f)
        drag(300f, 200f)
        assertEquals(0, listScroll())
    }

    @Test
    fun flingFromHeaderGoesOnInList() {
        // The touch starts in the header, which spans 56 to 156, so only the parent scrolls. The
        // slow steps leave no fling behind.
        show().drag(140f, -200f)
        assertEquals(0, listScroll())
        // With 10 ms steps the drag leaves a fling. That fling finishes the header, and the rest
        // carries into the list.
        show().drag(140f, -90f, stepMs = 10)
        assertTrue(listScroll() > 0)
    }
}
