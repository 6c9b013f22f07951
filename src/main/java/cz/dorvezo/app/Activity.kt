package cz.dorvezo.app

import androidx.fragment.app.FragmentActivity

/**
 * The app's screens; this part has no screen of its own, so it is the launcher.
 */
open class Activity : FragmentActivity()
