/*
 * Loads and starts the media file stored earlier, once the core reports the ad start. It then
 * shows the controls and moves the machine to MEDIA_LOADED.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

class OutstreamStateMachineAdStartAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope): OutstreamState? {
        Log.e("ON_AD_START")
        // Without a stored media URL, this returns null and loads nothing.
        val url = machine.stateMachine.mediaUrl ?: return null
        // Closed captions fall back to an empty list when there is no publicAd.
        machine.stateMachine.playerWrapper.showAd(url, machine.stateMachine.publicAd?.closedCaptions ?: emptyList())
        // Marks the load start for the past duration provider before playback is requested.
        machine.stateMachine.pastDurationProvider.onMediaFileLoadInitiated()
        machine.stateMachine.adOverlayContainer.setVisible(true)
        // Playback begins once the player is ready, and its state changes come back as
        // ON_MEDIA_PLAYBACK_STATE_CHANGED.
        machine.stateMachine.playerWrapper.playWhenReady = true

        return OutstreamState.MEDIA_LOADED
    }

}
