/*
 * Runs when the machine enters AD_SLOT_COMPLETED, whether the ad ended normally or was skipped,
 * and leaves the view in its final post-ad form.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.utils.toGone

/**
 * Ends the ad slot. Playback, visibility observing, event requests and time updates stop before
 * onAdSlotComplete runs, and only then is the configured end behaviour applied.
 */
class OutstreamStateMachineAdSlotCompleteAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope) {
        // These four stop playback and every source of further events before the overlay is reset.
        machine.stateMachine.playerWrapper.playWhenReady = false
        machine.stateMachine.visibilityObserver.observingRequested = false
        machine.stateMachine.eventRequester.active = false
        machine.stateMachine.timeUpdateDispatcher.active = false
        machine.stateMachine.onAdSlotComplete()
        // NOTHING leaves the view as onAdSlotComplete left it. COLLAPSE hides the player view
        // whether or not the ad was skipped.
        when (machine.stateMachine.config.onEndBehaviour) {
            SxOnEndBehaviour.NOTHING -> {}
            SxOnEndBehaviour.COLLAPSE -> machine.stateMachine.playerView.toGone()
            // Only this behaviour depends on wasSkipped: a skipped ad hides the player view, a
            // completed one offers replay.
            SxOnEndBehaviour.REPEAT_BUTTON -> if (machine.stateMachine.wasSkipped) {
                machine.stateMachine.playerView.toGone()
            } else {
                machine.stateMachine.showRepeatButton()
            }
        }
    }
}
