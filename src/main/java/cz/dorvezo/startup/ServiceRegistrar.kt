/*
 * Lets each module bind service types to factories. Embryo calls registerServices once per start
 * with the application and a bundle, and runs the registrars in list order.
 */
package cz.dorvezo.startup

import android.content.Context
import kotlin.reflect.KClass

fun interface ServiceRegistrar {

    fun registerServices(context: Context, serviceBundle: ServiceBundle)

    interface ServiceBundle {
        /**
         * Binds a service type to the factory that builds it; a later binding of the same type
         * replaces an earlier one.
         */
        operator fun <T : ApplicationServices.Service> invoke(type: KClass<T>, factory: () -> T)
    }
}
