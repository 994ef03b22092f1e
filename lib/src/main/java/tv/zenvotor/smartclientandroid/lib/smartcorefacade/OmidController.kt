/*
 * Bridges the ad player's events to an OMID measurement session. The companion object holds at
 * most one OmidController. omidInitialize builds it under a mutex. Then, on the main coroutine
 * scope, it activates the SDK, creates the partner, session context, configuration, session and
 * event objects, registers the ad view and overlay views, and starts the session. The companion's
 * other omid* functions forward player events to that instance, which launches each report on the
 * main scope. stopSession finishes the session and clears every session field; omidStop and
 * omidRelease also drop the instance, so later forwarded events do nothing.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.CallSuper

import com.iab.omid.library.smartcliptv.Omid
import com.iab.omid.library.smartcliptv.adsession.AdEvents
import com.iab.omid.library.smartcliptv.adsession.AdSession
import com.iab.omid.library.smartcliptv.adsession.AdSessionConfiguration
import com.iab.omid.library.smartcliptv.adsession.AdSessionContext
import com.iab.omid.library.smartcliptv.adsession.CreativeType
import com.iab.omid.library.smartcliptv.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.smartcliptv.adsession.Owner
import com.iab.omid.library.smartcliptv.adsession.Partner
import com.iab.omid.library.smartcliptv.adsession.VerificationScriptResource
import com.iab.omid.library.smartcliptv.adsession.media.MediaEvents
import com.iab.omid.library.smartcliptv.adsession.media.PlayerState

import dev.ixbelio.utils.UtilsSettings
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.log.Log

import java.net.URL
import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.core.get

import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxOmidConfig
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.utils.asUnit
import tv.zenvotor.smartclientandroid.lib.utils.readAsset

/**
 * Internal class which handles OMID sessions and events.
 *
 * A single instance is kept in the companion object. It is created by [omidInitialize] and
 * dropped again by [omidStop] or [omidRelease].
 */
internal class OmidController(koinDi: IKoinDi) : IKoinDi by koinDi, Releasable {

    /**
     * Supplies the ad verification entries that init turns into verification script resources.
     */
    private val facade: SmartCoreFacade = get()
    /**
     * Every OMID call made by this class is launched on this scope, including teardown.
     */
    private val mainScope: MainCoroutineScope = get()

    /**
     * Session state is filled in by init and set back to null by stopSession. While it is null,
     * the ?. calls in the event handlers make every report a silent no-op.
     */
    private var partner: Partner? = null
    private var adSessionContext: AdSessionContext? = null
    private var adSessionConfiguration: AdSessionConfiguration? = null
    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null
    private var mediaEvents: MediaEvents? = null
    /**
     * Kept only so loadOmidContent can read the OMID script asset; cleared again by stopSession.
     */
    private var context: Context? = null

    /**
     * Must complete before registerAdView, registerFriendlyObstruction and startSession, which
     * throw while adSession is null. A failing step throws IllegalStateException and keeps the
     * fields already set. For example, if the facade returns no verification list, partner is set
     * but adSession stays null.
     */
    suspend fun init(applicationContext: Context, config: SxOmidConfig) {
        context = applicationContext
        Omid.activate(applicationContext)
        // Activation is confirmed through isActive rather than a return value from activate.
        if (!Omid.isActive()) {
            throw IllegalStateException("omid could not be initialized")
        }

        partner = Partner.createPartner(
            config.partnerName,
            config.partnerSdkOrAppVersion
        ) ?: throw IllegalStateException(
            "identify has to be called before a context can be created"
        )

        // Each verification entry becomes one script resource built from its vendor, script URL
        // and parameters. A null list from the facade aborts init.
        val verificationScriptResources = facade.getAdVerification()?.map { verification ->
            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                verification.vendor,
                URL(verification.javascriptResource?.url),
                verification.verificationParameters
            )
        } ?: throw IllegalStateException("verification parameters are null")

        // Native context built from the partner, the script text loaded from assets, the
        // verification resources, a null fourth argument and the configured contentUri.
        adSessionContext = AdSessionContext.createNativeAdSessionContext(
            partner,
            loadOmidContent(),
            verificationScriptResources,
            null,
            config.contentUri
        )

