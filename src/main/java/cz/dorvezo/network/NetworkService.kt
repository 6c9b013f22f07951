/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.network

import cz.dorvezo.startup.ApplicationServices

interface NetworkService : ApplicationServices.Service
