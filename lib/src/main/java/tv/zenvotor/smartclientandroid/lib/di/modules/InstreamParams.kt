/*
 * Bundles the views, configuration and ad slots needed for instream ad setup, exposing surface,
 * overlay and config through IParams. The primary constructor is private, so callers go through
 * one of two secondary constructors. Each of them fills one of playerDelegate and playerWrapper
 * and leaves the other null.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.view.View
import android.view.ViewGroup
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxSequencerAdSlot
import tv.zenvotor.smartclientandroid.lib.instream.SxInstreamPlayerDelegate
import tv.zenvotor.smartclientandroid.lib.video_player.SxInstreamVideoPlayerWrapper

/**
 * Bundle parameters needed to initialize instream ad functionality.
 *
 * @param playerDelegate (deprecated) player delegate
 * @param playerWrapper player wrapper
 * @param surface surface view
 * @param overlay overlay container
 * @param config [SxConfiguration] instance
 * @param adSlots list of ad slots
 */
data class InstreamParams private constructor(
    val playerDelegate: SxInstreamPlayerDelegate? = null,
    val playerWrapper: SxInstreamVideoPlayerWrapper? = null,
    override val surface: View,
    override val overlay: ViewGroup,
    override val config: SxConfiguration,
    val adSlots: List<SxSequencerAdSlot>
) : IParams {
    /**
     * WARNING level keeps existing calls compiling but flags them, and replaceWith lets the IDE
     * rewrite a call to the wrapper-based constructor.
     */
    @Deprecated(
        message = "Use other constructor InstreamParams(playerWrapper, config, adSlots) with SxInstreamVideoPlayerWrapper as argument instead.",
        replaceWith = ReplaceWith(
            "InstreamParams(playerWrapper, config, adSlots)",
            "tv.zenvotor.smartclientandroid.lib.di.modules.InstreamParams"
        ),
        level = DeprecationLevel.WARNING
    )
    /**
     * The caller supplies surface and overlay directly, because no wrapper exists to take them
     * from.
     */
    constructor(
        playerDelegate: SxInstreamPlayerDelegate,
        surface: View,
        overlay: ViewGroup,
        config: SxConfiguration,
        adSlots: List<SxSequencerAdSlot>
    ) : this(
        playerDelegate = playerDelegate,
        playerWrapper = null,
        surface = surface,
        overlay = overlay,
        config = config,
        adSlots = adSlots
    )

    /**
     * Surface and overlay are read from the wrapper once, here, so these fields hold whatever the
     * wrapper returned at construction time.
     */
    constructor(
        playerWrapper: SxInstreamVideoPlayerWrapper,
        config: SxConfiguration,
        adSlots: List<SxSequencerAdSlot>
    ) : this(
        playerDelegate = null,
        playerWrapper = playerWrapper,
        surface = playerWrapper.surfaceView,
        overlay = playerWrapper.overlayContainer,
        config = config,
        adSlots = adSlots
    )
}
