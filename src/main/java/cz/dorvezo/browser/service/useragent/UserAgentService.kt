/*
 * An application service interface that declares no members of its own.
 */
package cz.dorvezo.browser.service.useragent

import cz.dorvezo.startup.ApplicationServices

interface UserAgentService : ApplicationServices.Service
