/*
 * Shows a non-cancelable age verification dialog whose content is driven entirely by the UI state
 * stream of AgeVerificationViewModel. The view collects that stream while the view is started and
 * re-renders on each state: in-progress states show a progress bar and an optional cancel button,
 * failure states show up to three action buttons, and success dismisses the dialog. A state may
 * also carry a reference whose intent is launched as an activity. Callers open it through the
 * companion show(), which skips adding a second instance under the same tag.
 */
package cz.dorvezo.softphone.ageverification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ViewAgeverificationDialogBinding
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.DialogUiState
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.UiState
import cz.dorvezo.startup.Embryo
import kotlinx.coroutines.launch

/**
 * Instances are created through show(), which adds at most one per fragment manager under TAG,
 * and by the fragment framework when it restores the dialog.
 */
class AgeVerificationDialog : DialogFragment() {

    // The view model lives in the UI service's store when it can be obtained, otherwise in this dialog's.
    private val viewModel: AgeVerificationViewModel by viewModels({
        // If getService throws, runCatching turns that into a failure, and the dialog itself
        // becomes the store owner.
        runCatching { Embryo.getService(AgeVerificationUIService::class.java) }
            .getOrDefault(this) as ViewModelStoreOwner
    }, factoryProducer = {
        AgeVerificationViewModel.AgeVerificationViewModelFactory()
    })

    /**
     * Registration has to happen in onCreate, before the fragment reaches STARTED, because the
     * Activity Result API rejects later registration. The result callback is empty, so nothing
     * reads the launched activity's result.
     */
    private lateinit var referenceLauncher: ActivityResultLauncher<Intent>

    private lateinit var viewBinding: ViewAgeverificationDialogBinding

    init {
        // Back presses and outside touches do not close the dialog. It closes only through
        // dismiss() on success or through whatever the button actions do.
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if it is called before the dialog window is created, which is
        // why it runs here rather than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_AgeVerificationDialog)
        referenceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = ViewAgeverificationDialogBinding.inflate(inflater, container, false)
        // Collection is tied to the view lifecycle. It stops when the dialog is stopped and starts
        // again when it is restarted, so updateView never touches views that are not shown.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState -> updateView(uiState) }
            }
        }
        return viewBinding.root
    }

    private fun updateView(uiState: UiState) {
        // The when block is exhaustive over the three dialog states, so adding a state forces a
        // new branch here.
        val dialogState = uiState.dialogState
        when (dialogState) {
            is DialogUiState.VerificationSuccess -> {
                // The reference block below still runs in the same call after dismiss().
                dismiss()
            }

            is DialogUiState.VerificationFailure -> {
                viewBinding.ageVerificationTitle.text = getString(dialogState.title)
                viewBinding.ageVerificationMessage.text = getString(dialogState.errorMessage)
                viewBinding.ageVerificationIcon.setImageResource(dialogState.icon)

                viewBinding.linearProgressIndicator.isVisible = false

                // Each button's visibility follows whether its action is present. Its click
                // listener is replaced on every render, so a click always uses the latest state's
                // action.
                viewBinding.ageVerificationPositiveButton.let { button ->
                    button.isVisible = dialogState.positive != null
                    dialogState.positive?.let { (textRes, onClick) ->
                        button.text = getString(textRes)
                        button.setOnClickListener { onClick.invoke() }
                    }
                }
                viewBinding.ageVerificationNeutralButton.let { button ->
                    button.isVisible = dialogState.neutral != null
                    dialogState.neutral?.let { (textRes, onClick) ->
                        button.text = getString(textRes)
                        button.setOnClickListener { onClick.invoke() }
                    }
                }
                viewBinding.ageVerificationNegativeButton.let { button ->
                    button.isVisible = dialogState.negative != null
                    dialogState.negative?.let { (textRes, onClick) ->
                        button.text = getString(textRes)
                        button.setOnClickListener { onClick.invoke() }
                    }
                }
            }

            is DialogUiState.VerificationInProgress -> {
                viewBinding.ageVerificationTitle.text = getString(dialogState.title)
                // A null message clears the text, so text left over from a previous state does not
                // remain.
                viewBinding.ageVerificationMessage.text = dialogState.message?.let { getString(it) } ?: ""
                viewBinding.ageVerificationIcon.setImageResource(dialogState.icon)

                viewBinding.linearProgressIndicator.isVisible = true
                // While verification is in progress, only the negative button can appear, and only
                // when onCancel is set.
                viewBinding.ageVerificationPositiveButton.isVisible = false
                viewBinding.ageVerificationNeutralButton.isVisible = false
                viewBinding.ageVerificationNegativeButton.let { button ->
                    val onCancel = dialogState.onCancel
                    button.isVisible = onCancel != null
                    onCancel?.let { (textRes, onClick) ->
                        button.text = getString(textRes)
                        button.setOnClickListener { onClick.invoke() }
                    }
                }
            }
        }

        // onResult runs right after the launch is requested, not when the started activity
        // returns.
        uiState.reference?.let { reference ->
            referenceLauncher.launch(reference.intentFactory(requireContext()))
            reference.onResult()
        }
    }

    companion object {
        const val TAG = "AgeVerificationScreen"

        fun show(fragmentManager: FragmentManager) {
            // The tag lookup keeps repeated calls from stacking several dialogs in one fragment
            // manager.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                AgeVerificationDialog().show(fragmentManager, TAG)
            }
        }
    }
}
