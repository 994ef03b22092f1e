package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal suspend fun IMatchScope.endPlaybackEvents(
    machine: OutstreamStateMachine
) {
    machine.setEventType(SxEventType.ENDED)
    machine.visibilityObserver.setObservingRequested(false)
    machine.eventRequester.setActive(false)
    machine.timeUpdateDispatcher.setActive(false)
    machine.adOverlayContainer.setSkipVisible(false)
    // Set after ENDED, so TIME_UPDATE is the last event type set here. Keep this order.
    machine.setEventType(SxEventType.TIME_UPDATE)
}
