/*
 * An application service interface with no members declared here.
 */
package cz.dorvezo.dialog

import cz.dorvezo.startup.ApplicationServices

interface ShareFileDialogService : ApplicationServices.Service
