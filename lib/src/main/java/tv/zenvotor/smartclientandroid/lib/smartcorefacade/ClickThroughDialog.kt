/*
 * Built through newInstance, which resolves the four texts with the caller's context and stores
 * the callback. It is shown with show(fragmentManager) under a fixed tag. Every way out of the
 * dialog reports exactly one decision: a button press gives true or false, and a back press or
 * outside tap goes through onCancel as false.
 */
package tv.zenvotor.smartclientandroid.lib.smartcorefacade

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration

/**
 * Asks the user whether to open the ad's click-through, with the configuration's title, message
 * and answers. [onDecision] gets true for the positive answer, false for the negative one or when
 * the dialog is cancelled.
 */
class ClickThroughDialog : DialogFragment() {

    /**
     * Set only by newInstance. Until then the texts are null and onDecision does nothing.
     */
    private var title: String? = null
    private var message: String? = null
    private var positiveAnswer: String? = null
    private var negativeAnswer: String? = null
    private var onDecision: (Boolean) -> Unit = {}

    /**
     * An AlertDialog closes itself after a button press without cancelling, so onCancel does not
     * report a second decision.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveAnswer) { _, _ -> onDecision(true) }
            .setNegativeButton(negativeAnswer) { _, _ -> onDecision(false) }
            .create()

    override fun onCancel(dialog: DialogInterface) {
        // The fragment's own cancel handling runs before the callback.
        super.onCancel(dialog)
        onDecision(false)
    }

    /**
     * Uses the fixed TAG, so the dialog can be found by that tag in the fragment manager.
     */
    fun show(fragmentManager: FragmentManager) = show(fragmentManager, TAG)

    companion object {
        private const val TAG = "ClickThroughDialog"

        fun newInstance(
            context: Context,
            config: SxConfiguration,
            onDecision: (Boolean) -> Unit
        ) = ClickThroughDialog().also { dialog ->
            with(config) {
                // The texts are resolved once, here, and stay fixed for this dialog.
                dialog.title = context.string(clickThroughDialogTitle)
                dialog.message = context.string(clickThroughDialogMessage)
                dialog.positiveAnswer = context.string(clickThroughDialogPositiveAnswer)
                dialog.negativeAnswer = context.string(clickThroughDialogNegativeAnswer)
            }
            dialog.onDecision = onDecision
        }
    }
}
