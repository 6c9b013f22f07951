/*
 * Implements GuiAppInterfaceService on ServiceImpl and declares no members of its own.
 */
package cz.dorvezo.appinterface

import cz.dorvezo.startup.ApplicationServices

class GuiAppInterfaceServiceImpl : ApplicationServices.ServiceImpl(), GuiAppInterfaceService
