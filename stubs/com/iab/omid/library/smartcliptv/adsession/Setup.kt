// Stand-in for the OMID SDK (no registry serves it): the values an ad session is created from,
// checked on creation and kept as given.
package com.iab.omid.library.smartcliptv.adsession

import java.net.URL

/**
 * These enums hold only some of the OMID SDK's constants: its CreativeType also has HTML_DISPLAY
 * and NATIVE_DISPLAY, its Owner has JAVASCRIPT and NONE, and its FriendlyObstructionPurpose has
 * NOT_VISIBLE.
 */
enum class CreativeType { VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER }

enum class Owner { NATIVE }

enum class FriendlyObstructionPurpose { CLOSE_AD, OTHER, VIDEO_CONTROLS }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        fun createPartner(name: String, version: String): Partner? {
            require(name.isNotBlank()) { "partner name is blank" }
            require(version.isNotBlank()) { "partner version is blank" }
            return Partner(name, version)
        }
    }
}

class VerificationScriptResource private constructor(
    val vendorKey: String,
    val url: URL,
    val parameters: String?
) {
    companion object {
        fun createVerificationScriptResourceWithParameters(
            vendorKey: String,
            url: URL,
            parameters: String?
        ) = VerificationScriptResource(vendorKey, url, parameters)
    }
}

class AdSessionContext private constructor(
    val partner: Partner,
    val omidJsScriptContent: String,
    val verificationScriptResources: List<VerificationScriptResource>,
    val contentUrl: String?,
    val customReferenceData: String?
) {
    companion object {
        fun createNativeAdSessionContext(
            partner: Partner?,
            omidJsScriptContent: String?,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?
        ): AdSessionContext {
            requireNotNull(partner) { "partner is null" }
            require(!omidJsScriptContent.isNullOrBlank()) { "OMID script content is blank" }
            return AdSessionContext(
                partner,
                omidJsScriptContent,
                verificationScriptResources.toList(),
                contentUrl,
                customReferenceData
            )
        }
    }
}

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType,
    val impressionType: ImpressionType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner,
    val isolateVerificationScripts: Boolean
) {
    companion object {
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean
        ) = AdSessionConfiguration(
            creativeType,
            impressionType,
            impressionOwner,
            mediaEventsOwner,
            isolateVerificationScripts
        )
    }
}
