/*
 * Declares the readable and writable debug settings fields together with reset. A companion holder
 * keeps the active instance, which DebugSettings.initialize fills once and then reuses.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables

interface IDebugSettings {

    var adTag: String?
    var adTitle: String?
    var advertiserId: String?
    var skipOffset: Int?
    var deviceType: SxDeviceType?
    var networkReachability: SxConnectionType?
    var displayWidth: Int?
    var displayHeight: Int?
    var desiredBitrate: Int?
    var desiredMimeTypes: List<String>?
    var opener: String?
    var closer: String?
    var bumper: String?
    var separationForOutstream: Boolean
    var contentVideo: String?
    var clickType: SxClickType?
    var useCoreAsProgressSource: Boolean
    /**
     * These force flags are nullable Booleans, so null is a third state beside true and false, and
     * DebugSettings.reset returns them to null.
     */
    var forceOpener: Boolean?
    var forceCloser: Boolean?
    var forceBumper: Boolean?
    var showMuteButton: Boolean?
    var userAgent: String?
    var omidPartnerName: String?
    var omidPartnerSdkOrAppVersion: String?
    var omidContentUri: String?
    var omidImpressionType: ImpressionType?
    var configuration: SxConfiguration?
    var adSlot: SAdSlot<*>?
    var environmentVariables: SxEnvironmentVariables?

    fun reset(): IDebugSettings

    companion object {
        /**
         * Starts as null until DebugSettings.initialize runs. As a public var, any caller can
         * replace or clear it, and after clearing, initialize creates a fresh instance.
         */
        var debugSettings: IDebugSettings? = null
    }
}
