/*
 * Tests how SxConfiguration prints, how its layout settings constrain a view, and how XML
 * attributes merge over a base configuration. merge builds a Robolectric attribute set from pairs
 * of attribute id and raw value and runs ConfigurationAttributeSetMerger over the given base. Its
 * result carries the merged configuration and the ad request read from adTag and opener.
 */
package tv.zenvotor.smartclientandroid.lib

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.zenvotor.smartclientandroid.lib.dto.*
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour.*
import tv.zenvotor.smartclientandroid.lib.outstream.*

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    private val context = RuntimeEnvironment.getApplication()

    // Asserts that each fragment occurs in the string, naming the missing one on failure.
    private fun String.has(vararg s: String) = s.forEach { assertTrue(it, it in this) }

    private fun merge(vararg a: Pair<Int, String>, c: SxConfiguration = SxConfiguration()) =
        ConfigurationAttributeSetMerger(context, Robolectric.buildAttributeSet()
            .apply { a.forEach { addAttribute(it.first, it.second) } }.build()).mergeConfiguration(c)

    @Test
    fun presetsPrintResolvedStrings() {
        // Resource-backed texts print as resolved strings and unset ones print as null.
        SxConfiguration.OUTSTREAM.toString(context).has("title=null", "skipButtonText=Skip ad",
            "clickThroughDialogTitle=null", "clickThroughDialogMessage=Open the advertiser's page?",
            "onEndBehaviour=REPEAT_BUTTON", "initialMuted=true", "useCase=OUTSTREAM")
        SxConfiguration.INSTREAM.toString(context)
            .has("onEndBehaviour=NOTHING", "initialMuted=false", "useCase=INSTREAM")
    }

    @Test
    fun layoutConstrainsViewInConstraintLayoutWithinReach() {
        val activity = TestSupport.activity().get()
        val view = View(activity).apply { id = 7 }
        val inner = View(activity).apply { id = 8 }
        val root = ConstraintLayout(activity).apply {
            addView(view)
            addView(FrameLayout(activity).apply { id = 9; addView(inner) })
        }
        activity.setContentView(root)
        // Width 200 with ratio H,16:9 gives a height of 200 × 9 / 16 = 112.5, laid out as 112.
        SxLayoutConfiguration(200, 0, dimensionRatio = "H,16:9").applyLayoutConfigurationToPlayerView(view)
        TestSupport.idleUntil(500) { view.width > 0 }
        assertEquals(200 to 112, view.width to view.height)

        var id = 0
        // A custom callback gets the view's id, 8, and works even for a view inside a FrameLayout.
        SxLayoutConfiguration(custom = { _, i -> id = i }).applyLayoutConfigurationToPlayerView(inner)
        assertEquals(8, id)
        // Without a custom callback, a view whose parent is not a ConstraintLayout throws.
        assertThrows(UnsupportedOperationException::class.java) {
            SxLayoutConfiguration().applyLayoutConfigurationToPlayerView(View(activity).also { FrameLayout(activity).addView(it) })
        }
    }

    @Test
    fun attributesOverrideAndAbsentOnesKeep() {
        val base = SxConfiguration(showMuteToggleButton = false, clickThroughDialogTitle = R.string.repeat,
            onEndBehaviour = COLLAPSE, layoutConfiguration = SxLayoutConfiguration(50))
        // Only the given attributes override; showMuteToggleButton, clickThroughDialogTitle and
        // onEndBehaviour keep the base's values.
        val c = merge(R.attr.title to "@string/mute", R.attr.initialMuted to "true",
            R.attr.skipButtonStyle to "@style/Player.Title", R.attr.constraintOrientation to "vertical",
            R.attr.constraintWidth to "120dp", R.attr.dimensionRatio to "W,1:1", c = base).configuration
        assertEquals(listOf(R.string.mute, true, R.style.Player_Title, false, R.string.repeat, COLLAPSE),
            listOf(c.title, c.initialMuted, c.skipButtonStyle, c.showMuteToggleButton, c.clickThroughDialogTitle, c.onEndBehaviour))
        // At the test density 120dp comes out as 120, replacing the base width of 50, along with
        // the orientation and ratio.
        assertEquals(SxLayoutConfiguration(120, 0, SxLayoutConfiguration.SxOrientation.VERTICAL, "W,1:1"), c.layoutConfiguration)
        val kept = SxConfiguration(layoutConfiguration = SxLayoutConfiguration(dimensionRatio = "H,16:9"))
        // Setting only the width keeps the base's dimensionRatio.
        assertEquals("H,16:9", merge(R.attr.constraintWidth to "120dp", c = kept).configuration.layoutConfiguration.dimensionRatio)
    }

    @Test
    fun enumsSizesAndAdTag() {
        for ((v, e) in listOf("nothing" to NOTHING, "collapse" to COLLAPSE, "repeatButton" to REPEAT_BUTTON))
            // The base holds a different behaviour, so a pass shows the attribute took effect.
            assertEquals(e, merge(R.attr.onEndAction to v, c = SxConfiguration(onEndBehaviour = if (e == NOTHING) COLLAPSE else NOTHING)).configuration.onEndBehaviour)
        for ((v, w) in listOf("match_parent" to -1, "wrap_content" to -2, "wide" to 50))
            // match_parent and wrap_content map to the layout-param values -1 and -2; wide keeps
            // the base's 50.
            assertEquals(w, merge(R.attr.constraintWidth to v, c = SxConfiguration(layoutConfiguration = SxLayoutConfiguration(50))).configuration.layoutConfiguration.width)
        assertEquals(AdRequestXml("file:/a", "file:/o", null, null), merge(R.attr.adTag to "file:/a", R.attr.opener to "file:/o").adRequestXml)
        // A blank adTag gives no request, and so does an opener without an adTag.
        assertNull(merge(R.attr.adTag to " ").adRequestXml)
        assertNull(merge(R.attr.opener to "file:/o").adRequestXml)
    }
}
