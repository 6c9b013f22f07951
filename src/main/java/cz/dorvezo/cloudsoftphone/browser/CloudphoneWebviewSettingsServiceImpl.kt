/*
 * Implements WebviewSettingsService on ServiceImpl and declares no members of its own.
 */
package cz.dorvezo.cloudsoftphone.browser

import cz.dorvezo.softphone.browser.WebviewSettingsService
import cz.dorvezo.startup.ApplicationServices

class CloudphoneWebviewSettingsServiceImpl : ApplicationServices.ServiceImpl(), WebviewSettingsService
