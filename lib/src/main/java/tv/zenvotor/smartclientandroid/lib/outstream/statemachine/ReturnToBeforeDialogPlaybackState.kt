/*
 * Ends a click-through once the app is visible again. It resumes playback and sends the machine
 * back to the state it was in before the dialog.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import dev.ixbelio.utils.statemachine.conditionelements.IState

internal suspend fun IMatchScope.returnToBeforeDialogPlaybackState(
    machine: OutstreamStateMachine
): IState {
    machine.playbackActive = true
    // Returns whichever state was stored in the data, not a fixed state.
    return stateData<OutstreamData.BeforeDialogPlaybackState>().state
}
