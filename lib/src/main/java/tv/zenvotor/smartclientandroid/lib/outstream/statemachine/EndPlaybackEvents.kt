/*
 * Winds down playback at the end of an ad: it stops visibility observation, event requests and
 * time updates, and hides the skip control.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal suspend fun IMatchScope.endPlaybackEvents(
    machine: OutstreamStateMachine
) {
    machine.eventType = SxEventType.ENDED
    machine.visibilityObserver.observingRequested = false
    machine.eventRequester.active = false
    machine.timeUpdateDispatcher.active = false
    machine.adOverlayContainer.setSkipVisible(false)
    // The event type is ENDED only while the steps above run, and ends as TIME_UPDATE.
    machine.eventType = SxEventType.TIME_UPDATE
}
