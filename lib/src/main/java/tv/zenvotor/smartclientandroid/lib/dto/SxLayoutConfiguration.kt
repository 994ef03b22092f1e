package tv.zenvotor.smartclientandroid.lib.dto

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Configuration of SxPlayer
 *
 * @property width target width for the SxPlayer
 * @property height target height for the SxPlayer
 * @property orientation Orientation of the content, horizontal or vertical
 * @property dimensionRatio The player has to have a ratio, this value sets the aspect ratio, has to be a e.g. "H,16:9" or "W,9:16"
 * @property custom placeholder for any custom adjustments on the constraint set for any custom layouting
 */
data class SxLayoutConfiguration(
    val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    val height: Int = ConstraintSet.MATCH_CONSTRAINT,
    val orientation: SxOrientation = SxOrientation.HORIZONTAL,
    val dimensionRatio: String? = null,
    val custom: ((ConstraintSet, id: Int) -> Unit)? = null
) {
    fun applyLayoutConfigurationToPlayerView(playerView: View) {
        val maxSearchDepth = 10
        var parent = playerView.parent

        var parentCnt = 0

        // Checks the direct parent and up to 10 further ancestors. Once the chain runs out, parent
        // stays null until the count is reached, and the call then throws.
        while (parent !is ConstraintLayout && parentCnt < maxSearchDepth) {
            parent = parent?.parent
            parentCnt += 1
        }
        when {
            parent is ConstraintLayout -> applyLayoutConfigurationToConstraintLayout(parent, playerView.id)

            else -> throw UnsupportedOperationException("Parent of View has to be a Constraint Layout.")
        }
    }

    private fun applyLayoutConfigurationToConstraintLayout(parent: ConstraintLayout, @IdRes playerViewId: Int) {
        // Clears any set stored on the layout earlier so it cannot override the one applied below.
        parent.setConstraintSet(null)
        ConstraintSet().apply {
            // With the defaults, a MATCH_PARENT width and a MATCH_CONSTRAINT height, the ratio
            // derives the height.
            constrainWidth(playerViewId, width)
            constrainHeight(playerViewId, height)
            // An explicit ratio takes precedence over the orientation's ratio.
            setDimensionRatio(playerViewId, dimensionRatio ?: orientation.dimensionRatio)
            // chain the top to the top of the parent
            connect(playerViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // chain the start to the start of the parent
            connect(playerViewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

            // apply media player specific modification
            custom?.invoke(this, playerViewId)
            // Applied after custom, so custom changes are included.
            applyTo(parent)
        }
    }

    /**
     * Orientation of the content, horizontal or vertical
     *
     * @property dimensionRatio The dimension ration matching the orientation
     */
    enum class SxOrientation(val dimensionRatio: String) {
        /**
         * "H,16:9" derives height from width, e.g. 1920 wide gives 1080 high.
         */
        HORIZONTAL("H,16:9"), VERTICAL("W,9:16")
    }
}
