/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.placeholder.service

import cz.dorvezo.startup.ApplicationServices

interface InitialPlaceholderService : ApplicationServices.Service
