/*
 * Mutes or unmutes the ad by setting the player volume to 0 or 1, then reports the result to the
 * ad core. It resolves the player and facade from the Koin it is given.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import org.koin.core.get
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.outstream.OutstreamPlayerWrapper

/**
 * The ad's volume: set on the player and reported to the ad core.
 */
class MediaVolumeController internal constructor(koinDi: IKoinDi) : IKoinDi by koinDi {

    fun getVolume(): Float = get<OutstreamPlayerWrapper>().player.volume

    fun setMuted(muted: Boolean) {
        get<OutstreamPlayerWrapper>().player.volume = if (muted) 0f else 1f
        // Reports the volume read back from the player rather than the requested value.
        get<SmartCoreFacade>().setVolume(getVolume())
    }
}
