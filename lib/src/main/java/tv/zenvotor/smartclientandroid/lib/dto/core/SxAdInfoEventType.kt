/*
 * Lists the ad-core events as machine events, so the outstream machine can key entries on them
 * with `+`, and an ad info can carry one in its header.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import dev.ixbelio.utils.statemachine.conditionelements.IEvent

/**
 * Events of the ad core, as they reach the outstream machine and the ad info.
 */
enum class SxAdInfoEventType : IEvent {
    ON_AD_TAG_PARSED,
    ON_AD_VERIFICATION_DETECTED,
    ON_AD_START,
    ON_AD_IMPRESSION,
    ON_AD_FIRST_QUARTILE,
    ON_AD_MID_POINT,
    ON_AD_THIRD_QUARTILE,
    ON_AD_FINISHED,
    ON_AD_PLAYING,
    ON_AD_PAUSED,
    ON_AD_SKIPPED,
    ON_AD_SKIPPABLE_STATE_CHANGE,
    ON_AD_VOLUME_CHANGED,
    ON_AD_ERROR,
    ON_AD_SLOT_COMPLETE
}
