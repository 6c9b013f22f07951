/*
 * Implements NotificationsChannelsService on ServiceImpl and declares no members of its own.
 */
package cz.dorvezo.cloudsoftphone.push

import cz.dorvezo.notification.NotificationsChannelsService
import cz.dorvezo.startup.ApplicationServices

class CloudphoneNotificationsChannelsServiceImpl : ApplicationServices.ServiceImpl(), NotificationsChannelsService
