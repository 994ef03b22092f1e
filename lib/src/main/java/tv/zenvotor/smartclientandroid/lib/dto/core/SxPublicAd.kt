/*
 * Holds the ad and ad-slot state that the ad core publishes, as immutable data classes with a
 * default for every optional field. Moshi generates the adapter for SxPublicAd, which reads the
 * nested info, captions, verifications and error into the classes below.
 */
package tv.zenvotor.smartclientandroid.lib.dto.core

import com.squareup.moshi.JsonClass
import tv.zenvotor.smartclientandroid.lib.dto.SxVariant

/**
 * The ad as the ad core publishes it. Times are in seconds.
 */
@JsonClass(generateAdapter = true)
data class SxPublicAd(
    val isExpanded: Boolean = false,
    val isInteractive: Boolean = false,
    val isLinear: Boolean = true,
    val isSkippable: Boolean = false,
    val skipOffset: Int = -1,
    val hasClickThrough: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val remainingTime: Double = 0.0,
    val currentTime: Double = 0.0,
    val duration: Double = 0.0,
    val volume: Float = 1f,
    val companions: List<Any> = emptyList(),
    val extensions: List<Any> = emptyList(),
    val icons: Any? = null,
    val closedCaptions: List<SxClosedCaption> = emptyList(),
    val verifications: List<SxAdVerification> = emptyList(),
    val info: SxAdInfo = SxAdInfo(),
    val error: SxPluginError? = null,
    val wrappers: List<Any> = emptyList()
)

/**
 * The latest event of the ad core and the variant that plays.
 */
data class SxAdInfo(
    val header: Header? = null,
    val variant: SxVariant = SxVariant.COMMERCIAL
) {
    /**
     * Both header and type default to null, so readers have to check each one, as
     * `info.header?.type` does.
     */
    data class Header(val type: SxAdInfoEventType? = null)
}

/**
 * The ad slot as the ad core publishes it: the variants it plays, in order.
 */
data class SxPublicAdSlot(
    val variants: List<SxVariant> = emptyList(),
    val isCompleted: Boolean = false
)

data class SxClosedCaption(
    val url: String,
    val mimeType: String,
    val language: String? = null
)

/**
 * Only the vendor is required; the script resource and its parameters can be absent.
 */
data class SxAdVerification(
    val vendor: String,
    val javascriptResource: JavascriptResource? = null,
    val verificationParameters: String? = null
) {
    data class JavascriptResource(val url: String)
}

data class SxPluginError(
    val code: Int,
    val message: String? = null
)
