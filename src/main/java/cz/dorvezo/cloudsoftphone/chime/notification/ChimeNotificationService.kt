/*
 * An application service interface with no members of its own.
 */
package cz.dorvezo.cloudsoftphone.chime.notification

import cz.dorvezo.startup.ApplicationServices

interface ChimeNotificationService : ApplicationServices.Service
