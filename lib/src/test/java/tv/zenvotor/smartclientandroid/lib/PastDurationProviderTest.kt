/*
 * Tests PastDurationProvider, which the assertions show sums the durations of media played earlier
 * in the same slot and variant. It reads position, duration and ad info from observables in a
 * small Koin container. It pushes each new pastDuration to observer, and this test collects those
 * values in told.
 */
package tv.zenvotor.smartclientandroid.lib

import dev.ixbelio.utils.observable.IObservable2
import dev.ixbelio.utils.observable.Observable2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType.ON_AD_SLOT_COMPLETE
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.PastDurationProvider

class PastDurationProviderTest {
    private val position = Observable2<Any, Long>(0)
    private val duration = Observable2<Any, Long>(0)
    private val adInfo = Observable2<Any, SxAdInfo>(SxAdInfo())
    /**
     * Provides the three observables to the provider's IKoinDi under their qualifiers.
     */
    private val di = koinApplication {
        modules(module {
            single<IObservable2<Any, Long>>(named("position")) { position }
            single<IObservable2<Any, Long>>(named("duration")) { duration }
            single<IObservable2<Any, SxAdInfo>>(named<SxAdInfo>()) { adInfo }
        })
    }.koin
    private val provider = PastDurationProvider(object : IKoinDi { override fun getKoin() = di })
    private val told = mutableListOf<Long>().also { l -> provider.observer = { l += it } }

    /** The player resets, then reports the duration [ms] and plays; [initiate]: after a load request. */
    private fun load(ms: Long, initiate: Boolean = true) {
        // A new media shows as position 0 and duration -1 before its real duration; the half-way
        // position models playback.
        if (initiate) provider.onMediaFileLoadInitiated()
        position.value = 0
        duration.value = -1
        duration.value = ms
        position.value = ms / 2
    }

    @Test
    fun addsEachEarlierMediaOnce() {
        load(1000)
        provider.onMediaFileLoadInitiated()
        duration.value = 1500 // no player reset: not a new media
        load(2000)
        load(2500, false)
        // Only the 1000 ms media counts: the 1500 came without a player reset and the 2500 without
        // an initiated load.
        assertEquals(listOf(0L, 1000L), told)
        assertEquals(1000L, provider.pastDuration)
    }

    @Test
    fun slotCompleteOrOtherVariantResets() {
        for (info in listOf(SxAdInfo(SxAdInfo.Header(ON_AD_SLOT_COMPLETE)), SxAdInfo(variant = SxVariant.BUMPER))) {
            adInfo.value = SxAdInfo()
            load(1000)
            load(2000)
            told.clear()
            // A slot complete or a BUMPER variant resets the sum to 0 and tells the observer once.
            adInfo.value = info
            assertEquals(listOf(0L), told)
            assertEquals(0L, provider.pastDuration)
        }
        adInfo.value = SxAdInfo()
        provider.observer = null
        load(1000)
        load(2000)
        // With the observer cleared nothing is recorded, and pastDuration reads 0 after two loads.
        assertEquals(listOf(0L), told)
        assertEquals(0L, provider.pastDuration)
    }
}
