/*
 * Accumulates the durations of media files that have already played, for a consumer that needs the
 * total time before the current file. Setting the observer subscribes update() to the player's
 * position, the player's duration and the ad info. Each emission runs one step of a small state
 * machine: onMediaFileLoadInitiated arms it, the player reporting zero duration and position moves
 * it on, and the next positive duration closes the step. Completing the ad slot or leaving
 * commercial content clears both totals.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

/**
 * Delegating IKoinDi supplies the koin container that the fields below use; all three sources are
 * resolved at construction.
 */
class PastDurationProvider(koinDi: IKoinDi): IKoinDi by koinDi {

    private val positionFromPlayerObservable: IObservable2<Any, Long> =
        koin.get<IObservable2<Any, Long>>(named("position"))
    private val positionFromPlayer: Long by positionFromPlayerObservable
    private var positionFromPlayerUnObserve: () -> Unit = {}

    private val durationFromPlayerObservable: IObservable2<Any, Long> =
        koin.get<IObservable2<Any, Long>>(named("duration"))
    private val durationFromPlayer: Long by durationFromPlayerObservable
    private var durationFromPlayerUnObserve: () -> Unit = {}

    private val adInfoObservable: IObservable2<Any, SxAdInfo> =
        koin.get<IObservable2<Any, SxAdInfo>>(TypeQualifier(SxAdInfo::class))
    private val adInfo: SxAdInfo by adInfoObservable
    private var adInfoUnObserve: () -> Unit = {}

    /**
     * A non-null observer subscribes update() to all three sources, after releasing the earlier
     * subscriptions. Null unsubscribes them and leaves no-op handles, so setting null again does
     * nothing.
     */
    var observer: ((Long) -> Unit)? by OnChanged2(null) { new ->
        if (new == null) {
            positionFromPlayerUnObserve()
            positionFromPlayerUnObserve = {}
            durationFromPlayerUnObserve()
            durationFromPlayerUnObserve = {}
            adInfoUnObserve()
            adInfoUnObserve = {}
        } else {
            positionFromPlayerUnObserve()
            durationFromPlayerUnObserve()
            adInfoUnObserve()
            positionFromPlayerUnObserve =
                positionFromPlayerObservable.observe {
                    update()
                }

            durationFromPlayerUnObserve =
                durationFromPlayerObservable.observe {
                    update()
                }

            adInfoUnObserve =
                adInfoObservable.observe {
                    update()
                }
        }
    }

    var pastDuration: Long = 0
        private set
    var currentDuration: Long = 0
        private set

    /**
     * The two flags form a two-step handshake, so at most one of them is true after any step.
     */
    private var expectDurationReset: Boolean = false
    private var expectNewDuration: Boolean = false

    private fun update() {
        // A running duration is dropped once the ad slot completes or non-commercial content plays.
        if (currentDuration > 0L &&
            (adInfo.header?.type == SxAdInfoEventType.ON_AD_SLOT_COMPLETE ||
                    adInfo.variant != SxVariant.COMMERCIAL)
        ) {
            pastDuration = 0L
            currentDuration = 0L

            observer?.invoke(pastDuration)
        } else if (expectDurationReset && durationFromPlayer <= 0L && positionFromPlayer <= 0L) {
            expectDurationReset = false
            expectNewDuration = true
        } else if (expectNewDuration && durationFromPlayer > 0L) {
            expectDurationReset = false
            expectNewDuration = false

            // For example, a 30000 ms file followed by a 15000 ms file gives pastDuration 0 and
            // then 30000, with currentDuration holding 15000. The first file adds zero because
            // currentDuration starts at 0.
            pastDuration += currentDuration
            currentDuration = durationFromPlayer

            observer?.invoke(pastDuration)
        }
    }

    /**
     * Call this before the next file loads; it also cancels any wait for a new duration that is
     * still pending.
     */
    fun onMediaFileLoadInitiated() {
        expectNewDuration = false
        expectDurationReset = true
    }
}
