/*
 * An open activity class that adds nothing to the app's Activity, so subclasses can extend it.
 */
package cz.dorvezo.cloudsoftphone

import cz.dorvezo.app.Activity

open class InitialActivityBase : Activity()
