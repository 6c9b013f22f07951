/*
 * Memberless service type; RegistrarsTest expects CloudphoneWizardFragmentServiceImpl behind it
 * after a full start.
 */
package cz.dorvezo.wizard

import cz.dorvezo.startup.ApplicationServices

interface WizardFragmentService : ApplicationServices.Service
