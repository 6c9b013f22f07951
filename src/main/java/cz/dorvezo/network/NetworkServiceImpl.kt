/*
 * Implements NetworkService on ServiceImpl and adds nothing further.
 */
package cz.dorvezo.network

import cz.dorvezo.startup.ApplicationServices

class NetworkServiceImpl : ApplicationServices.ServiceImpl(), NetworkService
