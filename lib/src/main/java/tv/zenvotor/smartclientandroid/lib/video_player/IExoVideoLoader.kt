/*
 * Loads a media URL with its subtitle tracks into a shared ExoPlayer and can stop the user from
 * seeking within it. ExoVideoLoader takes its player from the given holder and installs one
 * seek-reverting listener at construction. loadMedia disarms the guard, sets up and positions the
 * item, and re-arms the guard only at the end, so its own initial seek is not reverted.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption

/**
 * Holds the ExoPlayer that plays content and ads.
 */
interface IExoHolder {
    val player: ExoPlayer
}

/**
 * Loads media into the held player.
 */
interface IExoVideoLoader : IExoHolder {

    /**
     * Loads [mediaUrl] with its [closedCaptions], at [initWindowIndex] and [initPosition] when
     * given (else at the default position), plays it when [autoPlay], and undoes the user's seeks
     * while [disableSeeking].
     */
    fun loadMedia(
        mediaUrl: String,
        initPosition: Long? = null,
        initWindowIndex: Int? = null,
        autoPlay: Boolean,
        disableSeeking: Boolean,
        closedCaptions: List<SxClosedCaption> = emptyList()
    )

    class ExoVideoLoader(playerHolder: IExoHolder) : IExoVideoLoader, IExoHolder by playerHolder {

        private var seekingDisabled = false
        // Set while the loader's own revert seek is pending, so the discontinuity that seek raises
        // is let through.
        private var undoingSeek = false

        init {
            player.addListener(object : Player.Listener {
                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo,
                    newPosition: Player.PositionInfo,
                    reason: Int
                ) {
                    if (reason != Player.DISCONTINUITY_REASON_SEEK) return
                    // The seek back is a seek too: it must not be undone in turn.
                    if (undoingSeek) {
                        undoingSeek = false
                    } else if (seekingDisabled) {
                        undoingSeek = true
                        // Example: a user seek from 5000 ms to 20000 ms sets undoingSeek and seeks
                        // back to 5000 ms; that second seek only clears the flag.
                        player.seekTo(oldPosition.mediaItemIndex, oldPosition.positionMs)
                    }
                }
            })
        }

        override fun loadMedia(
            mediaUrl: String,
            initPosition: Long?,
            initWindowIndex: Int?,
            autoPlay: Boolean,
            disableSeeking: Boolean,
            closedCaptions: List<SxClosedCaption>
        ) {
            seekingDisabled = false
            val subtitles = closedCaptions.map {
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(it.url.withProtocol))
                    .setMimeType(it.mimeType)
                    .setLanguage(it.language)
                    .build()
            }
            player.setMediaItem(
                MediaItem.Builder().setUri(mediaUrl.withProtocol).setSubtitleConfigurations(subtitles).build()
            )
            if (initPosition != null) {
                // When only a position is given, the window index falls back to 0; with no
                // position the item starts at its default position.
                player.seekTo(initWindowIndex ?: 0, initPosition)
            }
            player.prepare()
            // With autoPlay false the item is prepared but stays paused.
            player.playWhenReady = autoPlay
            seekingDisabled = disableSeeking
        }
    }
}

/**
 * Shows either the content or an ad in one player.
 */
interface IExoVideoSwitcher {
    fun showContent(url: String)

    /**
     * Only the ad path takes captions.
     */
    fun showAd(url: String, closedCaptions: List<SxClosedCaption>)
}
