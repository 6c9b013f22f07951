package cz.dorvezo.ali

/**
 * Marks a member that native code calls, so it must keep its signature.
 */
@Target(AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
annotation class JNI
