/*
 * A single-method interface for undoing a registration, which can be written as a lambda.
 */
package cz.dorvezo.commons

fun interface Disposable {
    fun dispose()
}
