/*
 * Declares the machine's vocabulary: the states, the events from the app and the player, and the
 * data that events and states carry. Handlers return OutstreamState values as the next state and
 * read OutstreamData through eventData or stateData. Nested states name their enclosing state as
 * parent. The data classes are plain values, so each event carries one immutable snapshot.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.conditionelements.IEvent
import dev.ixbelio.utils.statemachine.conditionelements.ISlave
import dev.ixbelio.utils.statemachine.conditionelements.IState
import dev.ixbelio.utils.statemachine.conditionelements.SlaveType
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant
import tv.zenvotor.smartclientandroid.lib.dto.core.SxPublicAd
import tv.zenvotor.smartclientandroid.lib.outstream.AdRequestXml
import tv.zenvotor.smartclientandroid.lib.video_player.PlaybackState

/**
 * The states of the outstream ad. MEDIA_ACTIVE and CLICK_THROUGH_ACTIVE hold sub-states.
 */
sealed class OutstreamState(override val parent: IState? = null) : IState {
    data object IDLE : OutstreamState()
    /**
     * Returned by the ad request handler while the facade loads the tag off the main thread.
     */
    data object AD_TAG_REQUESTED : OutstreamState()
    data object AD_TAG_LOADED : OutstreamState()
    data object AD_SLOT_STARTED : OutstreamState()
    data object MEDIA_LOAD_REQUEST_RECEIVED : OutstreamState()
    data object MEDIA_LOADED : OutstreamState()

    data object MEDIA_ACTIVE : OutstreamState() {
        /**
         * Each sub-state passes its enclosing object as parent. The top-level states leave it
         * null.
         */
        data object MEDIA_PLAYING : OutstreamState(MEDIA_ACTIVE)
        data object MEDIA_BUFFERING : OutstreamState(MEDIA_ACTIVE)
        data object MEDIA_PAUSED : OutstreamState(MEDIA_ACTIVE)
    }

    data object MEDIA_ENDED : OutstreamState()
    data object AD_SKIPPED : OutstreamState()
    data object AD_SLOT_COMPLETED : OutstreamState()

    /**
     * Entered from a tap on the ad. Its sub-states cover the open dialog, the wait for the browser
     * and the wait for the app to return.
     */
    data object CLICK_THROUGH_ACTIVE : OutstreamState() {
        data object CLICK_THROUGH_DIALOG_OPENED : OutstreamState(CLICK_THROUGH_ACTIVE)
        data object CLICK_THROUGH_EXPECT_BROWSER_OPEN : OutstreamState(CLICK_THROUGH_ACTIVE)
        data object CLICK_THROUGH_EXPECT_APP_RETURN : OutstreamState(CLICK_THROUGH_ACTIVE)
    }
}

/**
 * Events from the app, the ad view and the player; the ad core's events are SxAdInfoEventType.
 */
enum class OutstreamEvent : IEvent {
    /**
     * Carries AdRequest data.
     */
    ON_AD_REQUEST,
    /**
     * Fired by the facade with AutoPlay(true).
     */
    ON_AD_TAG_LOADED,
    ON_MEDIA_LOAD_REQUEST,
    /**
     * Fired by the player listener with MediaPlaybackState.
     */
    ON_MEDIA_PLAYBACK_STATE_CHANGED,
    ON_VARIANT_CHANGED,
    /**
     * Fired by the VisibilityObserver with Visibility.
     */
    ON_VISIBILITY_CHANGED,
    /**
     * This event and the next are fired by the overlay buttons without data.
     */
    ON_SKIP_AD_TAPPED,
    ON_REPEAT_AD_SELECTED,
    /**
     * Fired by the facade on every ad event with the parsed ad, before the ad info event itself.
     */
    ON_PUBLIC_AD_CHANGED,
    /**
     * Fired only while syncClickThroughActive has a listener installed on the overlay.
     */
    ON_USER_TAP_ON_AD,
    /**
     * Carries ClickThroughDecision.
     */
    ON_USER_CLICK_THROUGH_DECISION
}

/**
 * Data of the outstream events and states. Each companion stands for any data of its class.
 */
sealed interface OutstreamData : ISlave {
    data class AdRequest(val adRequest: AdRequestXml) : OutstreamData {
        companion object : SlaveType(AdRequest::class.java)
    }

    data class AutoPlay(val autoPlay: Boolean) : OutstreamData {
        companion object : SlaveType(AutoPlay::class.java)
    }

    data class MediaUrl(val url: String) : OutstreamData {
        companion object : SlaveType(MediaUrl::class.java)
    }

    data class MediaPlaybackState(val state: PlaybackState) : OutstreamData {
        companion object : SlaveType(MediaPlaybackState::class.java)
    }

    data class Variant(val variant: SxVariant) : OutstreamData {
        companion object : SlaveType(Variant::class.java)
    }

    data class Visibility(val visibility: StateVisibility) : OutstreamData {
        companion object : SlaveType(Visibility::class.java)
    }

    /**
     * VISIBLE and INVISIBLE come from the observer's true and false.
     */
    enum class StateVisibility { VISIBLE, INVISIBLE }

    /**
     * Nullable in type, though the facade fires it with the parsed, non-null ad.
     */
    data class PublicAd(val publicAd: SxPublicAd?) : OutstreamData {
        companion object : SlaveType(PublicAd::class.java)
    }

    data class ClickThroughDecision(val accepted: Boolean) : OutstreamData {
        companion object : SlaveType(ClickThroughDecision::class.java)
    }

    /**
     * The state the machine returns to when a click-through ends.
     */
    data class BeforeDialogPlaybackState(val state: IState) : OutstreamData {
        companion object : SlaveType(BeforeDialogPlaybackState::class.java)
    }
}
