/*
 * Checks, with the 2 s test video under Robolectric, that ExoVideoSwitcher shares one player
 * between content and ads. Showing the same content again keeps its item and position, and an ad
 * starts from its beginning. Returning to the same content resumes near the saved position, while
 * returning to different content starts over. A second test checks that the param classes take the
 * surface and overlay views from a PlayerView, and that OutstreamParams rejects a PlayerView that
 * has no surface view.
 */
package tv.zenvotor.smartclientandroid.lib

import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.zenvotor.smartclientandroid.lib.TestSupport.idleUntil
import tv.zenvotor.smartclientandroid.lib.di.modules.InstreamParams
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.video_player.*
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val activity = TestSupport.activity().get()

    @Test
    fun switcherResumesContentAfterAd() {
        TestSupport.addDecoders()
        val url = mediaFile.toURI().toString()
        val wrapper = SxInstreamVideoPlayerWrapper(PlayerView(activity).also { activity.setContentView(it) })
        val player = wrapper.player
        val switcher = ExoVideoSwitcher(wrapper)
        switcher.showContent(url)
        // Content is first played past 1000 ms so that a restart from zero would show in the
        // assertions below.
        assertTrue(idleUntil { player.currentPosition >= 1000 })
        val item = player.currentMediaItem
        switcher.showContent(url)
        // Showing the URL that is already playing must neither replace the media item nor seek.
        assertSame(item, player.currentMediaItem)
        assertTrue(player.currentPosition >= 1000)

        val saved = player.currentPosition
        switcher.showAd(url, emptyList())
        // A position within 300..900 ms shows the ad started from zero, well before the content's
        // saved position of at least 1000.
        assertTrue(idleUntil { player.isPlaying && player.currentPosition in 300..900 })
        switcher.showContent(url)
        assertTrue(idleUntil { player.isPlaying })
        // Back on the same content, the position must be within 300 ms of the one saved before the
        // ad.
        assertTrue("$saved ${player.currentPosition}", abs(player.currentPosition - saved) < 300)

        // A copy of the video under another name gives the same media at a different URL, so only
        // the URL decides whether content resumes.
        val other = File.createTempFile("content", ".mp4").also { mediaFile.copyTo(it, true) }.toURI().toString()
        switcher.showAd(url, emptyList())
        switcher.showContent(other)
        assertTrue(idleUntil { player.isPlaying })
        assertTrue(player.currentPosition < 300)
        assertEquals(other, player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun paramsTakeViewsFromPlayerView() {
        val view = PlayerView(activity)
        val params = InstreamParams(SxInstreamVideoPlayerWrapper(view), SxConfiguration.INSTREAM, emptyList())
        assertSame(view.videoSurfaceView, params.surface)
        assertSame(view.overlayFrameLayout, params.overlay)
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(com.google.android.exoplayer2.ui.R.attr.surface_type, "none").build()
        assertThrows(IllegalArgumentException::class.java) {
            OutstreamParams(PlayerView(activity, attrs), SxConfiguration.OUTSTREAM).surface
        }
    }
}
