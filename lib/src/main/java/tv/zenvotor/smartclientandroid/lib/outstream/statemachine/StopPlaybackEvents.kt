/*
 * Halts event requests and time updates; unlike the pause handler, it leaves buffering as it is.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType

internal suspend fun IMatchScope.stopPlaybackEvents(
    machine: OutstreamStateMachine
) {
    machine.eventRequester.active = false
    machine.timeUpdateDispatcher.active = false
    // PLAYER_PAUSE is set only while adMediaStarted is true.
    if (machine.adMediaStarted) {
        machine.eventType = SxEventType.PLAYER_PAUSE
    }
}
