/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.reset

import cz.dorvezo.startup.ApplicationServices

interface Terminator : ApplicationServices.Service
