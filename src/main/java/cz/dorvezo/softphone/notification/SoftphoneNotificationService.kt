/*
 * Memberless service type that RegistrarsTest expects to share its instance with two other
 * notification types.
 */
package cz.dorvezo.softphone.notification

import cz.dorvezo.startup.ApplicationServices

interface SoftphoneNotificationService : ApplicationServices.Service
