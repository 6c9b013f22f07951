/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.deeplink

import cz.dorvezo.startup.ApplicationServices

interface SupportedSchemesService : ApplicationServices.Service
