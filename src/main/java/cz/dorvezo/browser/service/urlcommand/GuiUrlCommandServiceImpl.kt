/*
 * Implements UrlCommandService on ServiceImpl and adds no members of its own.
 */
package cz.dorvezo.browser.service.urlcommand

import cz.dorvezo.startup.ApplicationServices

class GuiUrlCommandServiceImpl : ApplicationServices.ServiceImpl(), UrlCommandService
