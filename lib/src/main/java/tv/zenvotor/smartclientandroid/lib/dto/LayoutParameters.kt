/*
 * Converts values from an ad view's XML attributes into layout settings: an integer index becomes
 * an SxOrientation, and a dimension string becomes a pixel size or a special layout constant.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet

/**
 * The orientation that the `constraintOrientation` attribute's value stands for, or null for none.
 */
fun Int.toRatio(): SxLayoutConfiguration.SxOrientation? =
    SxLayoutConfiguration.SxOrientation.values().getOrNull(this)

/**
 * A layout size from a dimension string: `match_parent`, `wrap_content`, `match_constraint`, or a
 * number with an optional unit (`px`, `dp`, `dip`, `sp`; `0` is MATCH_CONSTRAINT). Null for a
 * string that is none of these.
 */
fun String.toSizeParameter(context: Context): Int? {
    // The string is trimmed and lowercased first, so " 16DP " reads as "16dp".
    val size = trim().lowercase()
    return when (size) {
        "match_parent" -> ViewGroup.LayoutParams.MATCH_PARENT
        "wrap_content" -> ViewGroup.LayoutParams.WRAP_CONTENT
        "match_constraint" -> ConstraintSet.MATCH_CONSTRAINT
        else -> {
            // The unit is the run of trailing letters: "16dp" gives "dp", and "12" gives "".
            val unit = size.takeLastWhile { it.isLetter() }
            // Spaces between the number and the unit are allowed; "dp" alone or "abc" leaves no
            // number and gives null.
            val value = size.dropLast(unit.length).trim().toFloatOrNull() ?: return null
            val complexUnit = when (unit) {
                "", "px" -> TypedValue.COMPLEX_UNIT_PX
                "dp", "dip" -> TypedValue.COMPLEX_UNIT_DIP
                "sp" -> TypedValue.COMPLEX_UNIT_SP
                else -> return null
            }
            // The result is truncated toward zero: 10.5dp at density 1.5 is 15.75 and becomes 15,
            // while "0" stays 0 in any unit.
            TypedValue.applyDimension(complexUnit, value, context.resources.displayMetrics).toInt()
        }
    }
}
