/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.backup

import cz.dorvezo.startup.ApplicationServices

interface BackupService : ApplicationServices.Service
