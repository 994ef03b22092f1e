/*
 * Collects every setting an ad player needs into one data class. The mutable var fields cover
 * appearance and behaviour: style and string resource ids, mute and skip handling, what happens
 * when an ad ends, and the click-through dialog. The val fields carry request and tracking values
 * such as device, content, placement and OMID settings, and they are fixed once the object is
 * built. String resource fields use 0 to mean "no text", and the Context.string helper maps that 0
 * to null. toString(context) uses that helper to print resolved text instead of raw ids. The
 * companion presets are built from the constructor defaults plus a few overrides. Each preset is a
 * single shared mutable object, so setting a var on it changes it for every reader, while copy()
 * with named arguments gives a separate variant.
 */
package tv.zenvotor.smartclientandroid.lib.dto

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import tv.zenvotor.smartclientandroid.lib.R
import tv.zenvotor.smartclientandroid.lib.utils.Constants

/**
 * Configuration object that holds various parameters used
 * for adplayer configuration and advanced tracking.
 */
data class SxConfiguration(
    /**
     * Title string resource, 0 for no title
     */
    @StringRes var title: Int = 0,

    /**
     * Title styling
     */
    @StyleRes var titleStyle: Int = R.style.Player_Title,

    /**
     * Show mute toggle button
     */
    var showMuteToggleButton: Boolean = true,

    /**
     * Unmute button icon style
     */
    @StyleRes var unmuteIconStyle: Int = R.style.Player_MuteIcon_Unmute,

    /**
     * Mute button icon style
     */
    @StyleRes var muteIconStyle: Int = R.style.Player_MuteIcon_Mute,

    /**
     * Muted state at the beginning of playback
     */
    var initialMuted: Boolean = false,

    /**
     * Behaviour when ad finished playback without skipping
     */
    var onEndBehaviour: SxOnEndBehaviour = SxOnEndBehaviour.NOTHING,

    /**
     * Behaviour when ad is skipped
     */
    var onEndBehaviourWhenSkipped: SxOnEndBehaviour = SxOnEndBehaviour.COLLAPSE,

    /**
     * Repeat button styling
     */
    @StyleRes var repeatButtonStyle: Int = R.style.Player_RepeatButton,

    /**
     * Is ad skipping allowed
     */
    var allowAdSkipping: Boolean = true,

    /**
     * After how many seconds ad can be skipped
     */
    var skipAdDuration: Int = -1,

    /**
     * Text for skip button
     */
    @StringRes var skipButtonText: Int = R.string.skip_button_text,

    /**
     * Skip button styling
     */
    @StyleRes var skipButtonStyle: Int = R.style.Player_SkipButton,

    /**
     * Show progress bar
     */
    var showPlaybackProgress: Boolean = true,

    /**
     * Progress bar style
     */
    @StyleRes var progressBarStyle: Int = R.style.Player_ProgressBar,

    /**
     * Click through type
     */
    var clickType: SxClickType = SxClickType.CLICKABLE_WITH_CONFIRMATION_DIALOG,

    /**
     * Title for ClickThrough confirmation dialog.
     * No title by default.
     */
    @StringRes var clickThroughDialogTitle: Int = 0,

    /**
     * Message for ClickThrough confirmation dialog
     */
    @StringRes var clickThroughDialogMessage: Int = R.string.clickthroughDialogMessage,

    /**
     * Positive answer for ClickThrough confirmation dialog
     */
    @StringRes var clickThroughDialogPositiveAnswer: Int = R.string.clickthroughDialogPositiveLabel,

    /**
     * Negative answer for ClickThrough confirmation dialog
     */
    @StringRes var clickThroughDialogNegativeAnswer: Int = R.string.clickthroughDialogNegativeLabel,

    /**
     *  Optional custom ClickThrough listener. It receives a callback
     *  taking the confirmation result. Default value - null.
     */
    var clickThroughListener: (((Boolean) -> Unit) -> Boolean)? = null,

    /**
     * Layout configuration
     */
    var layoutConfiguration: SxLayoutConfiguration = SxLayoutConfiguration(),

    /**
     * Desired bitrate for ad
     */
    var desiredBitrate: Int = -1,

    /**
     * Desired MIME types for ad
     */
    var desiredMimeTypes: List<String> = listOf("video/mp4"),

    val adCategories: List<String> = emptyList(),

    val apiFrameworks: List<Int> = listOf(7),

    val appName: String? = "",

    val blockedCategories: List<String> = emptyList(),

    val breakPosition: SxBreakPosition = SxBreakPosition.OTHER,

    val contentId: String = "",

    val contentUri: String = "",

    val domain: String = "",

    val deviceIp: String = "",

    val extension: List<String> = emptyList(),

    val ifa: String = "",

    val ifaType: String = "",

    val inventoryState: List<String> = emptyList(),

    val latLong: String = "",

    val limitAdTracking: Int = 0,

    val mediaPlayhead: String = "",

    val placementType: SxPlacementType = SxPlacementType.UNDEFINED,

    val playerCapabilities: List<SxPlayerCapabilities> = listOf(SxPlayerCapabilities.MUTE),

    val regulations: List<String> = emptyList(),

    val verificationVendors: List<String> = emptyList(),

    val variantsWithProgress: List<SxVariant> = listOf(SxVariant.COMMERCIAL),

    val useCase: SxAdUseCase = SxAdUseCase.INSTREAM,

    val userAgent: String = Constants.USER_AGENT,

    val omidConfig: SxOmidConfig = SxOmidConfig()
) {
    /**
     * Raw title text
     */
    internal var titleRaw: String? = null

    // Resolves a string resource id to text, returning null for 0 instead of calling getString. 0
    // is never a valid resource id, and getString(0) would throw Resources.NotFoundException. For
    // example, the default title of 0 yields null, while the default skipButtonText resolves to
    // the app's localized label. It is an extension declared inside the class, so callers need the
    // configuration in scope, for example inside with(config), to use it on a Context.
    fun Context.string(@StringRes id: Int) = if (id != 0) getString(id) else null

    // Builds a multi-line debug description that needs a Context, unlike the parameterless
    // data-class toString(), which prints bare ids. The title, skip-button and click-through
    // dialog fields are resolved through Context.string, so they show their text, or null when the
    // id is 0. Style ids stay as integers, and enums, lists and the listener use their own
    // toString. The field list is written by hand, so appName, contentUri, domain and titleRaw do
    // not appear, and any new property must be added here to be printed. trimIndent strips the
    // shared leading indentation of the lines.
    fun toString(context: Context) = """\n
            SxConfiguration(title=${context.string(title)},
                            titleStyle=$titleStyle,
                            showMuteToggleButton=$showMuteToggleButton,
                            unmuteIconStyle=$unmuteIconStyle,
                            muteIconStyle=$muteIconStyle,
                            initialMuted=$initialMuted,
                            onEndBehaviour=$onEndBehaviour,
                            onEndBehaviourWhenSkipped=$onEndBehaviourWhenSkipped,
                            repeatButtonStyle=$repeatButtonStyle,
                            allowAdSkipping=$allowAdSkipping,
                            skipAdDuration=$skipAdDuration,
                            skipButtonText=${context.string(skipButtonText)},
                            skipButtonStyle=$skipButtonStyle,
                            showPlaybackProgress=$showPlaybackProgress,
                            progressBarStyle=$progressBarStyle,
                            clickType=$clickType,
                            clickThroughDialogTitle=${context.string(clickThroughDialogTitle)},
                            clickThroughDialogMessage=${context.string(clickThroughDialogMessage)},
                            clickThroughDialogPositiveAnswer=${context.string(clickThroughDialogPositiveAnswer)},
                            clickThroughDialogNegativeAnswer=${context.string(clickThroughDialogNegativeAnswer)},
                            clickThroughListener=$clickThroughListener,
                            layoutConfiguration=$layoutConfiguration,
                            desiredBitrate=$desiredBitrate,
                            desiredMimeTypes=$desiredMimeTypes,
                            adCategories=$adCategories,
                            blockedCategories=$blockedCategories,
                            breakPosition=$breakPosition,
                            contentId=$contentId,
                            deviceIp=$deviceIp,
                            extension=$extension,
                            ifa=$ifa,
                            ifaType=$ifaType,
                            inventoryState=$inventoryState,
                            latLong=$latLong,
                            limitAdTracking=$limitAdTracking,
                            mediaPlayhead=$mediaPlayhead,
                            placementType=$placementType,
                            playerCapabilities=$playerCapabilities,
                            regulations=$regulations,
                            verificationVendors=$verificationVendors,
                            variantsWithProgress=$variantsWithProgress,
                            useCase=$useCase,
                            userAgent=$userAgent,
                            omidConfig=$omidConfig)
        """.trimIndent()

    // Ready-made configurations for the two use cases. Any argument not passed falls back to the
    // constructor default.
    companion object {
            // Preset for ads shown outside video content. The ad starts muted, a repeat button is
            // shown when it finishes unskipped, the break position is stand-alone and the playhead
            // is reported as zero. Skipping, the confirmation dialog for clicks and the skip
            // behaviour of COLLAPSE keep their defaults.
            val OUTSTREAM = SxConfiguration(
                    initialMuted = true,
                    onEndBehaviour = SxOnEndBehaviour.REPEAT_BUTTON,
                    breakPosition = SxBreakPosition.STAND_ALONE,
                    mediaPlayhead = "00:00:00.000",
                    useCase = SxAdUseCase.OUTSTREAM)

            // Preset for ads inside video content. Each argument it passes repeats the constructor
            // default, so every constructor parameter matches SxConfiguration(). Its breakPosition
            // therefore stays OTHER and its mediaPlayhead stays empty.
            val INSTREAM = SxConfiguration(
                    initialMuted = false,
                    onEndBehaviour = SxOnEndBehaviour.NOTHING,
                    useCase = SxAdUseCase.INSTREAM)
        }
}
