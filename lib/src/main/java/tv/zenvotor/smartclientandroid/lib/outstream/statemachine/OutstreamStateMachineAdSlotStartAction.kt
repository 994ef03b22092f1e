/*
 * Asks the core to start the ad slot once the view becomes visible after the ad tag has loaded,
 * and moves the machine to AD_SLOT_STARTED.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

class OutstreamStateMachineAdSlotStartAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope) : OutstreamState {
        // The facade starts the slot before AD_SLOT_STARTED is returned.
        machine.stateMachine.facade.startAdSlot()

        return OutstreamState.AD_SLOT_STARTED
    }
}
