/*
 * Stops event requests and time updates on pause and marks the machine as buffering.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal suspend fun IMatchScope.pausePlaybackEvents(
    machine: OutstreamStateMachine
) {
    machine.eventRequester.active = false
    machine.timeUpdateDispatcher.active = false
    machine.buffering = true
    // Without started media, the event type stays unchanged.
    if (machine.adMediaStarted) {
        machine.eventType = SxEventType.PLAYER_PAUSE
    }
}
