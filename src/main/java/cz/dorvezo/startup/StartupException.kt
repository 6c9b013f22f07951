package cz.dorvezo.startup

/**
 * Thrown by a startup observer to stop startup; it reaches the caller of Embryo.start.
 */
class StartupException(message: String) : Exception(message)
