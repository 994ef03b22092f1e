/*
 * Tests OMID measurement of a verified outstream ad through the recorded AdSession.sessions. play
 * builds an ad view whose VAST carries a verification and a 0.5 s skip offset, optionally skips,
 * and plays to AD_SLOT_COMPLETED. It returns only the sessions opened during that call, each
 * checked to be bound to the player's video surface and finished.
 */
package tv.zenvotor.smartclientandroid.lib

import android.view.View
import com.iab.omid.library.smartcliptv.adsession.AdSession
import com.iab.omid.library.smartcliptv.adsession.FriendlyObstructionPurpose.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.zenvotor.smartclientandroid.lib.TestSupport.adView
import tv.zenvotor.smartclientandroid.lib.TestSupport.playUntil
import tv.zenvotor.smartclientandroid.lib.TestSupport.vast
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxOmidConfig
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState

@RunWith(RobolectricTestRunner::class)
class OmidTest {
    @Before
    fun setUp() = TestSupport.addDecoders()

    /** Plays a verified ad to the end of its slot, skipping it when [skip]; returns the new sessions. */
    private fun play(omid: SxOmidConfig, end: SxOnEndBehaviour = SxOnEndBehaviour.REPEAT_BUTTON, skip: Boolean = false): List<AdSession> {
        // Sessions pile up across calls; this count marks where the ones from this call begin.
        val before = AdSession.sessions.size
        val config = SxConfiguration.OUTSTREAM.copy(omidConfig = omid).apply { onEndBehaviour = end }
        val view = adView(TestSupport.activity().get(), vast(skipOffset = "00:00:00.500", verification = true),
            configuration = config)
        // The skip button appears after the 0.5 s offset; the click ends the ad early.
        if (skip) {
            val skipButton = view.machine.adOverlayContainer.skipButton
            assertTrue(TestSupport.idleUntil { skipButton.visibility == View.VISIBLE })
            skipButton.performClick()
        }
        view.playUntil(OutstreamState.AD_SLOT_COMPLETED)
        // Waits the full 100 so end-of-slot work, such as finishing the session, can run.
        TestSupport.idleUntil(100) { false }
        return AdSession.sessions.drop(before).onEach {
            assertEquals(view.machine.playerView.videoSurfaceView, it.adView)
            assertEquals(AdSession.State.FINISHED, it.state)
        }
    }

    private val partner = SxOmidConfig("partner", "1.0")

    @Test
    fun measuresAVerifiedAd() {
        val session = play(partner).single()
        // Obstruction purposes in registration order.
        assertEquals(listOf(CLOSE_AD, OTHER, VIDEO_CONTROLS, VIDEO_CONTROLS, OTHER, VIDEO_CONTROLS),
            session.friendlyObstructions.map { it.second })
        val measured = listOf("playerStateChange NORMAL", "loaded", "impressionOccurred", "firstQuartile",
            "midpoint", "thirdQuartile", "complete")
        // Only the listed events are compared, in order; other events may fall between them.
        assertEquals(measured, session.events.filter { it in measured })
        // The initial mute came before the session: it was dropped.
        assertFalse(session.events.any { it.startsWith("volumeChange") })
    }

    @Test
    fun blankPartnerLeavesItOffAndOnlyCollapseReportsACollapse() {
        // A default SxOmidConfig, with a blank partner, opens no session.
        assertTrue(play(SxOmidConfig()).isEmpty())
        val collapsed = play(partner, SxOnEndBehaviour.COLLAPSE, skip = true).single().events
        // COLLAPSE after a skip ends with skipped and then a COLLAPSED state change.
        assertEquals(listOf("skipped", "playerStateChange COLLAPSED"), collapsed.takeLast(2))
        val kept = play(partner, skip = true).single().events
        // REPEAT_BUTTON reports no collapse, so skipped is the last event.
        assertEquals("skipped", kept.last())
    }
}
