package tv.zenvotor.smartclientandroid.lib.outstream

import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * A configuration merged with an ad view's XML attributes, and the ad request they name, if any.
 */
data class MergedConfiguration(
    val configuration: SxConfiguration,
    val adRequestXml: AdRequestXml?
)

/**
 * An ad request given in XML: the ad tag URL and the optional opener, closer and bumper URLs.
 */
data class AdRequestXml(
    val adTag: String,
    val opener: String?,
    val closer: String?,
    val bumper: String?
)
