/*
 * An open service class that adds no members to ServiceImpl.
 */
package cz.dorvezo.reset

import cz.dorvezo.startup.ApplicationServices

open class InteractionsInhibitorImpl : ApplicationServices.ServiceImpl(), InteractionsInhibitor
