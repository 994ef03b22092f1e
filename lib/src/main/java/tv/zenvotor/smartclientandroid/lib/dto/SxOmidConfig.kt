package tv.zenvotor.smartclientandroid.lib.dto

import com.iab.omid.library.smartcliptv.adsession.ImpressionType

/**
 * Open Measurement settings. OMID stays off while the partner name or version is blank.
 */
data class SxOmidConfig(
    val partnerName: String = "",
    val partnerSdkOrAppVersion: String = "",
    val contentUri: String? = null,
    val impressionType: ImpressionType = ImpressionType.BEGIN_TO_RENDER
)
