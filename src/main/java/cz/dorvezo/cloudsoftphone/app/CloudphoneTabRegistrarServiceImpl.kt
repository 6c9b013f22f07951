/*
 * Implements TabRegistrarService on ServiceImpl and declares no members of its own.
 */
package cz.dorvezo.cloudsoftphone.app

import cz.dorvezo.softphone.app.TabRegistrarService
import cz.dorvezo.startup.ApplicationServices

class CloudphoneTabRegistrarServiceImpl : ApplicationServices.ServiceImpl(), TabRegistrarService
