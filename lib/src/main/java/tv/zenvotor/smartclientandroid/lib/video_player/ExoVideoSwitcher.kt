/*
 * Switches one player between content and ad videos, handing loading to the delegated loader.
 * Starting an ad while content is playing saves the content's window index and position. Showing
 * the same content URL again resumes from them, while a different URL starts from the beginning.
 * Ads always autoplay with seeking disabled.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import dev.ixbelio.utils.log.Log

import tv.zenvotor.smartclientandroid.lib.dto.core.SxClosedCaption

open class ExoVideoSwitcher(
        playerHolder: IExoHolder,
        videoLoader: IExoVideoLoader = IExoVideoLoader.ExoVideoLoader(playerHolder),
) : IExoVideoSwitcher, IExoVideoLoader by videoLoader {

    private var isShowingContent = false

    // Content video last state
    private var lastContentVideoUrl: String? = null
    private var lastContentVideoWindowIndex: Int? = null
    private var lastContentVideoPosition: Long? = null

    override fun showContent(url: String) {

        // A repeated call is ignored, so the content already playing is not reloaded.
        if (isShowingContent) {
            Log.w("showContent called when already showing content")
            return
        }

        isShowingContent = true

        // For example, if "a" was saved at position 5000 and "b" is now shown, the saved state is
        // cleared and "b" starts fresh.
        if (lastContentVideoUrl != url) {
            lastContentVideoPosition = null
            lastContentVideoWindowIndex = null
        }

        lastContentVideoUrl = url

        loadMedia(
                mediaUrl = url,
                initPosition = lastContentVideoPosition,
                initWindowIndex = lastContentVideoWindowIndex,
                autoPlay = true,
                disableSeeking = false
        )
    }

    override fun showAd(url: String, closedCaptions: List<SxClosedCaption>) {

        // The position is saved only when leaving content, so a second ad in a row does not
        // overwrite it.
        if (isShowingContent) {
            lastContentVideoWindowIndex = player.currentWindowIndex
            lastContentVideoPosition = player.currentPosition
        }

        isShowingContent = false

        loadMedia(
                mediaUrl = url,
                autoPlay = true,
                disableSeeking = true,
                closedCaptions = closedCaptions
        )
    }
}
