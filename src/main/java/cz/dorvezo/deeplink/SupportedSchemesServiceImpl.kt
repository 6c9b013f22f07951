/*
 * Implements SupportedSchemesService on ServiceImpl and adds nothing further.
 */
package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

class SupportedSchemesServiceImpl : ApplicationServices.ServiceImpl(), SupportedSchemesService
