/*
 * An open subclass that adds no behaviour to the base Activity.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.app.Activity

open class SplashActivity : Activity()
