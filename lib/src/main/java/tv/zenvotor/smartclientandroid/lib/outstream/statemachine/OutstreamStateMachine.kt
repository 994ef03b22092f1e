/*
 * Runs one outstream ad. The class builds its own Koin container and wires the player, the overlay
 * and the visibility observer so they fire events into the machine. In init it launches
 * outstreamMachine on the main scope. Events come from the player listener, the visibility
 * observer, overlay taps and the core facade. Each handler does its work inline or hands it to an
 * action object, and most return the next state. The mutable fields are the state those actions
 * share: mediaUrl passes from the media load request to the ad start, and wasSkipped passes from
 * the skip to slot completion. release stops all reporting, frees the player and cancels the
 * scope.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.ui.PlayerView
import dev.ixbelio.utils.coroutines.builder.launchEx
import dev.ixbelio.utils.coroutines.scope.MainCoroutineScope
import dev.ixbelio.utils.delegates.OnChanged2
import dev.ixbelio.utils.log.Log
import dev.ixbelio.utils.statemachine.MachineDsl
import dev.ixbelio.utils.statemachine.Matcher.IMatchScope
import dev.ixbelio.utils.statemachine.conditionelements.ComboElement
import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.ISlave
import kotlinx.coroutines.cancel
import org.koin.core.Koin
import org.koin.core.get
import org.koin.core.inject
import org.koin.dsl.koinApplication
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.di.modules.outstreamModule
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.outstream.OutstreamPlayerWrapper
import tv.zenvotor.smartclientandroid.lib.outstream.ProgressBarController
import tv.zenvotor.smartclientandroid.lib.outstream.Ticker
import tv.zenvotor.smartclientandroid.lib.outstream.TimeUpdateDispatcher
import tv.zenvotor.smartclientandroid.lib.outstream.VisibilityObserver
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.MediaVolumeController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.OmidController
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.OmidControllerWrapper
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.PastDurationProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.Releasable
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SmartCoreFacade
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxAdOverlayContainer
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackStateListener
import tv.zenvotor.smartclientandroid.lib.video_player.userAgent

/**
 * Gives the machine's actions the state machine they act on.
 */
class OutstreamStateMachineHolder(val stateMachine: OutstreamStateMachine)

/**
 * The outstream ad: owns its Koin definitions, the player and its parts, and runs
 * [outstreamMachine]; each handler there runs the action that does its work.
 */
