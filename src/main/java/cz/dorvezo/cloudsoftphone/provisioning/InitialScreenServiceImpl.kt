/*
 * Implements InitialScreenService on ServiceImpl and adds nothing further.
 */
package cz.dorvezo.cloudsoftphone.provisioning

import cz.dorvezo.startup.ApplicationServices

class InitialScreenServiceImpl : ApplicationServices.ServiceImpl(), InitialScreenService
