/*
 * Implements BackupService on ServiceImpl without adding any members.
 */
package cz.dorvezo.backup

import cz.dorvezo.startup.ApplicationServices

class BackupServiceImpl : ApplicationServices.ServiceImpl(), BackupService
