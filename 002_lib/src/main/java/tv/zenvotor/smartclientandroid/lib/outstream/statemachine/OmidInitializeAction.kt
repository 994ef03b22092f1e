package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi

internal class OmidInitializeAction(
    private val machine: OutstreamStateMachine
) {

    suspend operator fun IMatchScope.invoke() {
        // Throws ClassCastException if the machine does not implement IKoinDi.
        val di = machine as IKoinDi
        machine.omidInitialize(di)
    }

}
