/*
 * An open service class that adds no members to ServiceImpl.
 */
package cz.dorvezo.reset

import cz.dorvezo.startup.ApplicationServices

open class TerminatorImpl : ApplicationServices.ServiceImpl(), Terminator
