/*
 * Memberless service type; RegistrarsTest expects it to share one instance with
 * ChimeCalendarProviderService.
 */
package cz.dorvezo.softphone.contact

import cz.dorvezo.startup.ApplicationServices

interface CalendarProviderService : ApplicationServices.Service
