/*
 * Joins the age verification result storage contract with the application service type.
 */
package cz.dorvezo.agesignals.storage

import cz.dorvezo.startup.ApplicationServices

interface AgeVerificationResultStorageService : AgeVerificationResultStorage, ApplicationServices.Service
