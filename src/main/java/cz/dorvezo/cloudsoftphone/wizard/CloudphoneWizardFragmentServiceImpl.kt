/*
 * Implements WizardFragmentService on ServiceImpl and declares no members of its own.
 */
package cz.dorvezo.cloudsoftphone.wizard

import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.wizard.WizardFragmentService

class CloudphoneWizardFragmentServiceImpl : ApplicationServices.ServiceImpl(), WizardFragmentService
