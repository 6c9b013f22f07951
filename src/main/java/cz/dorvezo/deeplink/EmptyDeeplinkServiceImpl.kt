/*
 * Implements DeeplinkService on ServiceImpl and declares no members of its own.
 */
package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

class EmptyDeeplinkServiceImpl : ApplicationServices.ServiceImpl(), DeeplinkService
