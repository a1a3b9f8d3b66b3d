/*
 * Builds a vertically scrolling column that stacks an optional status-bar spacer, a measured
 * header and a content area sized to the visible height, with an overlay drawn beneath them. One
 * scroll state is shared by a custom fling behavior and a nested-scroll connection, so child
 * scrolls and flings go through both. The fling behavior reads the header height through a lambda
 * that the header's layout callback keeps updated, and it also gets the caller's child
 * LazyListState getter. Before layout, the hosting Activity's window is switched to edge-to-edge
 * drawing with a transparent status bar and dark status bar icons.
 */
package cn.com.elrotor.composebase.composables.parentpriorscrollcolumn

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun ParentPriorScrollColumnV2(
    getChildLazyListState: () -> LazyListState,
    overlay: @Composable () -> Unit = {},
    showSpacer: Boolean = true,
    statusBarPadding: Boolean = false,
    header: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The composition's LocalContext must itself be an Activity, or this cast throws.
    val activity = LocalContext.current as Activity
    WindowCompat.setDecorFitsSystemWindows(activity.window, false) // 状态栏抵前
    activity.window.statusBarColor = Color.Transparent.toArgb()

    // A light appearance makes the status bar icons dark, to suit light content behind the now
    // transparent bar.
    WindowInsetsControllerCompat(activity.window, LocalView.current).isAppearanceLightStatusBars = true

    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // Header height in pixels; it stays 0 until the header has been laid out once.
    val headerSize = remember { mutableIntStateOf(0) }

    val scope = rememberCoroutineScope()

    val scrollState = rememberScrollState()

    BoxWithConstraints(
        Modifier
            .run { if (statusBarPadding) statusBarsPadding() else this }
            .fillMaxSize()
    ) {
        // Captured from the outer box because children of verticalScroll are measured with
        // unbounded height.
        val parentHeight = maxHeight
        Column(
            Modifier
                .verticalScroll(
                    scrollState,
                    flingBehavior = ExtraParentDownFlingTransferToChildFlingBehavior(
                        activity,
                        scope,
                        scrollState,
                        { headerSize.intValue },
                        getChildLazyListState
                    )
                )
                .nestedScroll(connection = ParentPriorScrollNestedScrollConnectionV2(scrollState))
        ) {
            // Box draws later children on top, so the overlay sits beneath the header and content.
            Box {
                overlay()

                Column {
                    if (showSpacer) {
                        Spacer(modifier = Modifier.height(topInset))
                    }
                    Column(
                        Modifier.onGloballyPositioned {
                            // Writing here updates the value that the fling behavior reads through
                            // its lambda.
                            headerSize.intValue = it.size.height
                        }
                    ) {
                        header()
                    }

                    // Content fills the visible height below the top inset
                    Column(
                        modifier = Modifier.height(
                            height = parentHeight -
                                topInset
                        )
                    ) {
                        content()
                    }
                }
            }
        }

    }
}
