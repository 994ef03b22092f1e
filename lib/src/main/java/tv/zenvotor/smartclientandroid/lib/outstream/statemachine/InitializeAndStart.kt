/*
 * Sets up the player and visibility tracking, then picks the next state.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

internal suspend fun IMatchScope.initializeAndStart(
    machine: OutstreamStateMachine
): OutstreamState {
    machine.initializePlayer()
    machine.visibilityObserver.observingRequested = true
    machine.isVisible = machine.visibilityObserver.isVisible
    // Visibility is read just after observation is requested. The slot starts only if the view is
    // visible and autoplay is on; otherwise the result is AD_TAG_LOADED.
    return if (machine.isVisible && eventData<OutstreamData.AutoPlay>().autoPlay) {
        machine.facade.startAdSlot()
        OutstreamState.AD_SLOT_STARTED
    } else {
        OutstreamState.AD_TAG_LOADED
    }
}
