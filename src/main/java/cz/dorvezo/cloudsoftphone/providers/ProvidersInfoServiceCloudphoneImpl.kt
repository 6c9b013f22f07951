/*
 * Implements ProvidersInfoService on ServiceImpl with no members of its own.
 */
package cz.dorvezo.cloudsoftphone.providers

import cz.dorvezo.providers.ProvidersInfoService
import cz.dorvezo.startup.ApplicationServices

class ProvidersInfoServiceCloudphoneImpl : ApplicationServices.ServiceImpl(), ProvidersInfoService
