/*
 * Implements InitialPlaceholderService on ServiceImpl and declares nothing further.
 */
package cz.dorvezo.placeholder.service

import cz.dorvezo.startup.ApplicationServices

class CloudphoneInitialPlaceholderServiveImpl : ApplicationServices.ServiceImpl(), InitialPlaceholderService
