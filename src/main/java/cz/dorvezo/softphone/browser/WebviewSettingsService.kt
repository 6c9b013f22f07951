/*
 * Memberless service type, resolved through Embryo to the instance its registered factory returns.
 */
package cz.dorvezo.softphone.browser

import cz.dorvezo.startup.ApplicationServices

interface WebviewSettingsService : ApplicationServices.Service
