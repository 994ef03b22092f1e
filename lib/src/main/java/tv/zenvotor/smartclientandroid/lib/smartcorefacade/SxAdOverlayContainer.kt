/*
 * Builds the ad's overlay once, when it is created. The title, mute toggle, skip button and
 * progress bar sit in one controls frame, which setVisible shows or hides as a whole. The repeat
 * button is added directly to the overlay, so it can show after the controls are hidden at slot
 * end. Each setter switches between VISIBLE and GONE.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.koin.core.get
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamEvent
import tv.zenvotor.smartclientandroid.lib.outstream.statemachine.OutstreamStateMachine

/**
 * The ad's controls above the video, styled from the configuration: title, mute and unmute,
 * progress bar and skip button, which show while the ad plays, and the repeat button, which shows
 * after the slot. Skip and repeat fire their events into the machine; mute goes through the
 * [MediaVolumeController].
 */
internal class SxAdOverlayContainer(
    koinDi: IKoinDi,
    overlay: ViewGroup,
    machine: OutstreamStateMachine
) : IKoinDi by koinDi {

    /**
     * Resolved from the machine's container, the same configuration the machine reads.
     */
    private val config: SxConfiguration = get()
    private val context = overlay.context
    private val controls = FrameLayout(context)

    val title = TextView(context, null, 0, config.titleStyle).apply {
        // A raw title takes precedence over the configured resource.
        text = config.titleRaw ?: with(config) { context.string(title) }
        // A null or empty title is GONE, so it takes no layout space.
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    val muteButton = Button(context, null, 0, config.muteIconStyle)
    val unMuteButton = Button(context, null, 0, config.unmuteIconStyle)
    /**
     * Visibility is fixed here from showPlaybackProgress and never changed in this class.
     */
    val progressBar = ProgressBar(context, null, 0, config.progressBarStyle).apply {
        visibility = if (config.showPlaybackProgress) View.VISIBLE else View.GONE
    }
    /**
     * Hidden until onAdInfoEventAdSkippableStateChange shows it. A tap reaches
     * onExternEventSkipAd.
     */
    val skipButton = Button(context, null, 0, config.skipButtonStyle).apply {
        setText(config.skipButtonText)
        visibility = View.GONE
        setOnClickListener { machine.fire(OutstreamEvent.ON_SKIP_AD_TAPPED) }
    }
    /**
     * Hidden until showRepeatButton. A tap reaches onExternEventRepeatAd, which hides it again.
     */
    val repeatButton = Button(context, null, 0, config.repeatButtonStyle).apply {
        visibility = View.GONE
        setOnClickListener { machine.fire(OutstreamEvent.ON_REPEAT_AD_SELECTED) }
    }

    init {
        val volume: MediaVolumeController = get()
        // Each button changes the real volume through the controller, then swaps itself for the
        // other button.
        muteButton.setOnClickListener { volume.setMuted(true); syncMuteButtons(true) }
        unMuteButton.setOnClickListener { volume.setMuted(false); syncMuteButtons(false) }
        // Starts from the same initialMuted that initializePlayer applies to the player.
        syncMuteButtons(config.initialMuted)
        controls.addView(title, params(Gravity.TOP or Gravity.START))
        // Mute and unmute share one corner, and syncMuteButtons shows at most one of them.
        controls.addView(muteButton, params(Gravity.BOTTOM or Gravity.START))
        controls.addView(unMuteButton, params(Gravity.BOTTOM or Gravity.START))
        controls.addView(skipButton, params(Gravity.BOTTOM or Gravity.END))
        controls.addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Hidden until the ad start action calls setVisible(true).
        controls.visibility = View.GONE
        overlay.addView(controls, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        // Outside controls, so hiding the controls at slot end does not hide it.
        overlay.addView(repeatButton, params(Gravity.CENTER))
    }

    private fun params(gravity: Int) = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, gravity)

    /**
     * Shows the button for the opposite action: muted true shows unmute. When showMuteToggleButton
     * is false, both stay GONE.
     */
    private fun syncMuteButtons(muted: Boolean) {
        val shown = if (muted) unMuteButton else muteButton
        muteButton.visibility = View.GONE
        unMuteButton.visibility = View.GONE
        if (config.showMuteToggleButton) shown.visibility = View.VISIBLE
    }

    fun setVisible(visible: Boolean) {
        controls.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSkipVisible(visible: Boolean) {
        skipButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRepeatVisible(visible: Boolean) {
        repeatButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
