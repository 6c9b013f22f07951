/*
 * Declares no members of its own; all of its behaviour comes from the base Activity.
 */
package cz.dorvezo.wizard

import cz.dorvezo.app.Activity

open class WelcomeWizardActivity : Activity()
