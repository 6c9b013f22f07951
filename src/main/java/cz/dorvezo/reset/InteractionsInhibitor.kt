/*
 * An application service interface with no members of its own.
 */
package cz.dorvezo.reset

import cz.dorvezo.startup.ApplicationServices

interface InteractionsInhibitor : ApplicationServices.Service
