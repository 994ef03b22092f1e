package tv.zenvotor.smartclientandroid.lib.dto

/**
 * An ad slot: its ad tag and the optional opener, closer and bumper that play with the ad.
 */
open class SAdSlot<T>(
    val adTag: T,
    val opener: T? = null,
    val closer: T? = null,
    val bumper: T? = null
)

/**
 * An ad slot of the instream sequencer, given by ad tag URLs.
 */
class SxSequencerAdSlot(
    adTag: String,
    opener: String? = null,
    closer: String? = null,
    bumper: String? = null
) : SAdSlot<String>(adTag, opener, closer, bumper)

/**
 * The device and network the ads are requested for.
 */
data class SxEnvironmentVariables(
    val deviceType: SxDeviceType? = null,
    val connectionType: SxConnectionType? = null
)
