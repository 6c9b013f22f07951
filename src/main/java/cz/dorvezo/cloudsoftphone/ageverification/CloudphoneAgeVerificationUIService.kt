/*
 * Keeps the base rule for requiring the age-verification UI, but never requires it on activities
 * extending InitialActivityBase.
 */
package cz.dorvezo.cloudsoftphone.ageverification

import android.app.Activity
import cz.dorvezo.cloudsoftphone.InitialActivityBase
import cz.dorvezo.softphone.ageverification.AgeVerificationUIService

class CloudphoneAgeVerificationUIService : AgeVerificationUIService() {
    override fun isAgeVerificationUiRequired(activity: Activity): Boolean {
        return super.isAgeVerificationUiRequired(activity) && activity !is InitialActivityBase
    }
}
