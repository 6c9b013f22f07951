/*
 * An application service interface with no members of its own.
 */
package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

interface DeeplinkService : ApplicationServices.Service
