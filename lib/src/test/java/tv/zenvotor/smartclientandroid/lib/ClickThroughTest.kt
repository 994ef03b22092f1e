/*
 * Robolectric tests of tapping the playing ad's overlay under each click type. Each test builds an
 * ad view from a generated VAST, plays it to MEDIA_PLAYING and taps the overlay. It then checks
 * the machine's click-through state, any started VIEW intent, the confirmation dialog and whether
 * playback resumed. Window focus loss and gain model leaving for the browser and coming back.
 */
package tv.zenvotor.smartclientandroid.lib

import android.app.AlertDialog
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tv.zenvotor.smartclientandroid.lib.TestSupport.adView
import tv.zenvotor.smartclientandroid.lib.TestSupport.playUntil
import tv.zenvotor.smartclientandroid.lib.TestSupport.state
import tv.zenvotor.smartclientandroid.lib.TestSupport.vast
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.outstream.SxAdView
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState.CLICK_THROUGH_ACTIVE
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState.MEDIA_ACTIVE

@RunWith(RobolectricTestRunner::class)
class ClickThroughTest {
    private val landingPage = "https://advertiser.test/landing"
    private val controller = TestSupport.activity()
    private val activity: FragmentActivity = controller.get()

    @Before
    fun setUp() = TestSupport.addDecoders()

    /** An ad view playing an ad with [clickThrough], tapped once. */
    private fun tapped(clickType: SxClickType, clickThrough: String? = landingPage, listener: ((((Boolean) -> Unit) -> Boolean))? = null) =
        adView(activity, vast(clickThrough = clickThrough)).apply {
            configuration.clickType = clickType
            configuration.clickThroughListener = listener
            playUntil(MEDIA_ACTIVE.MEDIA_PLAYING)
            // The overlay frame is the tap target; the !! asserts the view has one.
            machine.playerView.overlayFrameLayout!!.performClick()
            // Waits the full 200 with a never-true condition so the work the click posts can run.
            TestSupport.idleUntil(200) { false }
        }

    /**
     * Resumed means the machine is back in MEDIA_PLAYING and the player wants to play.
     */
    private fun SxAdView.assertPlaying() {
        playUntil(MEDIA_ACTIVE.MEDIA_PLAYING)
        assertTrue(machine.playerWrapper.playWhenReady)
    }

    /**
     * Takes the next started activity off Robolectric's queue, so each call consumes one intent;
     * gives its URL only for ACTION_VIEW, else null.
     */
    private fun openedPage() = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun fullAreaOpensTheBrowserAndResumesWhenTheUserIsBack() {
        val view = tapped(SxClickType.CLICKABLE_ON_FULL_AREA)
        assertEquals(landingPage, openedPage())
        assertEquals(CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN, view.state)
        // Playback is paused while the browser is expected.
        assertFalse(view.machine.playerWrapper.playWhenReady)

        // Focus loss counts as the browser having opened.
        controller.windowFocusChanged(false)
        view.playUntil(CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_APP_RETURN)
        // Regained focus counts as the user coming back, which resumes the ad.
        controller.windowFocusChanged(true)
        view.assertPlaying()
    }

    @Test
    fun dialogAcceptOpensTheBrowserAndDeclineResumes() {
        val accepted = tapped(SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG)
        assertEquals(CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED, accepted.state)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Open the advertiser's page?", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        accepted.playUntil(CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN)
        assertEquals(landingPage, openedPage())

        // A second view: the negative button resumes playback and starts no intent.
        val declined = tapped(SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        declined.assertPlaying()
        assertNull(openedPage())
    }

    @Test
    fun anAppListenerThatTakesTheClickShowsNoDialog() {
        var decide: (Boolean) -> Unit = {}
        ShadowAlertDialog.reset()
        // The listener stores the decision callback and returns true, which takes the click so no
        // dialog is built.
        val view = tapped(SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG) { decide = it; true }
        assertEquals(CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED, view.state)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Answering false takes the decline path.
        decide(false)
        view.assertPlaying()
    }

    @Test
    fun withoutAUrlPlaybackResumes() {
        // With no click-through URL the tap opens nothing and playback resumes.
        val view = tapped(SxClickType.CLICKABLE_ON_FULL_AREA, clickThrough = null)
        view.assertPlaying()
        assertNull(openedPage())
    }
}
