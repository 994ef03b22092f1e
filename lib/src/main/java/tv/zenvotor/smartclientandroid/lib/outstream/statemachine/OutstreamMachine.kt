/*
 * Declares the outstream ad state machine as a list of DSL rules. Each rule pairs an event or
 * state, optional typed data and the states where it applies with one handler on the given
 * OutstreamStateMachine. No block holds logic: each one only passes the DSL receiver to the
 * matching outstream method. The rules fall into external events, SxAdInfoEventType ad info
 * events, and enter triggers keyed on a state alone.
 */
package tv.zenvotor.smartclientandroid.lib.outstream.statemachine

import dev.ixbelio.utils.statemachine.MachineDsl
import tv.zenvotor.smartclientandroid.lib.dto.core.SxAdInfoEventType

/**
 * Takes the outstream handler object as its only dependency, and every rule captures it, so all
 * handlers below act on that one instance.
 */
suspend fun MachineDsl.outstreamMachine(outstream: OutstreamStateMachine) {

    /* -------- IDLE: Extern events -------- */

    +OutstreamEvent.ON_AD_REQUEST * OutstreamData.AdRequest + OutstreamState.IDLE execAndSet {
        outstream.onExternEventAdRequest(this)
    }

    /* -------- AD_TAG_LOADED: Extern events -------- */

    +OutstreamEvent.ON_AD_TAG_LOADED * OutstreamData.AutoPlay + OutstreamState.AD_TAG_REQUESTED execAndSet {
        outstream.onExternEventAdTagLoaded(this)
    }

    +OutstreamEvent.ON_MEDIA_LOAD_REQUEST * OutstreamData.MediaUrl +
            OutstreamState.AD_SLOT_STARTED +
            OutstreamState.MEDIA_ENDED +
            OutstreamState.AD_SKIPPED execAndSet {
        // This rule lists three states, so a media load request reaches the same handler after the
        // slot has started, after media has ended or after a skip.
        outstream.onExternEventMediaLoadRequest(this)
    }

    +SxAdInfoEventType.ON_AD_START + OutstreamState.MEDIA_LOAD_REQUEST_RECEIVED execAndSet {
        outstream.onAdInfoEventAdStart(this)
    }

    +OutstreamEvent.ON_MEDIA_PLAYBACK_STATE_CHANGED * OutstreamData.MediaPlaybackState +
            OutstreamState.MEDIA_LOADED +
            OutstreamState.MEDIA_ACTIVE execAndSet {
        outstream.onExternEventMediaPlaybackChanged(this)
    }

    +OutstreamEvent.ON_VARIANT_CHANGED * OutstreamData.Variant exec {
        // This rule has no state term, so variant changes match with no state condition. The
        // verification, skippable-state, slot-complete and public-ad rules are built the same way.
        outstream.onExternEventAdVariantChanged(this)
    }

    +OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility +
            OutstreamState.MEDIA_ACTIVE +
            OutstreamState.MEDIA_LOADED exec {
        outstream.onExternEventVisibilityChanged(this)
    }

    +OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility(OutstreamData.StateVisibility.VISIBLE) +
            OutstreamState.AD_TAG_LOADED execAndSet {
        // Unlike the rule above, this one matches only the VISIBLE value and only in
        // AD_TAG_LOADED, and it is registered with execAndSet rather than exec.
        outstream.onExternEventVisibleWhileAdTagLoaded(this)
    }

    +SxAdInfoEventType.ON_AD_VERIFICATION_DETECTED exec {
        outstream.onAdInfoEventAdVerificationDetected(this)
    }

    +SxAdInfoEventType.ON_AD_ERROR + OutstreamState.AD_SLOT_STARTED exec {
        outstream.onAdInfoEventAdError(this)
    }

    +SxAdInfoEventType.ON_AD_SKIPPABLE_STATE_CHANGE exec {
        outstream.onAdInfoEventAdSkippableStateChange(this)
    }

    +OutstreamEvent.ON_SKIP_AD_TAPPED + OutstreamState.MEDIA_ACTIVE execAndSet {
        outstream.onExternEventSkipAd(this)
    }

    +OutstreamEvent.ON_REPEAT_AD_SELECTED + OutstreamState.AD_SLOT_COMPLETED execAndSet {
        outstream.onExternEventRepeatAd(this)
    }

    +SxAdInfoEventType.ON_AD_SLOT_COMPLETE execAndSet {
        outstream.onAdInfoEventAdSlotComplete(this)
    }

    +OutstreamEvent.ON_PUBLIC_AD_CHANGED * OutstreamData.PublicAd exec {
        outstream.onExternEventPublicAdChanged(this)
    }

    +OutstreamEvent.ON_USER_TAP_ON_AD + OutstreamState.MEDIA_ACTIVE execAndSet {
        outstream.onExternEventUserTapOnAd(this)
    }

    ((+OutstreamEvent.ON_USER_CLICK_THROUGH_DECISION * OutstreamData.ClickThroughDecision)
            + (OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_DIALOG_OPENED * OutstreamData.BeforeDialogPlaybackState))
            execAndSet {
        // The state term pairs the dialog-opened substate with BeforeDialogPlaybackState data,
        // binding both in one rule with the user's click-through decision.
        outstream.onExternEventUserClickThroughDecision(this)
    }

    ((+OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility(OutstreamData.StateVisibility.VISIBLE))
            +
            (OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_BROWSER_OPEN * OutstreamData.BeforeDialogPlaybackState))
            execAndSet {
        // Both of the next two rules react to becoming VISIBLE during click-through. The nested
        // substate decides which handler runs: the one for browser-open or the one for app-return.
        outstream.onExternEventVisibleWhileExpectBrowserOpen(this)
    }

    ((+OutstreamEvent.ON_VISIBILITY_CHANGED * OutstreamData.Visibility(OutstreamData.StateVisibility.VISIBLE))
            +
            (OutstreamState.CLICK_THROUGH_ACTIVE.CLICK_THROUGH_EXPECT_APP_RETURN * OutstreamData.BeforeDialogPlaybackState))
            execAndSet {
        outstream.onExternEventVisibleWhileExpectAppReturn(this)
    }

    // -- extern events

    /* -------- Enter triggers -------- */

    +OutstreamState.MEDIA_LOADED exec {
        // Enter triggers name only a state. MEDIA_ACTIVE has one trigger for each substate rather
        // than one for the parent.
        outstream.onEnterMediaLoaded(this)
    }

    +OutstreamState.MEDIA_ACTIVE.MEDIA_PLAYING exec {
        outstream.onEnterMediaPlaying(this)
    }
    +OutstreamState.MEDIA_ACTIVE.MEDIA_BUFFERING exec {
        outstream.onEnterMediaBuffering(this)
    }
    +OutstreamState.MEDIA_ACTIVE.MEDIA_PAUSED exec {
        outstream.onEnterMediaPaused(this)
    }

    +OutstreamState.MEDIA_ENDED exec {
        outstream.onEnterMediaEnded(this)
    }

    +OutstreamState.AD_SLOT_COMPLETED exec {
        outstream.onEnterAdSlotCompleted(this)
    }

}
