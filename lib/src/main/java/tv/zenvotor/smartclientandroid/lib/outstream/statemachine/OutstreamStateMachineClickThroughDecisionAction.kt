/*
 * Resolves the click-through decision against the state saved when the dialog opened. Declining,
 * or accepting with no URL, marks playback active and returns that saved state. Accepting with a
 * URL opens the browser and passes the same saved data on to the expect-browser-open state.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher
import dev.ixbelio.utils.statemachine.conditionelements.IActionResult

/**
 * Gets called when the user decides to either open the click through or not.
 * Opens the browser if accepted, otherwise continues the playback.
 */
internal class OutstreamStateMachineClickThroughDecisionAction(
    private val machine: OutstreamStateMachine,
    private val dsl: MachineDsl,
) {

    suspend fun Matcher.IMatchScope.invoke(): IActionResult {
        val userDecided: OutstreamData.ClickThroughDecision = eventData()

        fun continuePlayback(): IActionResult {
            machine.playbackActive = true
            val beforeDialogData: OutstreamData.BeforeDialogPlaybackState = stateData()
            // The cast requires the state saved before the dialog to also be an IActionResult.
            return (beforeDialogData.state as IActionResult)
        }

        if (userDecided.accepted.not()) {
            return continuePlayback()
        }

        // The URL is fetched only after acceptance, whereas a full-area click fetches it right
        // away.
        val url = machine.facade.clickThrough()
        val action = url?.let {
            machine.openWebBrowser(it)

            dsl.times(
                OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN,
                stateData()
            )
        }

        if (action == null) {
            Log.e("NO URL FOR CLICK THROUGH PROVIDED")
            return continuePlayback()
        }

        return action
    }
}
