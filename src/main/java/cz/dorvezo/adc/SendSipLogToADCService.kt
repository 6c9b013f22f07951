/*
 * A service class whose body adds no members to ApplicationServices.ServiceImpl.
 */
package cz.dorvezo.adc

import cz.dorvezo.startup.ApplicationServices

class SendSipLogToADCService : ApplicationServices.ServiceImpl(), ApplicationServices.Service
