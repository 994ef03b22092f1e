/*
 * Builds the outstream ad view. It creates a PlayerView without controls, merges the view's XML
 * attributes into the configuration, and creates the ad's state machine from the player view and
 * that configuration. The app reads the ad through the event provider. Init adds the player and
 * fires an ad request when the XML named one, and detaching the view releases the machine.
 */
package tv.zenvotor.smartclientandroid.lib.outstream

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamData
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.EventProvider
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.SxEventProvider

/**
 * The outstream ad view: a ConstraintLayout holding the PlayerView. Its `SxAdView` attributes are
 * merged into [configuration] (a copy of [SxConfiguration.OUTSTREAM] when the view is inflated);
 * when they name an `adTag`, the ad is requested at once.
 */
class SxAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    configuration: SxConfiguration = SxConfiguration.OUTSTREAM.copy()
) : ConstraintLayout(context, attrs) {

    /**
     * The generated id gives the child a unique id inside the layout, and the player's own
     * controls are turned off.
     */
    private val playerView = PlayerView(context).apply {
        id = View.generateViewId()
        useController = false
    }
    /**
     * Property initializers run in declaration order, so the merged configuration and the machine
     * built from it exist before the init block runs.
     */
    private val merged = ConfigurationAttributeSetMerger(context, attrs).mergeConfiguration(configuration)

    /**
     * The configuration the ad plays with; the app may set its click-through listener here.
     */
    val configuration: SxConfiguration = merged.configuration

    /**
     * The machine is created after configuration, so it receives the same object that the app can
     * still change.
     */
    internal val machine = OutstreamStateMachine(OutstreamParams(playerView, this.configuration))

    /**
     * What the app reads of the ad that plays.
     */
    val eventProvider: SxEventProvider = EventProvider(machine)

    init {
        addView(playerView)
        // A request is fired only when the attributes named an ad tag; otherwise nothing is
        // requested here.
        merged.adRequestXml?.let {
            // The request is queued on the machine and handled in order once the machine runs.
            machine.fire(OutstreamEvent.ON_AD_REQUEST, OutstreamData.AdRequest(it))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Every detach from the window releases the ad's machine.
        machine.release()
    }
}
