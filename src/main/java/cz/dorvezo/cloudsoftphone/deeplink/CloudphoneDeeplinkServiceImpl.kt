/*
 * Implements DeeplinkService on ServiceImpl and adds nothing further.
 */
package cz.dorvezo.cloudsoftphone.deeplink

import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.startup.ApplicationServices

class CloudphoneDeeplinkServiceImpl : ApplicationServices.ServiceImpl(), DeeplinkService
