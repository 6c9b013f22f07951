/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.content

import cz.dorvezo.startup.ApplicationServices

interface CallActionSheetService : ApplicationServices.Service
