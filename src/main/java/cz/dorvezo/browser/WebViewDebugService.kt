/*
 * A service class that adds nothing to ApplicationServices.ServiceImpl.
 */
package cz.dorvezo.browser

import cz.dorvezo.startup.ApplicationServices

class WebViewDebugService : ApplicationServices.ServiceImpl(), ApplicationServices.Service
