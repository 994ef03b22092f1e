/*
 * Runs the machine's omidInitialize step, passing the machine itself, when invoked inside a match
 * scope.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

internal class OmidInitializeAction(
    private val machine: OutstreamStateMachine
) {

    suspend operator fun IMatchScope.invoke() {
        machine.omidInitialize(machine)
    }

}
