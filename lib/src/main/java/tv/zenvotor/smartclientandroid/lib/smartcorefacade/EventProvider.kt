package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import dev.ixbelio.utils.delegates.IOnChangedScope2
import dev.ixbelio.utils.observable.IObservable2
import org.koin.core.inject
import org.koin.core.qualifier.named
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot

/**
 * Class for accessing centralized events of core data.
 *
 * This class implements the [SxEventProvider] interface to provide access to various events
 * such as ad information, public ad, and public ad slot. It utilizes dependency injection to
 * retrieve the necessary observers for these events.
 *
 * @param di An instance of [IKoinDi] for dependency injection.
 */
internal class EventProvider(
    di: IKoinDi
) : SxEventProvider, IKoinDi by di {

    /**
     * Lazy Koin lookup through di: the observable is resolved on the first read of adInfo or the
     * first listener registration, not when EventProvider is built, so a missing definition fails
     * there rather than at construction. The type qualifier is needed because all three
     * observables share the erased class IObservable2, and Koin keys definitions by class plus
     * qualifier, so without it the three lookups could not be told apart.
     */
    private val adInfoObserver: IObservable2<Any, SxAdInfo> by inject(named<SxAdInfo>())

    /**
     * Same lazy lookup, keyed by the SxPublicAd qualifier; the definition must be registered under
     * exactly this qualifier or resolution fails on first use of publicAd or addPublicAdListener.
     */
    private val publicAdObserver: IObservable2<Any, SxPublicAd> by inject(named<SxPublicAd>())

    /**
     * Keyed by the SxPublicAdSlot qualifier; the publicAdSlot getter and addPublicAdSlotListener
     * both go through this one lazily resolved instance.
     */
    private val publicAdSlotObserver: IObservable2<Any, SxPublicAdSlot> by inject(named<SxPublicAdSlot>())

    /**
     * Retrieves the current advertisement information.
     *
     * @return An instance of [SxAdInfo] representing the current ad information,
     * or null if no ad information is available.
     */
    override val adInfo: SxAdInfo?
        get() = adInfoObserver.value

    /**
     * Retrieves the current public advertisement.
     *
     * @return An instance of [SxPublicAd] representing the current public ad,
     * or null if no public advertisement is available.
     */
    override val publicAd: SxPublicAd?
        get() = publicAdObserver.value

    /**
     * Retrieves the current public advertisement slot.
     *
     * @return An instance of [SxPublicAdSlot] representing the current public ad slot,
     * or null if no public advertisement slot is available.
     */
    override val publicAdSlot: SxPublicAdSlot?
        get() = publicAdSlotObserver.value

    /**
     * Adds a listener for changes in the advertisement information.
     *
     * This method allows you to register a listener that will be notified whenever
     * there is a change in the ad information. The listener is a function that takes
     * two parameters: a scope of the observable and the current ad information.
     *
     * @param listener A function that will be called when the ad information changes.
     *                 It receives an [IOnChangedScope2] instance and the updated [SxAdInfo].
     * @return A function that can be invoked to remove the listener.
     */
    override fun addAdInfoListener(
        listener: (scope: IOnChangedScope2<out Any, SxAdInfo>, adInfo: SxAdInfo) -> Unit
    ): () -> Unit = adInfoObserver.observe { listener(this, it) }

    /**
     * Adds a listener for changes in the public advertisement.
     *
     * This method allows you to register a listener that will be notified whenever
     * there is a change in the public advertisement. The listener is a function that
     * takes two parameters: a scope of the observable and the current public advertisement.
     *
     * @param listener A function that will be called when the public advertisement changes.
     *                 It receives an [IOnChangedScope2] instance and the updated [SxPublicAd].
     * @return A function that can be invoked to remove the listener.
     */
    override fun addPublicAdListener(
        listener: (scope: IOnChangedScope2<out Any, SxPublicAd>, publicAd: SxPublicAd) -> Unit
    ): () -> Unit = publicAdObserver.observe { listener(this, it) }

    /**
     * Adds a listener for changes in the public advertisement slot.
     *
     * This method allows you to register a listener that will be notified whenever
     * there is a change in the public advertisement slot. The listener is a function that
     * takes two parameters: a scope of the observable and the current public advertisement slot.
     *
     * @param listener A function that will be called when the public advertisement slot changes.
     *                 It receives an [IOnChangedScope2] instance and the updated [SxPublicAdSlot].
     * @return A function that can be invoked to remove the listener.
     */
    override fun addPublicAdSlotListener(
        listener: (scope: IOnChangedScope2<out Any, SxPublicAdSlot>, publicAdSlot: SxPublicAdSlot) -> Unit
    ): () -> Unit = publicAdSlotObserver.observe { listener(this, it) }
}
