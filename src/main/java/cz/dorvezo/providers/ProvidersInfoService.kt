/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.providers

import cz.dorvezo.startup.ApplicationServices

interface ProvidersInfoService : ApplicationServices.Service
