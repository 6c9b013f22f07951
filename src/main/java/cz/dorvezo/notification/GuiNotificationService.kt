/*
 * An application service interface with no members declared here.
 */
package cz.dorvezo.notification

import cz.dorvezo.startup.ApplicationServices

interface GuiNotificationService : ApplicationServices.Service