class OutstreamStateMachine internal constructor(params: OutstreamParams) :
    IKoinDi, OmidControllerWrapper by OmidController, Releasable {

    /**
     * Must stay the first property. The get() calls below run during construction and reach this
     * container through getKoin, so declaring it later would leave it unset when they run. The
     * module gets this instance so its definitions can refer to the machine.
     */
    private val ownKoin = koinApplication { modules(outstreamModule(params, this@OutstreamStateMachine)) }.koin

    /**
     * get and inject in this class, and in every component that delegates IKoinDi to it, resolve
     * from this machine's own container.
     */
    override fun getKoin(): Koin = ownKoin

    /**
     * Resolved eagerly, because init and fire need it at once.
     */
    internal val dsl: MachineDsl = get()
    internal val config: SxConfiguration = params.config
    internal val playerView: PlayerView = params.playerView
    internal val context: Context = playerView.context
    /**
     * These four are injected lazily and resolved from ownKoin on first use.
     */
    internal val facade: SmartCoreFacade by inject()
    internal val playerWrapper: OutstreamPlayerWrapper by inject()
    internal val adOverlayContainer: SxAdOverlayContainer by inject()
    internal val timeUpdateDispatcher: TimeUpdateDispatcher by inject()
    internal val pastDurationProvider by lazy { PastDurationProvider(this) }
    /**
     * Created on first access, which also creates pastDurationProvider. The variant action is one
     * place that reaches it.
     */
    internal val progressBarController by lazy { ProgressBarController(this, pastDurationProvider) }
    /**
     * Resolved eagerly, because eventRequester below and init both use it during construction.
     */
    private val mainScope: MainCoroutineScope = get()
    /**
     * Built once and shared by the action classes that take the holder instead of the machine.
     */
    private val holder = OutstreamStateMachineHolder(this)

    /**
     * Turns the observer's boolean into VISIBLE or INVISIBLE and fires ON_VISIBILITY_CHANGED. The
     * visibility action then starts or stops playback to match.
     */
    internal val visibilityObserver = VisibilityObserver(playerView) { visible ->
        fire(
            OutstreamEvent.ON_VISIBILITY_CHANGED, OutstreamData.Visibility(
                if (visible) OutstreamData.StateVisibility.VISIBLE else OutstreamData.StateVisibility.INVISIBLE
            )
        )
    }
    /**
     * While active, each tick reports the current eventType together with the player's position.
     * Skipping, slot completion and release all switch it off.
     */
    internal val eventRequester = Ticker(mainScope, 250) {
        facade.reportPlayerEvent(eventType, playerWrapper.player.currentPosition)
    }

    /**
     * Written by the visibility action.
     */
    internal var isVisible = false
    /**
     * Holds no value of its own. Reads and writes go straight to playerWrapper.playWhenReady, so
     * setting it starts or stops the player.
     */
    internal var playbackActive: Boolean
        get() = playerWrapper.playWhenReady
        set(value) {
            playerWrapper.playWhenReady = value
        }

    /**
     * Each new event type is reported to the ad core at once, with the player's position.
     */
    internal var eventType: SxEventType by OnChanged2(SxEventType.TIME_UPDATE) { type ->
        facade.reportPlayerEvent(type, playerWrapper.player.currentPosition)
    }
    /**
     * Reaches OMID through the delegate's change callback.
     */
    internal var buffering: Boolean by OnChanged2(false) { omidBufferingStateChanged(it) }
    internal var adMediaStarted = false
    /**
     * Written by the media load request action and read by the ad start action. While it is null,
     * the ad start loads nothing and returns no state.
     */
    internal var mediaUrl: String? = null
    /**
     * Read for closed captions, for the error log and for whether the skip button may show. It is
     * null until some handler sets it.
     */
    internal var publicAd: SxPublicAd? = null
    internal var adInfoEventType: SxAdInfoEventType? = null
    internal var skipOffset = -1
    /**
     * The last raw player state, stored by the playback state action even when that state maps to
     * no machine state.
     */
    internal var playbackState: PlaybackState = PlaybackState.IDLE
    /**
     * Set true on skip and false on repeat. At slot completion with REPEAT_BUTTON, true collapses
     * the view and false shows the repeat button.
     */
    internal var wasSkipped = false

    init {
        // The player view takes its user agent from the configuration before any media loads.
        playerView.userAgent = config.userAgent
        // The machine runs in this coroutine until release cancels mainScope.
        mainScope.launchEx { dsl.run { outstreamMachine(this@OutstreamStateMachine) } }
    }

    /**
     * Pairs the event with its optional data in one ComboElement. Handlers read the data back
     * through eventData.
     */
    internal fun fire(event: IEvent, data: ISlave? = null) = dsl.fireAndForget(ComboElement(event, data))

    /**
     * Registers the time update dispatcher and a listener that turns every playback state change
     * into ON_MEDIA_PLAYBACK_STATE_CHANGED with the new state. It then applies the configured
     * mute, which also reports the volume to the core.
     */
    internal fun initializePlayer() {
        config.layoutConfiguration.applyLayoutConfigurationToPlayerView(playerView)
        playerWrapper.player.addListener(timeUpdateDispatcher)
        playerWrapper.player.addListener(PlaybackStateListener {
            fire(OutstreamEvent.ON_MEDIA_PLAYBACK_STATE_CHANGED, OutstreamData.MediaPlaybackState(it))
        })
        get<MediaVolumeController>().setMuted(config.initialMuted)
    }

    internal fun showRepeatButton() = adOverlayContainer.setRepeatVisible(true)

    /**
     * Hides the controls and the skip button, stops the progress updater and stops OMID. It leaves
     * the repeat button alone, so the end behaviour can still show it.
     */
    internal fun onAdSlotComplete() {
        adOverlayContainer.setVisible(false)
        adOverlayContainer.setSkipVisible(false)
        progressBarController.progressUpdaterActive = false
        omidStop()
    }

    /**
     * Taps on the ad open its click-through only while a commercial plays and the click type
     * allows it.
     */
    internal fun syncClickThroughActive() {
        // Without an overlay frame there is nothing to listen on, so nothing changes.
        val overlay = playerView.overlayFrameLayout ?: return
        // Both conditions must hold. For example, a clickable configuration with a non-commercial
        // variant takes the else branch and removes tap handling.
        if (config.clickType != SxClickType.NOT_CLICKABLE && facade.adInfo.value.variant == SxVariant.COMMERCIAL) {
            overlay.setOnClickListener { fire(OutstreamEvent.ON_USER_TAP_ON_AD) }
        } else {
            overlay.setOnClickListener(null)
            // Clearing the listener does not reset clickability on an Android view, so clickable
            // is set false explicitly.
            overlay.isClickable = false
        }
    }

    /**
     * The new-task flag lets the activity start from the view's context even when that context is
     * not an Activity.
     */
    internal fun openWebBrowser(url: String) = context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    /**
     * Stops visibility observing and both reporting paths before freeing OMID and the player. It
     * then cancels mainScope, which ends the coroutine that runs the machine. The released player
     * cannot play again.
     */
    override fun release() {
        visibilityObserver.observingRequested = false
        eventRequester.active = false
        timeUpdateDispatcher.active = false
        omidRelease()
        playerWrapper.player.release()
        mainScope.cancel()
    }

    /* -------- Handlers of outstreamMachine -------- */

    internal suspend fun onExternEventAdRequest(scope: IMatchScope): OutstreamState {
        // requestAd only launches the load and returns. The state becomes AD_TAG_REQUESTED before
        // the tag is loaded, and the result arrives later as ON_AD_TAG_LOADED from the facade.
        facade.requestAd(scope.eventData<OutstreamData.AdRequest>().adRequest)
        return OutstreamState.AD_TAG_REQUESTED
    }

    internal suspend fun onExternEventAdTagLoaded(scope: IMatchScope) = scope.initializeAndStart(this)

    internal suspend fun onExternEventMediaLoadRequest(scope: IMatchScope) =
        OutstreamStateMachineMediaLoadRequestAction(holder)(scope)

    internal suspend fun onAdInfoEventAdStart(scope: IMatchScope) = OutstreamStateMachineAdStartAction(holder)(scope)

    internal suspend fun onExternEventMediaPlaybackChanged(scope: IMatchScope) =
        OutstreamStateMachinePlaybackStateAction(holder)(scope)

    internal suspend fun onExternEventAdVariantChanged(scope: IMatchScope) =
        OutstreamStateMachineVariantAction(holder)(scope)

    internal suspend fun onExternEventVisibilityChanged(scope: IMatchScope) =
        OutstreamStateMachineVisibilityAction(holder)(scope)

    internal suspend fun onExternEventVisibleWhileAdTagLoaded(scope: IMatchScope) =
        OutstreamStateMachineAdSlotStartAction(holder)(scope)

    /**
     * This handler and the public ad, tap and decision handlers below build their actions with the
     * machine itself rather than the holder.
     */
    internal suspend fun onAdInfoEventAdVerificationDetected(scope: IMatchScope) =
        with(OmidInitializeAction(this)) { scope.invoke() }

    /**
     * Hides the controls and logs the ad's error, if any.
     */
    internal suspend fun onAdInfoEventAdError(scope: IMatchScope) {
        Log.e("ON_AD_ERROR ${publicAd?.error}")
        adOverlayContainer.setVisible(false)
    }

    /**
     * The skip button shows only when the configuration allows skipping and the current ad is
     * skippable. A null publicAd keeps it hidden.
     */
    internal suspend fun onAdInfoEventAdSkippableStateChange(scope: IMatchScope) =
        adOverlayContainer.setSkipVisible(config.allowAdSkipping && publicAd?.isSkippable == true)

    /**
     * Stops the ad that plays and asks the core to skip it; the core answers with the next media
     * or the end of the slot.
     */
    internal suspend fun onExternEventSkipAd(scope: IMatchScope): OutstreamState {
        // Set first, so the slot completion that follows the core's answer can tell a skip from a
        // normal end.
        wasSkipped = true
        // Playback and all reporting stop before the core is asked to skip.
        playerWrapper.playWhenReady = false
        eventRequester.active = false
        timeUpdateDispatcher.active = false
        adOverlayContainer.setSkipVisible(false)
        facade.skipAd()
        return OutstreamState.AD_SKIPPED
    }

    internal suspend fun onExternEventRepeatAd(scope: IMatchScope): OutstreamState {
        // Cleared so the next slot completion shows the repeat button again instead of collapsing.
        wasSkipped = false
        adOverlayContainer.setRepeatVisible(false)
        // Restarts the slot in the core, as the visibility-triggered slot start does.
        facade.startAdSlot()
        return OutstreamState.AD_SLOT_STARTED
    }

    /**
     * Only changes state. The cleanup runs on entering AD_SLOT_COMPLETED, through
     * onEnterAdSlotCompleted.
     */
    internal suspend fun onAdInfoEventAdSlotComplete(scope: IMatchScope) = OutstreamState.AD_SLOT_COMPLETED

    internal suspend fun onExternEventPublicAdChanged(scope: IMatchScope) =
        with(OutstreamStateMachinePublicAdAction(this)) { scope.invoke() }

    internal suspend fun onExternEventUserTapOnAd(scope: IMatchScope) =
        with(OutstreamStateMachineClickThroughAction(this, dsl)) { scope.invoke() }

    internal suspend fun onExternEventUserClickThroughDecision(scope: IMatchScope) =
        with(OutstreamStateMachineClickThroughDecisionAction(this, dsl)) { scope.invoke() }

    /**
     * A visibility change while the browser is expected means the app has left the screen, so the
     * machine now waits for its return.
     */
    internal suspend fun onExternEventVisibleWhileExpectBrowserOpen(scope: IMatchScope) = scope.expectAppReturn(dsl)

    /**
     * The next visibility change while waiting resumes playback and goes back to the state stored
     * before the dialog.
     */
    internal suspend fun onExternEventVisibleWhileExpectAppReturn(scope: IMatchScope) =
        scope.returnToBeforeDialogPlaybackState(this)

    /**
     * The onEnter handlers run when the machine enters the named state, whatever event led there.
     */
    internal suspend fun onEnterMediaLoaded(scope: IMatchScope) = scope.resetAdMediaStarted(this)

    /**
     * The playback state action maps PLAYING, BUFFERING and PAUSED to these three MEDIA_ACTIVE
     * sub-states, and ENDED to MEDIA_ENDED.
     */
    internal suspend fun onEnterMediaPlaying(scope: IMatchScope) = scope.startPlaybackEvents(this)

    internal suspend fun onEnterMediaBuffering(scope: IMatchScope) = scope.pausePlaybackEvents(this)

    internal suspend fun onEnterMediaPaused(scope: IMatchScope) = scope.stopPlaybackEvents(this)

    internal suspend fun onEnterMediaEnded(scope: IMatchScope) = scope.endPlaybackEvents(this)

    /**
     * Runs the end-of-slot cleanup and the configured end behaviour.
     */
    internal suspend fun onEnterAdSlotCompleted(scope: IMatchScope) =
        OutstreamStateMachineAdSlotCompleteAction(holder)(scope)
}
