/*
 * A service type with no members; Embryo.getService returns whatever its bound factory builds.
 */
package cz.dorvezo.softphone.app

import cz.dorvezo.startup.ApplicationServices

interface TabRegistrarService : ApplicationServices.Service
