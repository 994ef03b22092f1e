/*
 * Clears the media-started flag, so later pause and stop handlers leave the event type unchanged.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.Matcher.IMatchScope

internal suspend fun IMatchScope.resetAdMediaStarted(
    machine: OutstreamStateMachine
) {
    machine.adMediaStarted = false
}
