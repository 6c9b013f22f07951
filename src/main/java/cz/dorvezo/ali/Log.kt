/*
 * Wraps android.util.Log so that each instance writes under one fixed tag, and scoped copies share
 * that tag.
 */
package cz.dorvezo.ali

/**
 * Writes to android.util.Log under one tag; a scoped log prefixes its lines with the class name.
 */
class Log private constructor(private val tag: String, private val scope: String?) {

    constructor(tag: String) : this(tag, null)

    constructor(clazz: Class<*>) : this(clazz.simpleName, null)

    fun scopedFor(clazz: Class<*>): Log = Log(tag, clazz.simpleName)

    fun info(format: String, vararg args: Any?) {
        // The message is formatted before the scope is added: info("%d calls", 3) on a log scoped
        // for Foo writes "[Foo] 3 calls" at info level.
        android.util.Log.i(tag, withScope(String.format(format, *args)))
    }

    fun error(message: String) {
        android.util.Log.e(tag, withScope(message))
    }

    private fun withScope(message: String) = if (scope == null) message else "[$scope] $message"
}
