/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.lifecycle

import cz.dorvezo.startup.ApplicationServices

interface ComponentCallbacksService : ApplicationServices.Service
