/*
 * Resumes visibility observation, event requests and time updates, clears buffering, and records
 * that ad media started, which the pause and stop handlers check.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal suspend fun IMatchScope.startPlaybackEvents(
    machine: OutstreamStateMachine
) {
    machine.visibilityObserver.observingRequested = true
    machine.eventRequester.active = true
    machine.timeUpdateDispatcher.active = true
    machine.buffering = false
    machine.adMediaStarted = true
    machine.eventType = SxEventType.PLAYER_PLAY
}
