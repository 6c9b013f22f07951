/*
 * Implements LocationNotificationService on ServiceImpl and adds nothing further.
 */
package cz.dorvezo.notification

import cz.dorvezo.startup.ApplicationServices

class LocationNotificationServiceGuiImpl : ApplicationServices.ServiceImpl(), LocationNotificationService
