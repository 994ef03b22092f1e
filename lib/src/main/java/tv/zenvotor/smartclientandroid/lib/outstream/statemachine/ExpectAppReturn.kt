/*
 * Moves a click-through from waiting for the browser to waiting for the app's return, and keeps
 * the state data it already held.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import dev.ixbelio.utils.statemachine.conditionelements.IComboElement
import dev.ixbelio.utils.statemachine.conditionelements.ISlave

/**
 * Combines the expect-app-return state with the slave from the current state data, so matching
 * depends on that data.
 */
internal suspend fun IMatchScope.expectAppReturn(dsl: MachineDsl): IComboElement = with(dsl) {
    // The data is the current state's data, so the stored pre-dialog state can still be read when
    // the app returns.
    OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_APP_RETURN.times(stateData<ISlave>())
}
