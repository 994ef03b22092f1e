/*
 * Builds the ExoPlayer for one PlayerView and exposes that view's video surface and overlay layer.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/**
 * The ExoPlayer that plays in [playerView], with the view's video surface and the overlay
 * container above it. HTTP requests carry the view's [userAgent].
 */
class SxInstreamVideoPlayerWrapper(private val playerView: PlayerView) : IExoHolder {

    /**
     * Lazy: built and attached to playerView on the first read of player; later reads return the
     * same instance.
     */
    override val player: ExoPlayer by lazy {
        // Every HTTP request from this player's data sources carries that user agent.
        val httpFactory = DefaultHttpDataSource.Factory().setUserAgent(playerView.userAgent)
        ExoPlayer.Builder(playerView.context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(playerView.context, httpFactory)))
            .build()
            .also { playerView.player = it }
    }

    /**
     * Both getters throw IllegalArgumentException when the view lacks that child.
     */
    val surfaceView: View
        get() = requireNotNull(playerView.videoSurfaceView) { "videoSurfaceView must not be null" }

    val overlayContainer: ViewGroup
        get() = requireNotNull(playerView.overlayFrameLayout) { "overlayFrameLayout must not be null" }
}
