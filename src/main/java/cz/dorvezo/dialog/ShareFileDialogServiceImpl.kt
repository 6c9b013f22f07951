/*
 * Implements ShareFileDialogService on ServiceImpl and declares nothing further.
 */
package cz.dorvezo.dialog

import cz.dorvezo.startup.ApplicationServices

class ShareFileDialogServiceImpl : ApplicationServices.ServiceImpl(), ShareFileDialogService
