/*
 * Runs a spline decay fling on the parent scroll. If the fling is still moving forward once the
 * parent has reached the header size, the leftover velocity goes to the child list as a second
 * decay launched in the given scope. Both stages use one decay helper.
 */
package cn.com.elrotor.composebase.composables.parentpriorscrollcolumn

import android.app.Activity
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.splineBasedDecay
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

// A fling that scrolls the whole header away goes on in the list.
class ExtraParentDownFlingTransferToChildFlingBehavior(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
    private val getHeaderSize: () -> Int,
    private val getChildLazyListState: () -> LazyListState,
) : FlingBehavior {
    override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
        if (abs(initialVelocity) <= 1f) return initialVelocity
        val velocityLeft = decay(initialVelocity)
        // A zero or negative leftover means the parent used up the fling or moved backward, so the
        // list is left alone.
        if (velocityLeft <= 0f || scrollState.value < getHeaderSize()) return velocityLeft
        scope.launch { getChildLazyListState().scroll { decay(velocityLeft) } }
        return 0f
    }

    private suspend fun ScrollScope.decay(velocity: Float): Float {
        var lastValue = 0f
        return AnimationState(0f, velocity).apply {
            animateDecay(splineBasedDecay(Density(activity))) {
                val delta = value - lastValue
                lastValue = value
                // Stopping once less than the delta is consumed keeps the velocity from the moment
                // an edge was hit, and performFling passes that velocity on.
                if (abs(scrollBy(delta) - delta) > 0.5f) cancelAnimation()
            }
        }.velocity
    }
}
