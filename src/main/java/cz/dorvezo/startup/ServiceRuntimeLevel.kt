package cz.dorvezo.startup

/**
 * Services whose type carries this are started by Embryo at that stage of startup; the others
 * are built and started on their first request.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceRuntimeLevel(val value: ApplicationServices.RuntimeLevel)
