/*
 * An application service interface with no members of its own.
 */
package cz.dorvezo.notification

import cz.dorvezo.startup.ApplicationServices

interface NotificationsChannelsService : ApplicationServices.Service
