/*
 * Only negative y is taken: the header consumes what it can and passes the rest on. For example,
 * -60 with 40 px of header left returns -40. Positive y goes unclaimed, so the list scrolls back
 * first.
 */
package cn.com.elrotor.composebase.composables.parentpriorscrollcolumn

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

// The header scrolls away before the list moves.
class ParentPriorScrollNestedScrollConnectionV2(private val scrollState: ScrollState) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
        if (available.y < 0) Offset(0f, -scrollState.dispatchRawDelta(-available.y)) else Offset.Zero
}
