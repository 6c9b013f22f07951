/*
 * One class serves as both CalendarProviderService and ChimeCalendarProviderService and declares
 * no members of its own.
 */
package cz.dorvezo.cloudsoftphone.contact

import cz.dorvezo.cloudsoftphone.chime.ChimeCalendarProviderService
import cz.dorvezo.softphone.contact.CalendarProviderService
import cz.dorvezo.startup.ApplicationServices

class CloudphoneCalendarProviderServiceImpl : ApplicationServices.ServiceImpl(), CalendarProviderService, ChimeCalendarProviderService
