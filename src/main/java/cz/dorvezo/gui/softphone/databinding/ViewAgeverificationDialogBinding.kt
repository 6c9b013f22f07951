/*
 * Binds the views of one dialog layout to typed properties, looking each one up under root once
 * when the binding is built. inflate is the only way to get a binding.
 */
package cz.dorvezo.gui.softphone.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cz.dorvezo.gui.softphone.R

/**
 * The views of layout/view_ageverification_dialog.xml (written by hand: no view binding generator
 * runs in this build).
 */
class ViewAgeverificationDialogBinding private constructor(val root: View) {

    val ageVerificationTitle: TextView = root.findViewById(R.id.age_verification_title)
    val ageVerificationMessage: TextView = root.findViewById(R.id.age_verification_message)
    val ageVerificationIcon: ImageView = root.findViewById(R.id.age_verification_icon)
    val linearProgressIndicator: ProgressBar = root.findViewById(R.id.linear_progress_indicator)
    val ageVerificationPositiveButton: Button = root.findViewById(R.id.age_verification_positive_button)
    val ageVerificationNeutralButton: Button = root.findViewById(R.id.age_verification_neutral_button)
    val ageVerificationNegativeButton: Button = root.findViewById(R.id.age_verification_negative_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewAgeverificationDialogBinding {
            // attachToRoot is false so that inflate returns the layout itself rather than the
            // parent, while the parent still supplies layout parameters.
            val root = inflater.inflate(R.layout.view_ageverification_dialog, parent, false)
            // Attaching is done by hand afterwards, and with a null parent nothing is attached
            // even when it is asked for.
            if (attachToParent) parent?.addView(root)
            return ViewAgeverificationDialogBinding(root)
        }
    }
}
