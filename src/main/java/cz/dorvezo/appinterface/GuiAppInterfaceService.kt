/*
 * An interface that joins the application service type and has no members of its own.
 */
package cz.dorvezo.appinterface

import cz.dorvezo.startup.ApplicationServices

interface GuiAppInterfaceService : ApplicationServices.Service
