/*
 * Bridges the native ad core and the outstream machine in both directions. Machine handlers call
 * requestAd, startAdSlot and skipAd. The core's listener callbacks parse its JSON into DTOs,
 * publish them, and fire the matching events back into the same machine. Because the facade shares
 * the machine's Koin, it fires into the machine that owns it.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.os.Looper
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.observable.Observable2
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.ISlave
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.inject
import tv.zenvotor.smartcore.SmartCore
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfo
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdVerification
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAdSlot
import tv.zenvotor.smartclientandroid.lib.outstream.AdRequestXml
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamData
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent
import tv.zenvotor.smartclientandroid.lib.utils.asUnit

/**
 * The ad core as the SDK sees it. Calls go to the core; what the core answers is published into
 * the ad info, public ad and public ad slot observables and fired into the outstream machine, on
 * the main thread and in the order the core answered.
 */
class SmartCoreFacade internal constructor(koinDi: IKoinDi) : IKoinDi by koinDi {

    /**
     * Injected lazily through the delegated koinDi, so both come from the same container as the
     * machine.
     */
    private val dsl: MachineDsl by inject()
    private val mainScope: MainCoroutineScope by inject()
    /**
     * The Kotlin adapter factory lets Moshi parse the DTOs through reflection, without generated
     * adapters.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Each starts from a default-built value, so readers such as syncClickThroughActive never see
     * null before the core answers.
     */
    internal val adInfo = Observable2<Any, SxAdInfo>(SxAdInfo())
    internal val publicAd = Observable2<Any, SxPublicAd>(SxPublicAd())
    internal val publicAdSlot = Observable2<Any, SxPublicAdSlot>(SxPublicAdSlot())

    private val core = SmartCore(object : SmartCore.Listener {
        // Outstream ads start on their own once the view is visible.
        override fun onAdTagLoaded() = onMain {
            fire(OutstreamEvent.ON_AD_TAG_LOADED, OutstreamData.AutoPlay(true))
        }

        override fun onAdSlotChanged(publicAdSlotJson: String) = onMain {
            // Only publishes the slot and fires no event. A JSON null makes fromJson return null
            // and the !! throw.
            publicAdSlot.value = moshi.adapter(SxPublicAdSlot::class.java).fromJson(publicAdSlotJson)!!
        }

        override fun onVariantChanged(variant: String) = onMain {
            // copy keeps the other ad info fields. valueOf throws when the core names a variant
            // not in SxVariant.
            adInfo.value = adInfo.value.copy(variant = SxVariant.valueOf(variant))
            // Fired after adInfo is updated, so handlers that read adInfo see the new variant.
            fire(OutstreamEvent.ON_VARIANT_CHANGED, OutstreamData.Variant(adInfo.value.variant))
        }

        override fun onMediaLoadRequest(url: String) = onMain {
            fire(OutstreamEvent.ON_MEDIA_LOAD_REQUEST, OutstreamData.MediaUrl(url))
        }

        override fun onAdEvent(type: String, publicAdJson: String) = onMain {
            // Both observables are published before either event fires. Anything that reads
            // adInfo, publicAd or getAdVerification while handling those events sees this ad.
            // ON_PUBLIC_AD_CHANGED always fires before the ad info event named by type.
            val ad = moshi.adapter(SxPublicAd::class.java).fromJson(publicAdJson)!!
            adInfo.value = ad.info
            publicAd.value = ad
            fire(OutstreamEvent.ON_PUBLIC_AD_CHANGED, OutstreamData.PublicAd(ad))
            fire(SxAdInfoEventType.valueOf(type))
        }
    })

    private fun onMain(block: () -> Unit) {
        // Runs inline when already on the main looper, which keeps the order relative to the
        // caller. Otherwise it launches the block on mainScope.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainScope.launchEx { block() }
    }

    private fun fire(event: IEvent, data: ISlave? = null) = dsl.fireAndForget(ComboElement(event, data))

    /**
     * Loads the ad tag and its extras off the main thread; the core answers with tag loaded, or
     * with an ad error and slot complete.
     */
    fun requestAd(request: AdRequestXml) = mainScope.launchEx {
        // The core's load call runs on the IO dispatcher. asUnit drops the launched job, so
        // callers cannot wait for it, and the outcome arrives only through the listener.
        withContext(Dispatchers.IO) {
            core.loadAdTag(request.adTag, request.opener, request.closer, request.bumper)
        }
    }.asUnit()

    /**
     * Called on the calling thread. The machine's handlers call it from the main scope.
     */
    fun startAdSlot() = core.startAdSlot()

    /**
     * The click-through URL of the ad that plays, or null when it has none.
     */
    fun clickThrough(): String? = core.clickThrough()

    /**
     * Reads the last published ad, not the core.
     */
    fun getAdVerification(): List<SxAdVerification>? = publicAd.value.verifications

    fun skipAd() = core.skipAd()

    /**
     * The core receives the enum's name, for example "ERROR" for SxEventType.ERROR.
     */
    fun reportPlayerEvent(type: SxEventType, positionMs: Long) = core.reportPlayerEvent(type.name, positionMs)

    /**
     * MediaVolumeController passes 0 when muted and 1 when unmuted.
     */
    fun setVolume(volume: Float) = core.setVolume(volume)
}
