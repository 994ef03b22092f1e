/*
 * Handles a user click on the outstream ad according to the configured click type. Both handled
 * click types mark playback inactive first. A full-area click asks the facade for a click-through
 * URL at once. A confirmation click hands the choice to a listener or an internal dialog and moves
 * to the dialog-opened state. The current state is saved as BeforeDialogPlaybackState so the
 * decision action can return to it; a URL opens the browser, while no URL resumes playback.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import androidx.fragment.app.FragmentManager
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import org.koin.core.get
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.ClickThroughDialog

internal class OutstreamStateMachineClickThroughAction(
    private val machine: OutstreamStateMachine,
    private val dsl: MachineDsl,
) {

    /**
     * Returns the next transition, or null both for unhandled click types and when no URL is
     * available.
     */
    suspend fun Matcher.IMatchScope.invoke(): IComboElement? {

        val url: String? = when (machine.config.clickType) {
            SxClickType.CLICKABLE_ON_FULL_AREA -> {
                // Playback is stopped before the URL lookup; the null-URL branch further down sets
                // it back to active.
                machine.playbackActive = false
                machine.facade.clickThrough()
            }

            SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG -> {
                machine.playbackActive = false
                // The internal dialog is only shown when no listener handled the click through.
                val useInternalUi = machine.config.clickThroughListener?.invoke {
                    dsl.fireAndForget(
                        ComboElement(
                            OutstreamEvent.ON_USER_CLICK_THROUGH_DECISION,
                            OutstreamData.ClickThroughDecision(it)
                        )
                    )
                } != true

                // A missing listener gives null != true, so the internal dialog is shown; a
                // listener returning true has taken over and reports its choice through the
                // callback, so only the state changes here.
                if (useInternalUi.not()) {
                    return@invoke dsl.times(
                        OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED,
                        OutstreamData.BeforeDialogPlaybackState(dsl.state!!)
                    )
                }

                val dialog = ClickThroughDialog.newInstance(
                    machine.context,
                    machine.config,
                ) { clickThrough ->
                    dsl.fireAndForget(
                        ComboElement(
                            OutstreamEvent.ON_USER_CLICK_THROUGH_DECISION,
                            OutstreamData.ClickThroughDecision(clickThrough)
                        )
                    )
                }
                val fragmentManager = machine.get<FragmentManager>()
                // The dialog callback fires the same decision event as the listener path, so both
                // paths end in OutstreamStateMachineClickThroughDecisionAction.
                dialog.show(fragmentManager)

                return@invoke dsl.times(
                    OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED,
                    OutstreamData.BeforeDialogPlaybackState(dsl.state!!)
                )
            }

            else -> return null
        }

        val action = url?.let {
            machine.openWebBrowser(it)

            dsl.times(
                OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN,
                OutstreamData.BeforeDialogPlaybackState(dsl.state!!)
            )
        }

        if (action == null) {
            Log.e("NO URL FOR CLICK THROUGH PROVIDED")
            machine.playbackActive = true
        }

        return action
    }
}
