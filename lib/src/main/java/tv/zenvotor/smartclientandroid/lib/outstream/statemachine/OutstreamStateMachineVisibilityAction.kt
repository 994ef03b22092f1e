/*
 * Records whether the ad view is on screen and starts or stops playback to match.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

class OutstreamStateMachineVisibilityAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope) {
        machine.stateMachine.isVisible = scope.eventData<OutstreamData.Visibility>().visibility == OutstreamData.StateVisibility.VISIBLE
        // Any visibility other than VISIBLE stops playWhenReady, so playback follows on-screen
        // visibility.
        machine.stateMachine.playerWrapper.playWhenReady = machine.stateMachine.isVisible
    }
}
