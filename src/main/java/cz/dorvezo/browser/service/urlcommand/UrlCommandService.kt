/*
 * An application service interface with no members declared here.
 */
package cz.dorvezo.browser.service.urlcommand

import cz.dorvezo.startup.ApplicationServices

interface UrlCommandService : ApplicationServices.Service
