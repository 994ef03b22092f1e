/*
 * Holds one mutable set of debug settings values and keeps it as the single object registered in
 * IDebugSettings.debugSettings. Callers get it through initialize. On first use, initialize builds
 * a new object and stores it there. After that, it clears the registered object in place through
 * reset. Other code reads and writes fields on that shared object until the next initialize call
 * wipes them.
 */
package tv.zenvotor.smartclientandroid.lib.utils

import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import dev.ixbelio.utils.log.Log
import tv.zenvotor.smartclientandroid.lib.dto.SAdSlot
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.dto.SxEnvironmentVariables

/**
 * The private constructor leaves initialize as the only way to create an instance.
 */
class DebugSettings private constructor() : IDebugSettings {

    override var adTag: String? = null
    override var adTitle: String? = null
    override var advertiserId: String? = null
    override var skipOffset: Int? = null
    override var deviceType: SxDeviceType? = null
    override var networkReachability: SxConnectionType? = null
    override var displayWidth: Int? = null
    override var displayHeight: Int? = null
    override var desiredBitrate: Int? = null
    override var desiredMimeTypes: List<String>? = null
    override var opener: String? = null
    override var closer: String? = null
    override var bumper: String? = null
    /**
     * Unlike nullable flags such as forceOpener, this field and useCoreAsProgressSource cannot be
     * null, so reset puts them back to false.
     */
    override var separationForOutstream: Boolean = false
    override var contentVideo: String? = null
    override var clickType: SxClickType? = null
    override var useCoreAsProgressSource: Boolean = false
    override var forceOpener: Boolean? = null
    override var forceCloser: Boolean? = null
    override var forceBumper: Boolean? = null
    override var showMuteButton: Boolean? = null
    override var userAgent: String? = null
    override var omidPartnerName: String? = null
    override var omidPartnerSdkOrAppVersion: String? = null
    override var omidContentUri: String? = null
    override var omidImpressionType: ImpressionType? = null
    override var configuration: SxConfiguration? = null
    override var adSlot: SAdSlot<*>? = null
    override var environmentVariables: SxEnvironmentVariables? = null

    /**
     * Restores every field to its declared starting value and returns this same object. A field
     * added to the class but left out of this list keeps its value across initialize calls.
     */
    override fun reset(): IDebugSettings = apply {
        adTag = null
        adTitle = null
        advertiserId = null
        skipOffset = null
        deviceType = null
        networkReachability = null
        displayWidth = null
        displayHeight = null
        desiredBitrate = null
        desiredMimeTypes = null
        opener = null
        closer = null
        bumper = null
        separationForOutstream = false
        contentVideo = null
        clickType = null
        useCoreAsProgressSource = false
        forceOpener = null
        forceCloser = null
        forceBumper = null
        showMuteButton = null
        userAgent = null
        omidPartnerName = null
        omidPartnerSdkOrAppVersion = null
        omidContentUri = null
        omidImpressionType = null
        configuration = null
        adSlot = null
        environmentVariables = null
    }

    companion object {
        // Resets the registered settings, or creates and registers new ones if none exist yet.
        fun initialize(): IDebugSettings {
            // With nothing registered, the safe call skips reset and yields null, which sends
            // control to the creation branch below. Otherwise the registered object, whatever
            // implementation it is, is cleared and returned.
            val resetSettings = IDebugSettings.debugSettings?.reset()
            Log.i("Debug settings reset")
            return resetSettings ?: DebugSettings()
                .also {
                    // Registration happens only on the creation branch, so repeated initialize
                    // calls keep returning one shared instance.
                    IDebugSettings.debugSettings = it
                    Log.e("Debug settings initialized")
                }
        }
    }
}
