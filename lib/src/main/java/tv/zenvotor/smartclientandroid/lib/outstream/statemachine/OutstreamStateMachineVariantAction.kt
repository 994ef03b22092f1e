/*
 * Applies a variant change reported by the core. It turns the progress updater on or off and
 * re-syncs tap handling for the new variant.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant

class OutstreamStateMachineVariantAction(private val machine: OutstreamStateMachineHolder) {
    suspend operator fun invoke(scope: IMatchScope) {
        val variant: SxVariant = scope.eventData<OutstreamData.Variant>().variant

        // The progress updater runs only for variants listed in config.variantsWithProgress.
        // Click-through is then re-synced.
        machine.stateMachine.progressBarController.progressUpdaterActive = machine.stateMachine.config.variantsWithProgress.contains(variant)
        // syncClickThroughActive reads the variant from facade.adInfo, which the core's callback
        // updated before firing this event, so both see the same variant.
        machine.stateMachine.syncClickThroughActive()
    }
}
