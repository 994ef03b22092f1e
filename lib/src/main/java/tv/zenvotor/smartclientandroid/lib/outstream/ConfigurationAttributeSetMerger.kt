/*
 * Overlays attributes from an XML view declaration onto an SxConfiguration and pairs the result
 * with an optional ad request read from the same attributes. The constructor resolves the
 * attributes against the SxAdView styleable once. mergeConfiguration then reads each attribute,
 * using the configuration's current value as the fallback, and writes the results back into that
 * same configuration object. It finishes by recycling the attribute array, so each instance
 * supports a single mergeConfiguration call.
 */
package tv.zenvotor.smartclientandroid.lib.outstream

import android.content.Context
import android.util.AttributeSet
import tv.zenvotor.smartclientandroid.lib.R
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxLayoutConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxOnEndBehaviour
import tv.zenvotor.smartclientandroid.lib.dto.toRatio
import tv.zenvotor.smartclientandroid.lib.dto.toSizeParameter
import tv.zenvotor.smartclientandroid.lib.utils.nullIfBlank

class ConfigurationAttributeSetMerger(
    private val context: Context,
    attrs: AttributeSet?
) {

    /**
     * Obtained once at construction and recycled at the end of mergeConfiguration, so the array
     * must not be read after a merge has returned.
     */
    private val typedArray = context.obtainStyledAttributes(
        attrs,
        R.styleable.SxAdView
    )

    /**
     * The passed configuration is changed in place and also returned inside MergedConfiguration.
     * Resource attributes use the current value as their default, so an absent attribute gives
     * back the old id and rewriting it changes nothing. A zero id is skipped by notZero, so it
     * never overwrites the field. Booleans are assigned directly with the old value as default.
     */
    fun mergeConfiguration(configuration: SxConfiguration): MergedConfiguration {
        typedArray.getResourceId(R.styleable.SxAdView_title, configuration.title).notZero {
            configuration.title = it
        }
        typedArray.getResourceId(R.styleable.SxAdView_titleStyle, configuration.titleStyle).notZero{
            configuration.titleStyle = it
        }
        configuration.showMuteToggleButton =
            typedArray.getBoolean(
                R.styleable.SxAdView_showMuteToggleButton,
                configuration.showMuteToggleButton
            )
        typedArray.getResourceId(R.styleable.SxAdView_unmuteIcon, configuration.unmuteIconStyle).notZero {
            configuration.unmuteIconStyle = it
        }
        // Both unmuteIcon and unmuteIconStyle write the same field, and this read comes second, so
        // when both attributes are set the style attribute's id wins; muteIcon and muteIconStyle
        // below follow the same order.
        typedArray.getResourceId(R.styleable.SxAdView_unmuteIconStyle, configuration.unmuteIconStyle).notZero {
            configuration.unmuteIconStyle = it
        }
        typedArray.getResourceId(R.styleable.SxAdView_muteIcon, configuration.muteIconStyle).notZero {
            configuration.muteIconStyle = it
        }
        typedArray.getResourceId(R.styleable.SxAdView_muteIconStyle, configuration.muteIconStyle).notZero {
            configuration.muteIconStyle = it
        }
        configuration.initialMuted =
            typedArray.getBoolean(R.styleable.SxAdView_initialMuted, configuration.initialMuted)
        configuration.onEndBehaviour =
            when (typedArray.getInt(R.styleable.SxAdView_onEndAction, -1)) {
                1 -> SxOnEndBehaviour.NOTHING
                2 -> SxOnEndBehaviour.COLLAPSE
                3 -> SxOnEndBehaviour.REPEAT_BUTTON
                else -> null
            } ?: configuration.onEndBehaviour
        typedArray.getResourceId(
            R.styleable.SxAdView_repeatButtonStyle,
            configuration.repeatButtonStyle
        ).notZero { configuration.repeatButtonStyle = it }
        // The showProgressBar attribute feeds showPlaybackProgress, keeping the current value when
        // the attribute is absent.
        configuration.showPlaybackProgress =
            typedArray.getBoolean(
                R.styleable.SxAdView_showProgressBar,
                configuration.showPlaybackProgress
            )
        typedArray.getResourceId(
            R.styleable.SxAdView_progressBarStyle,
            configuration.progressBarStyle
        ).notZero { configuration.progressBarStyle = it }
        configuration.allowAdSkipping =
            typedArray.getBoolean(
                R.styleable.SxAdView_allowAdSkipping,
                configuration.allowAdSkipping
            )
        typedArray.getResourceId(
            R.styleable.SxAdView_skipButtonText,
            configuration.skipButtonText
        ).notZero { configuration.skipButtonText = it }
        typedArray.getResourceId(
            R.styleable.SxAdView_skipButtonStyle,
            configuration.skipButtonStyle
        ).notZero { configuration.skipButtonStyle = it }
        typedArray.getResourceId(
            R.styleable.SxAdView_clickThroughDialogTitle,
            configuration.clickThroughDialogTitle
        ).notZero { configuration.clickThroughDialogTitle = it }
        typedArray.getResourceId(
            R.styleable.SxAdView_clickThroughDialogMessage,
            configuration.clickThroughDialogMessage
        ).notZero { configuration.clickThroughDialogMessage = it }
        typedArray.getResourceId(
            R.styleable.SxAdView_clickThroughDialogPositiveAnswer,
            configuration.clickThroughDialogPositiveAnswer
        ).notZero { configuration.clickThroughDialogPositiveAnswer = it }
        typedArray.getResourceId(
            R.styleable.SxAdView_clickThroughDialogNegativeAnswer,
            configuration.clickThroughDialogNegativeAnswer
        ).notZero { configuration.clickThroughDialogNegativeAnswer = it }

        // The layout is rebuilt whole, so every field is merged here. A blank or missing width or
        // height and a missing dimension ratio keep the old value, and custom is always carried
        // over.
        configuration.layoutConfiguration = SxLayoutConfiguration(
            typedArray
                .getString(R.styleable.SxAdView_constraintWidth)
                ?.nullIfBlank()
                ?.toSizeParameter(context)
                ?: configuration.layoutConfiguration.width,
            typedArray
                .getString(R.styleable.SxAdView_constraintHeight)
                ?.nullIfBlank()
                ?.toSizeParameter(context)
                ?: configuration.layoutConfiguration.height,
            typedArray.getInt(R.styleable.SxAdView_constraintOrientation, -1).toRatio()
                ?: configuration.layoutConfiguration.orientation,
            typedArray.getString(R.styleable.SxAdView_dimensionRatio)
                ?: configuration.layoutConfiguration.dimensionRatio,
            configuration.layoutConfiguration.custom
        )

        // The ad request is built as a constructor argument, so its attribute reads finish before
        // also recycles the array; moving the recycle ahead of them would read from a recycled
        // array.
        return MergedConfiguration(
            configuration,
            loadAdSlotIfProvidedViaXml()
        ).also { typedArray.recycle() }
    }

    /**
     * Returns null when adTag is missing or blank, so no request comes from XML in that case;
     * opener, closer and bumper are passed through as read and may be null or blank.
     */
    private fun loadAdSlotIfProvidedViaXml(): AdRequestXml? =
        typedArray.getString(R.styleable.SxAdView_adTag)
            ?.nullIfBlank()
            ?.let { validAdTag ->
                AdRequestXml(
                    adTag = validAdTag,
                    opener = typedArray.getString(R.styleable.SxAdView_opener),
                    closer = typedArray.getString(R.styleable.SxAdView_closer),
                    bumper = typedArray.getString(R.styleable.SxAdView_bumper)
                )
            }

    /**
     * Runs block only for non-zero ids, since zero is what getResourceId yields when no resource
     * is found and the default is also zero.
     */
    private fun Int.notZero(block: (Int) -> Unit) {
        if (this != 0) block(this)
    }

}
