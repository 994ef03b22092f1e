/*
 * Reduces ExoPlayer's state, play-when-ready flag and error to one PlaybackState and passes it to
 * a callback. The listener reads the player's current fields rather than the events, so one event
 * batch gives at most one call.
 */
package tv.zenvotor.smartclientandroid.lib.video_player

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * The player's state as the outstream machine sees it.
 */
sealed class PlaybackState {
    data object IDLE : PlaybackState()
    data object BUFFERING : PlaybackState()
    data object PLAYING : PlaybackState()
    data object PAUSED : PlaybackState()
    data object ENDED : PlaybackState()
    data class ERROR(val error: PlaybackException) : PlaybackState()
}

/**
 * Tells [onChanged] the player's [PlaybackState] each time its state, play-when-ready or error
 * changes.
 */
class PlaybackStateListener(private val onChanged: (PlaybackState) -> Unit) : Player.Listener {

    override fun onEvents(player: Player, events: Player.Events) {
        if (!events.containsAny(
                Player.EVENT_PLAYBACK_STATE_CHANGED,
                Player.EVENT_PLAY_WHEN_READY_CHANGED,
                Player.EVENT_PLAYER_ERROR
            )
        ) return
        val error = player.playerError
        // The same value may be sent again, for example when play-when-ready flips while the
        // player is buffering.
        onChanged(
            when {
                error != null -> PlaybackState.ERROR(error)
                player.playbackState == Player.STATE_BUFFERING -> PlaybackState.BUFFERING
                // A ready player is PLAYING only if it wants to play; otherwise it is PAUSED.
                player.playbackState == Player.STATE_READY ->
                    if (player.playWhenReady) PlaybackState.PLAYING else PlaybackState.PAUSED
                player.playbackState == Player.STATE_ENDED -> PlaybackState.ENDED
                else -> PlaybackState.IDLE
            }
        )
    }
}
