/*
 * Maps each raw player state to the machine's media states, so player events drive the
 * MEDIA_ACTIVE sub-states and MEDIA_ENDED.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

class OutstreamStateMachinePlaybackStateAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope): OutstreamState? {
        // The raw state is stored before mapping, so playbackState stays current even when null is
        // returned.
        machine.stateMachine.playbackState = scope.eventData<OutstreamData.MediaPlaybackState>().state

        // IDLE and ERROR map to no state. ERROR only records SxEventType.ERROR as the event type.
        return when (machine.stateMachine.playbackState) {
            PlaybackState.IDLE -> null
            // BUFFERING, PLAYING and PAUSED land in sub-states of MEDIA_ACTIVE, while ENDED leaves
            // it.
            PlaybackState.BUFFERING -> OutstreamState.MEDIA_ACTIVE.MEDIA_BUFFERING
            PlaybackState.PLAYING -> OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING
            PlaybackState.PAUSED -> OutstreamState.MEDIA_ACTIVE.MEDIA_PAUSED
            PlaybackState.ENDED -> OutstreamState.MEDIA_ENDED
            is PlaybackState.ERROR -> {
                // Through eventType's delegate, this reports ERROR to the core together with the
                // player's current position.
                machine.stateMachine.eventType = SxEventType.ERROR
                null
            }
        }
    }
}
