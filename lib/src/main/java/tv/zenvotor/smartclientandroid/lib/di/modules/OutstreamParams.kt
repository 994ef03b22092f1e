/*
 * Wraps an ExoPlayer PlayerView and a configuration as IParams, exposing the player's video
 * surface and overlay frame.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.view.View
import android.view.ViewGroup

import com.google.android.exoplayer2.ui.PlayerView

import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

data class OutstreamParams(
    val playerView: PlayerView,
    override val config: SxConfiguration
) : IParams {
    /**
     * Both getters re-read playerView on every access and throw IllegalArgumentException if the
     * view has no such child.
     */
    override val surface: View
        get() = requireNotNull(playerView.videoSurfaceView) { "videoSurfaceView must not be null" }
    override val overlay: ViewGroup
        get() = requireNotNull(playerView.overlayFrameLayout) { "overlayFrameLayout must not be null" }
}
