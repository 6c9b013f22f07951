/*
 * An application service interface that adds no members of its own.
 */
package cz.dorvezo.cloudsoftphone.chime

import cz.dorvezo.startup.ApplicationServices

interface ChimeCalendarProviderService : ApplicationServices.Service
