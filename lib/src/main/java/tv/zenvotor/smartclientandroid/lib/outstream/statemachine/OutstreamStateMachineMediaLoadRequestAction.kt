/*
 * Stores the media URL the core asks to load and moves the machine to MEDIA_LOAD_REQUEST_RECEIVED.
 * Nothing loads yet.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

class OutstreamStateMachineMediaLoadRequestAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope) : OutstreamState {
        Log.e("ON_MEDIA_LOAD_REQUEST")
        // Throws if the event data is not a MediaUrl. The stored URL is read later when the ad
        // starts.
        machine.stateMachine.mediaUrl = scope.eventData<OutstreamData.MediaUrl>().url

        // The load itself waits for the ad start event.
        return OutstreamState.MEDIA_LOAD_REQUEST_RECEIVED
    }
}