        // Video creative with the configured impression type; impressions and media events are
        // both owned by native code, and verification scripts are not isolated.
        adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.VIDEO,
            config.impressionType,
            Owner.NATIVE,
            Owner.NATIVE,
            false
        )

        if (adSessionConfiguration == null || adSessionContext == null) {
            throw IllegalStateException(
                "Neither session context nor session configuration can be null when creating the session"
            )
        } else {
            // Both event objects are bound to this session, so a new init is needed after
            // stopSession to report again.
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
                ?: throw IllegalStateException(
                    "ad session can not be null when creating ad events"
                )

            adEvents = AdEvents.createAdEvents(adSession)
            mediaEvents = MediaEvents.createMediaEvents(adSession)
        }
    }

    /**
     * Returns null when no context has been stored yet.
     */
    private fun loadOmidContent(): String? {
        return context?.readAsset("omsdk-v1.js")
    }

    /**
     * Throws if init has not produced a session.
     */
    fun registerAdView(view: View) {
        Log.d("registerAdView() sessionNull?${adSession == null}")
        adSession
            ?.apply { registerAdView(view) }
            ?: throw IllegalStateException("ad session can not be null when registering the ad view")
    }

    /**
     * Maps overlay views to OMID purposes. The skip button is treated as closing the ad; mute,
     * unmute and repeat are video controls; the title and progress bar are other. Each view is
     * registered separately, so one failure does not stop the rest.
     */
    fun registerFriendlyObstruction(overlayContainer: SxAdOverlayContainer) {
        Log.d("registerFriendlyObstruction() sessionNull?${adSession == null}")
        adSession ?: throw IllegalStateException(
            "ad session can not be null when registering friendly observers"
        )
        listOfNotNull(
            overlayContainer.skipButton to FriendlyObstructionPurpose.CLOSE_AD,
            overlayContainer.title to FriendlyObstructionPurpose.OTHER,
            overlayContainer.muteButton to FriendlyObstructionPurpose.VIDEO_CONTROLS,
            overlayContainer.unMuteButton to FriendlyObstructionPurpose.VIDEO_CONTROLS,
            overlayContainer.progressBar to FriendlyObstructionPurpose.OTHER,
            overlayContainer.repeatButton to FriendlyObstructionPurpose.VIDEO_CONTROLS,
        ).forEach { (view, purpose) ->
            try {
                adSession?.addFriendlyObstruction(
                    view,
                    purpose,
                    null
                )
            } catch (throwable: Throwable) {
                // a failing view is skipped, the remaining ones are still registered
                if (throwable !is CancellationException) {
                    // Failures are printed only when PRINT_EXCEPTIONS is set; otherwise they are
                    // dropped silently.
                    if (UtilsSettings.PRINT_EXCEPTIONS) {
                        System.err.println("${throwable.javaClass.simpleName}: ${throwable.message}")
                        throwable.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Reports NORMAL player state right after starting; with no media events object, no state is
     * sent.
     */
    fun startSession() {
        adSession?.start()
            ?: throw IllegalStateException("ad session can not be null when starting it")
        mediaEvents?.playerStateChange(PlayerState.NORMAL)
    }

    /**
     * Event types that are null or not listed fall through to else and are not reported.
     */
    fun onNewEvent(eventType: SxAdInfoEventType?) {
        mainScope.launchEx {
            when (eventType) {
                SxAdInfoEventType.ON_AD_TAG_PARSED -> adEvents?.loaded()
                SxAdInfoEventType.ON_AD_IMPRESSION -> adEvents?.impressionOccurred()
                SxAdInfoEventType.ON_AD_FIRST_QUARTILE -> mediaEvents?.firstQuartile()
                SxAdInfoEventType.ON_AD_MID_POINT -> mediaEvents?.midpoint()
                SxAdInfoEventType.ON_AD_THIRD_QUARTILE -> mediaEvents?.thirdQuartile()
                // complete is sent first; stopSession then launches a separate coroutine that
                // finishes the session afterwards.
                SxAdInfoEventType.ON_AD_FINISHED -> {
                    mediaEvents?.complete()
                    stopSession()
                }

                SxAdInfoEventType.ON_AD_PLAYING -> mediaEvents?.resume()
                SxAdInfoEventType.ON_AD_PAUSED -> mediaEvents?.pause()
                SxAdInfoEventType.ON_AD_SKIPPED -> omidAdSkipped()
                // The current volume is read from MediaVolumeController and routed through the
                // companion, which launches a second coroutine to report it.
                SxAdInfoEventType.ON_AD_VOLUME_CHANGED -> omidVolumeChanged(get<MediaVolumeController>().getVolume())
                SxAdInfoEventType.ON_AD_SLOT_COMPLETE -> {
                    // A collapsed player state is reported only when the configured end behaviour
                    // is COLLAPSE.
                    if (get<SxConfiguration>().onEndBehaviour == SxOnEndBehaviour.COLLAPSE) {
                        omidPlayerCollapsed()
                    }
                }

                else -> {
                    // other events are not reported to OMID
                }
            }
        }.asUnit()
    }

    fun onVolumeChanged(volume: Float) {
        mainScope.launchEx {
            mediaEvents?.volumeChange(volume)
        }.asUnit()
    }

    fun onAdSkipped() {
        mainScope.launchEx {
            mediaEvents?.skipped()
        }.asUnit()
    }

    /**
     * true maps to bufferStart, false to bufferFinish.
     */
    fun onBufferingStateChanged(isBuffering: Boolean) {
        mainScope.launchEx {
            if (isBuffering) {
                mediaEvents?.bufferStart()
            } else {
                mediaEvents?.bufferFinish()
            }
        }.asUnit()
    }

    fun onPlayerCollapsed() {
        mainScope.launchEx {
            mediaEvents?.playerStateChange(PlayerState.COLLAPSED)
        }.asUnit()
    }

    /**
     * Finishes the session, then drops every session object. The companion's reference is not
     * cleared here, so the instance stays and ignores events until a new init.
     */
    fun stopSession() {
        mainScope.launchEx {
            adSession?.finish()

            adSession = null
            partner = null
            adSessionConfiguration = null
            adSessionContext = null
            adEvents = null
            mediaEvents = null
            context = null
        }.asUnit()
    }

    /**
     * Stops only when a session exists; the actual teardown runs in the coroutine that stopSession
     * launches.
     */
    @CallSuper
    override fun release() {
        mainScope.launchEx {
            if (adSession != null) {
                stopSession()
            }
        }.asUnit()
    }

    companion object : OmidControllerWrapper {

        /**
         * The stored instance keeps the application context derived from the view, not the view's
         * own context.
         */
        @SuppressLint("StaticFieldLeak")
        private var omidController: OmidController? = null
        /**
         * Serialises omidInitialize calls. The lock covers only creating and storing the instance,
         * because init runs in a coroutine launched inside it.
         */
        private val initMutex = Mutex()

        /**
         * Skips OMID entirely when the partner name or version is blank. A later successful call
         * replaces the stored instance.
         */
        override suspend fun omidInitialize(koinDi: IKoinDi) {
            initMutex.withLock {
                Log.d("")

                val config = koinDi.get<SxConfiguration>()
                if (config.omidConfig.partnerName.isBlank() ||
                    config.omidConfig.partnerSdkOrAppVersion.isBlank()
                ) {
                    Log.w("Will not initialize OMID because SxConfiguration.omidPartnerName and/or SxConfiguration.omidPartnerSdkOrAppVersion are not defined.")
                    return
                }

                val context = koinDi.get<View>().context
                val applicationContext = context.applicationContext

                // init, view registration and start run in this order in one coroutine, so an
                // exception in init skips the remaining steps.
                omidController = OmidController(koinDi).apply {
                    mainScope.launchEx {
                        init(applicationContext, config.omidConfig)
                        registerAdView(get())
                        registerFriendlyObstruction(get())
                        startSession()
                    }
                }
            }
        }

        override fun omidBufferingStateChanged(buffering: Boolean) {
            omidController?.onBufferingStateChanged(buffering)
        }

        override fun omidVolumeChanged(volume: Float) {
            omidController?.onVolumeChanged(volume)
        }

        override fun omidAdSkipped() {
            omidController?.onAdSkipped()
        }

        override fun omidNewEvent(type: SxAdInfoEventType?) {
            omidController?.onNewEvent(type)
        }

        override fun omidPlayerCollapsed() {
            omidController?.onPlayerCollapsed()
        }

        /**
         * Clears the reference immediately while the launched teardown coroutine still holds the
         * instance.
         */
        override fun omidStop() {
            omidController?.stopSession()
            omidController = null
        }

        /**
         * Unlike omidStop, stopping is decided inside release and happens only if a session
         * exists.
         */
        override fun omidRelease() {
            omidController?.release()
            omidController = null
        }

    }
}
