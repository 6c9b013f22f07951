/*
 * Keeps one registry for all callers. start refills the factories from the registrars and walks
 * the stages, building annotated types eagerly. getService builds any other type on its first
 * request and starts each ServiceImpl with the application as its context. stop undoes those
 * starts.
 */
package cz.dorvezo.startup

import android.app.Application
import cz.dorvezo.ali.sm.ServiceResolver
import kotlin.reflect.KClass

/**
 * Starts the application: runs the registrars, calls the startup observers at each stage and
 * starts the Persistent, then the Runtime services. Main thread only.
 */
object Embryo {

    internal lateinit var application: Application
        private set

    /**
     * Insertion order sets the start order within a stage, and a LinkedHashMap keeps a rebound
     * type in its first position.
     */
    private val factories = LinkedHashMap<Class<*>, () -> ApplicationServices.Service>()

    /**
     * Keyed by the requested type, so each type's factory runs at most once per start.
     */
    private val services = HashMap<Class<*>, ApplicationServices.Service>()

    /**
     * Kept in order of first request and compared by identity, so an object that is already listed
     * is not started again.
     */
    private val startedServices = ArrayList<ApplicationServices.ServiceImpl>()

    /**
     * Gives acquireDependencies the same cache, so a dependency is built and started inside the
     * start of the service that requests it.
     */
    private val resolver = object : ServiceResolver<ApplicationServices.Service> {
        override fun <T : ApplicationServices.Service> getService(type: Class<T>): T = Embryo.getService(type)
    }

    @Throws(StartupException::class)
    fun start(
        application: Application,
        serviceRegistrars: List<ServiceRegistrar>,
        observerRegistrars: List<ObserverRegistrar>
    ) {
        stop()
        this.application = application
        factories.clear()
        services.clear()
        val bundle = object : ServiceRegistrar.ServiceBundle {
            override fun <T : ApplicationServices.Service> invoke(type: KClass<T>, factory: () -> T) {
                factories[type.java] = factory
            }
        }
        serviceRegistrars.forEach { it.registerServices(application, bundle) }
        val observers = ArrayList<DefaultStartupLifecycleObserver>()
        observerRegistrars.forEach { it.registerStartupObserver(observers::add) }

        observers.forEach { it.onBeforeProvisioned(application) }
        observers.forEach { it.onAfterSDKLoaded(application) }
        startServices(ApplicationServices.RuntimeLevel.Persistent)
        observers.forEach { it.onAfterPersistentServicesStarted(application) }
        startServices(ApplicationServices.RuntimeLevel.Runtime)
        observers.forEach { it.onAfterRuntimeServicesStarted(application) }
    }

    /**
     * The instance bound to the type, built and started on its first request.
     */
    fun <T : ApplicationServices.Service> getService(type: Class<T>): T {
        services[type]?.let { return type.cast(it) }
        val factory = factories[type] ?: throw IllegalStateException("No service is bound to ${type.name}")
        val service = factory()
        // Cached before it starts, so a request for this type made during its own start returns
        // this object instead of building another.
        services[type] = service
        // One instance may be bound to several types; it is started once.
        if (service is ApplicationServices.ServiceImpl && startedServices.none { it === service }) {
            startedServices.add(service)
            service.start(application, resolver)
        }
        return type.cast(service)
    }

    /**
     * Stops every started service once; a second call does nothing.
     */
    fun stop() {
        // Copying and clearing first means a second call finds nothing. The reversal stops
        // services requested as A, B, C in the order C, B, A.
        val stopping = ArrayList(startedServices)
        startedServices.clear()
        stopping.asReversed().forEach { it.stop() }
    }

    private fun startServices(level: ApplicationServices.RuntimeLevel) {
        // The annotation is read from the bound type, not the implementation. An unannotated type
        // gives null, matches neither level and waits for its first request.
        factories.keys.toList()
            .filter { it.getAnnotation(ServiceRuntimeLevel::class.java)?.value == level }
            .forEach { getService(it.asSubclass(ApplicationServices.Service::class.java)) }
    }
}
