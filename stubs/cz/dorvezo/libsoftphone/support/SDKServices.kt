// Stand-in for the SIP SDK's service registry (cz.dorvezo.libsoftphone), which can't be had here:
// it keeps the SDK-side services the app registers and builds each once, on its first request.
package cz.dorvezo.libsoftphone.support

object SDKServices {

    private val factories = HashMap<Class<*>, () -> Any>()

    private val services = HashMap<Class<*>, Any>()

    interface Registry {
        fun <T : Any> register(type: Class<T>, factory: () -> T)
    }

    fun registerServices(registration: (Registry) -> Unit) {
        synchronized(this) {
            registration(object : Registry {
                override fun <T : Any> register(type: Class<T>, factory: () -> T) {
                    factories[type] = factory
                    services.remove(type)
                }
            })
        }
    }

    fun <T : Any> getService(type: Class<T>): T? = synchronized(this) {
        val service = services[type] ?: factories[type]?.invoke()?.also { services[type] = it }
        service?.let(type::cast)
    }
}
