// Stand-in for the OMID SDK (no registry serves it): passes the player's media events on to its
// ad session, which records them.
package com.iab.omid.library.smartcliptv.adsession.media

import com.iab.omid.library.smartcliptv.adsession.AdSession

/**
 * The OMID SDK's PlayerState also has MINIMIZED, EXPANDED and FULLSCREEN.
 */
enum class PlayerState { NORMAL, COLLAPSED }

class MediaEvents private constructor(private val session: AdSession) {

    fun firstQuartile() = session.record("firstQuartile")
    fun midpoint() = session.record("midpoint")
    fun thirdQuartile() = session.record("thirdQuartile")
    fun complete() = session.record("complete")
    fun pause() = session.record("pause")
    fun resume() = session.record("resume")
    fun skipped() = session.record("skipped")
    fun volumeChange(volume: Float) = session.record("volumeChange $volume")
    fun bufferStart() = session.record("bufferStart")
    fun bufferFinish() = session.record("bufferFinish")
    fun playerStateChange(state: PlayerState) = session.record("playerStateChange $state")

    companion object {
        fun createMediaEvents(adSession: AdSession?) =
            MediaEvents(requireNotNull(adSession) { "ad session is null" })
    }
}
