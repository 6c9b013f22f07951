/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.notification

import cz.dorvezo.startup.ApplicationServices

interface LocationNotificationService : ApplicationServices.Service
