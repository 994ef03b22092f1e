/*
 * Stores the public ad from the event, takes its header type as the ad info event type and passes
 * that type to omidNewEvent.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher

internal class OutstreamStateMachinePublicAdAction(
    private val machine: OutstreamStateMachine,
) {

    suspend fun Matcher.IMatchScope.invoke() {
        val data: OutstreamData.PublicAd = eventData()
        machine.publicAd = data.publicAd
        machine.adInfoEventType = machine.publicAd?.info?.header?.type
        machine.omidNewEvent(machine.publicAd?.info?.header?.type)

        // skipOffset changes only when an ad is present, so a null ad leaves the previous value.
        machine.publicAd?.let {
            machine.skipOffset = it.skipOffset
        }
    }
}
