/*
 * Give Robolectric tests what playing an ad needs: a fake H.264 decoder registered with the shadow
 * codec list, VAST files written to temp files that point at the test video, and an SxAdView built
 * from an attribute set as a layout would build it. Tests then drive playback by stepping the main
 * looper, since work posted to it runs only as the test idles it. They poll the view's state
 * machine until a wanted state or a time limit is reached. addDecoders has to run before media is
 * prepared, or ExoPlayer finds no decoder for the video.
 */
package tv.zenvotor.smartclientandroid.lib

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.outstream.SxAdView
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamState
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The 2 s, 64x64 H.264 file the tests play. */
val mediaFile: File = File(TestSupport::class.java.getResource("/ad.mp4")!!.toURI())

object TestSupport {
    /** Lets ExoPlayer decode H.264 under Robolectric: the decoder hands input through. */
    fun addDecoders() {
        // ExoPlayer caches the decoders it has found, so the cache is cleared for the next query
        // to see the codec added below.
        MediaCodecUtil.clearDecoderInfoCache()
        // The capabilities announce 64x64 AVC at Baseline level 3.1, which ExoPlayer compares with
        // a track's format before it picks this decoder.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64))
                        .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                            level = MediaCodecInfo.CodecProfileLevel.AVCLevel31
                        }))
                        .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                        .build()
                ).build()
        )
        // The two 10_000 values are the input and output buffer sizes, and the callback copies
        // each input buffer to the output unchanged, so samples pass through without real
        // decoding.
        ShadowMediaCodec.addDecoder(
            "test.avc.decoder",
            ShadowMediaCodec.CodecConfig(10_000, 10_000) { input, output -> output.put(input) })
    }

    /** Writes a VAST document playing [media] and returns its file: URL. */
    fun vast(
        media: File = mediaFile,
        skipOffset: String? = null,
        clickThrough: String? = null,
        verification: Boolean = false
    ): String {
        // Optional parts become empty strings so the template needs no branches; skipOffset goes
        // in as given, e.g. "00:00:01" gives skipoffset="00:00:01".
        val skip = skipOffset?.let { " skipoffset=\"$it\"" } ?: ""
        val click = clickThrough?.let { "<VideoClicks><ClickThrough>$it</ClickThrough></VideoClicks>" } ?: ""
        // The AdVerifications block is placed inside InLine ahead of Creatives.
        val verifications = if (verification) "<AdVerifications><Verification vendor=\"vendor.test\">" +
                "<JavaScriptResource>https://localhost/verify.js</JavaScriptResource>" +
                "<VerificationParameters>p=1</VerificationParameters></Verification></AdVerifications>" else ""
        // Each call makes a new temp file, so documents written by different tests never overwrite
        // one another.
        val file = Files.createTempFile("vast", ".xml").toFile()
        file.writeText(
            """<VAST version="4.1"><Ad><InLine>$verifications<Creatives><Creative><Linear$skip>
            <Duration>00:00:02.000</Duration><MediaFiles>
            <MediaFile type="video/mp4" width="64" height="64">${media.toURI()}</MediaFile>
            </MediaFiles>$click</Linear></Creative></Creatives></InLine></Ad></VAST>"""
        )
        // A file: URL lets code that opens ad tag URLs read the document like a remote one.
        return file.toURI().toString()
    }

    /** Runs the main looper in 10 ms steps until [done] or [maxMs] have passed. */
    fun idleUntil(maxMs: Long = 10_000, done: () -> Boolean): Boolean {
        // waited counts looper time, 10 ms per step, so with maxMs 10_000 the loop stops after
        // 1000 steps. The 1 ms real sleep gives threads outside the main looper, such as
        // ExoPlayer's playback thread, a chance to run.
        var waited = 0L
        while (!done() && waited < maxMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
            waited += 10
        }
        // done is asked once more, so a condition met on the last step still counts.
        return done()
    }

    fun activity(): ActivityController<FragmentActivity> =
        Robolectric.buildActivity(FragmentActivity::class.java).setup()

    /** An ad view on [activity] with the given ad tag and attributes, as an app's layout makes it. */
    fun adView(
        activity: FragmentActivity,
        adTag: String?,
        vararg attrs: Pair<Int, String>,
        configuration: SxConfiguration = SxConfiguration.OUTSTREAM.copy()
    ): SxAdView {
        // The adTag attribute is added only when adTag is not null, so a null builds a view
        // without a tag. attrs adds any further attribute by its resource id.
        val set = Robolectric.buildAttributeSet().apply {
            adTag?.let { addAttribute(R.attr.adTag, it) }
            attrs.forEach { (attr, value) -> addAttribute(attr, value) }
        }.build()
        // Setting the view as content attaches it to the activity's window, as inflating a layout
        // would.
        return SxAdView(activity, set, configuration).also { activity.setContentView(it) }
    }

    val SxAdView.state get() = machine.dsl.state

    /** Plays an ad view until [state] is reached. */
    fun SxAdView.playUntil(state: OutstreamState, maxMs: Long = 10_000) =
        assertTrue("$state not reached, in ${this.state}", idleUntil(maxMs) { this.state == state })
}
