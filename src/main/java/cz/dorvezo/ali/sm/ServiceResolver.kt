/*
 * Declares lookup of a service by its class, limited to subtypes of S.
 */
package cz.dorvezo.ali.sm

interface ServiceResolver<S> {
    fun <T : S> getService(type: Class<T>): T
}
