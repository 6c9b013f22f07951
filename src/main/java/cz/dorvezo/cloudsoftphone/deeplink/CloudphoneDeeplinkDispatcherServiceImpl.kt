/*
 * Implements DeeplinkDispatcherService on ServiceImpl and adds no members of its own.
 */
package cz.dorvezo.cloudsoftphone.deeplink

import cz.dorvezo.deeplink.DeeplinkDispatcherService
import cz.dorvezo.startup.ApplicationServices

class CloudphoneDeeplinkDispatcherServiceImpl : ApplicationServices.ServiceImpl(), DeeplinkDispatcherService
