/*
 * Declares what the ad player exposes to other code: read access to the current ad info, public ad
 * and slot with change listeners, a release hook, and the OMID measurement calls. Listeners get an
 * IOnChangedScope2 along with the new value, and the values they get are non-null even though the
 * current-value properties are nullable.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.delegates.IOnChangedScope2
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot

/**
 * What an app reads of the ad that plays: the current ad info, public ad and public ad slot, and
 * listeners for their changes. Each add function returns the function that removes the listener.
 */
interface SxEventProvider {
    val adInfo: SxAdInfo?
    val publicAd: SxPublicAd?
    val publicAdSlot: SxPublicAdSlot?

    fun addAdInfoListener(
        listener: (scope: IOnChangedScope2<out Any, SxAdInfo>, adInfo: SxAdInfo) -> Unit
    ): () -> Unit

    fun addPublicAdListener(
        listener: (scope: IOnChangedScope2<out Any, SxPublicAd>, publicAd: SxPublicAd) -> Unit
    ): () -> Unit

    fun addPublicAdSlotListener(
        listener: (scope: IOnChangedScope2<out Any, SxPublicAdSlot>, publicAdSlot: SxPublicAdSlot) -> Unit
    ): () -> Unit
}

/**
 * Something that holds resources until it is released.
 */
interface Releasable {
    fun release()
}

/**
 * The OMID calls of an ad: [omidInitialize] starts measuring when the ad names verifications, the
 * others report to the session, [omidStop] ends it and [omidRelease] drops it.
 */
interface OmidControllerWrapper {
    /**
     * Suspends, so it is called from a coroutine; it comes before the reporting calls, which
     * report to the session it starts.
     */
    suspend fun omidInitialize(koinDi: IKoinDi)
    fun omidBufferingStateChanged(buffering: Boolean)
    fun omidVolumeChanged(volume: Float)
    fun omidAdSkipped()
    fun omidNewEvent(type: SxAdInfoEventType?)
    fun omidPlayerCollapsed()
    fun omidStop()
    fun omidRelease()
}
