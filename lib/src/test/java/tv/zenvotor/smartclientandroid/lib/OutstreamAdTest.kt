/*
 * Robolectric tests of the outstream ad view from end to end: playback and reporting, the repeat
 * button, waiting for visibility, end behaviours after completion or skip, errors, and an opener
 * followed by a commercial. Each test builds an ad view from a generated VAST, listens through its
 * eventProvider and drives the state machine with playUntil. It then asserts on the events, the
 * views and the player.
 */
package tv.zenvotor.smartclientandroid.lib

import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.zenvotor.smartclientandroid.lib.TestSupport.adView
import tv.zenvotor.smartclientandroid.lib.TestSupport.playUntil
import tv.zenvotor.smartclientandroid.lib.TestSupport.state
import tv.zenvotor.smartclientandroid.lib.TestSupport.vast
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType.*
import tv.zenvotor.smartclientandroid.lib.outstream.SxAdView
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamData
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OutstreamAdTest {
    private val controller = TestSupport.activity()
    private val activity: FragmentActivity = controller.get()

    @Before
    fun setUp() = TestSupport.addDecoders()

    /**
     * Records each ad-info event type from registration on; the list keeps filling as the ad
     * plays.
     */
    private fun SxAdView.events() = mutableListOf<Any?>().also { events ->
        eventProvider.addAdInfoListener { _, info -> events += info.header?.type }
    }

    @Test
    fun playsTheAdReportsItAndRepeatsIt() {
        val view = adView(activity, vast())
        val events = view.events()
        val slots = mutableListOf<Boolean>()
        val removeSlotListener = view.eventProvider.addPublicAdSlotListener { _, slot -> slots += slot.isCompleted }
        view.playUntil(OutstreamState.AD_SLOT_COMPLETED)

        // The video track went through the decoder.
        assertTrue(view.machine.playerWrapper.player.videoDecoderCounters!!.queuedInputBufferCount > 10)
        // Events before the impression are dropped from the comparison.
        assertEquals(
            listOf(ON_AD_IMPRESSION, ON_AD_FIRST_QUARTILE, ON_AD_MID_POINT, ON_AD_THIRD_QUARTILE, ON_AD_FINISHED,
                ON_AD_SLOT_COMPLETE),
            events.dropWhile { it != ON_AD_IMPRESSION }
        )
        // The slot listener saw the slot start incomplete and end complete.
        assertEquals(listOf(false, true), slots)
        assertEquals(ON_AD_SLOT_COMPLETE, view.eventProvider.adInfo?.header?.type)
        assertEquals(64, view.eventProvider.publicAd?.width)
        assertTrue(view.eventProvider.publicAdSlot!!.isCompleted)
        val repeat = view.machine.adOverlayContainer.repeatButton
        assertEquals(View.VISIBLE, repeat.visibility)

        // With the slot listener removed, slots must stay [false, true] through the repeat.
        removeSlotListener()
        events.clear()
        // Repeat replays the ad, and the button hides while it plays.
        repeat.performClick()
        view.playUntil(OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING)
        assertEquals(View.GONE, repeat.visibility)
        view.playUntil(OutstreamState.AD_SLOT_COMPLETED)
        assertTrue(ON_AD_FINISHED in events)
        assertEquals(listOf(false, true), slots)
    }

    @Test
    fun waitsUntilVisibleAndPausesWhileHidden() {
        // GONE from the start: the tag loads but playback waits.
        val view = adView(activity, vast()).apply { visibility = View.GONE }
        view.playUntil(OutstreamState.AD_TAG_LOADED)
        val events = view.events()
        // An explicit INVISIBLE event must also keep the machine at AD_TAG_LOADED through the 500
        // ms wait.
        view.machine.fire(OutstreamEvent.ON_VISIBILITY_CHANGED, OutstreamData.Visibility(OutstreamData.StateVisibility.INVISIBLE))
        TestSupport.idleUntil(500) { false }
        assertEquals(OutstreamState.AD_TAG_LOADED, view.state)

        view.visibility = View.VISIBLE
        view.playUntil(OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING)
        // The first buffering came before the media started: no pause was reported.
        assertFalse(ON_AD_PAUSED in events)
        // INVISIBLE, and not only GONE, pauses the player.
        view.visibility = View.INVISIBLE
        view.playUntil(OutstreamState.MEDIA_ACTIVE.MEDIA_PAUSED)
        assertFalse(view.machine.playerWrapper.playWhenReady)
        view.visibility = View.VISIBLE
        view.playUntil(OutstreamState.AD_SLOT_COMPLETED)
        // One hide and show give exactly one pause and one resume.
        assertEquals(listOf(ON_AD_PAUSED, ON_AD_PLAYING), events.filter { it == ON_AD_PAUSED || it == ON_AD_PLAYING })
    }

    @Test
    fun appliesTheEndBehaviourAfterCompletionAndAfterSkip() {
        // Each row holds the onEndAction, whether to skip, and whether the player view stays
        // visible. nothing keeps the view shown, collapse hides it, and repeatButton after a skip
        // hides it too.
        for ((action, skip, shown) in listOf(
            Triple("nothing", false, true), Triple("collapse", false, false),
            Triple("nothing", true, true), Triple("repeatButton", true, false)
        )) {
            // A fresh activity per case keeps the views apart.
            val view = adView(TestSupport.activity().get(), vast(skipOffset = "00:00:00.500"), R.attr.onEndAction to action)
            if (skip) {
                val skipButton = view.machine.adOverlayContainer.skipButton
                assertTrue(TestSupport.idleUntil { skipButton.visibility == View.VISIBLE })
                skipButton.performClick()
            }
            view.playUntil(OutstreamState.AD_SLOT_COMPLETED)
            assertEquals("$action $skip", shown, view.machine.playerView.visibility == View.VISIBLE)
            // The repeat button never shows in these cases, even after a skip.
            assertEquals(View.GONE, view.machine.adOverlayContainer.repeatButton.visibility)
            // wasSkipped matches whether the skip button was pressed.
            assertEquals(skip, view.machine.wasSkipped)
        }
    }

    @Test
    fun mediaErrorAndBadTagEndTheSlotWithAnError() {
        // Missing media: the slot still completes, with eventType ERROR.
        val view = adView(activity, vast(media = File("/nonexistent/ad.mp4")))
        view.playUntil(OutstreamState.AD_SLOT_COMPLETED)
        assertEquals(SxEventType.ERROR, view.machine.eventType)

        val badTag = adView(TestSupport.activity().get(), "file:/nonexistent/tag.xml")
        val errors = mutableListOf<Int?>()
        badTag.eventProvider.addPublicAdListener { _, ad -> errors += ad.error?.code }
        badTag.playUntil(OutstreamState.AD_SLOT_COMPLETED)
        // With a missing tag file, the public ad first carries error code 303 and then an update
        // with no error.
        assertEquals(listOf(303, null), errors)
    }

    @Test
    fun variantsSwitchProgressAndClickThrough() {
        // The opener VAST plays first, then the commercial.
        val view = adView(activity, vast(), R.attr.opener to vast())
        val quartiles = mutableListOf<Double>()
        view.eventProvider.addPublicAdListener { _, ad ->
            if (ad.info.variant == SxVariant.COMMERCIAL && ad.info.header?.type == ON_AD_FIRST_QUARTILE) quartiles += ad.currentTime
        }
        view.playUntil(OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING)
        val overlay = view.machine.playerView.overlayFrameLayout!!
        // During the opener the progress updater is off and the overlay can't be clicked.
        assertFalse(view.machine.progressBarController.progressUpdaterActive)
        assertFalse(overlay.isClickable)

        // Progress tracking starts with the commercial; the next playUntil waits for the
        // commercial to play.
        assertTrue(TestSupport.idleUntil { view.machine.progressBarController.progressUpdaterActive })
        view.playUntil(OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING)
        assertTrue(overlay.isClickable)
        val progressBar = view.machine.adOverlayContainer.progressBar
        assertTrue(TestSupport.idleUntil { progressBar.progress > 500 })
        // Progress max is the commercial's 2 s, give or take 100 ms.
        assertEquals(2000.0, progressBar.max.toDouble(), 100.0)
        // The commercial's first quartile comes at a quarter of its own 2 s, not at the opener's end.
        assertTrue(TestSupport.idleUntil { quartiles.isNotEmpty() })
        assertEquals(0.5, quartiles.single(), 0.3)
    }
}
