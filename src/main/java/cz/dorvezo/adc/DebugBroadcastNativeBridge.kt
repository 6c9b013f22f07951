/*
 * A service class that adds nothing to ApplicationServices.ServiceImpl itself.
 */
package cz.dorvezo.adc

import cz.dorvezo.startup.ApplicationServices

class DebugBroadcastNativeBridge : ApplicationServices.ServiceImpl(), ApplicationServices.Service
