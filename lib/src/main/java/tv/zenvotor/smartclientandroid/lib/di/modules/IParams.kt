/*
 * Lists what one ad's dependency module takes from the host: where video is drawn, the container
 * for overlays, and the configuration.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import android.view.View
import android.view.ViewGroup
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * What an ad needs from the app: the video surface, the overlay container above it, and the
 * configuration.
 */
interface IParams {
    val surface: View
    val overlay: ViewGroup
    val config: SxConfiguration
}
