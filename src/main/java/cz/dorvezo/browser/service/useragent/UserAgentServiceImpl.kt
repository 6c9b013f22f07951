/*
 * Implements UserAgentService on ServiceImpl and declares nothing further.
 */
package cz.dorvezo.browser.service.useragent

import cz.dorvezo.startup.ApplicationServices

class UserAgentServiceImpl : ApplicationServices.ServiceImpl(), UserAgentService
