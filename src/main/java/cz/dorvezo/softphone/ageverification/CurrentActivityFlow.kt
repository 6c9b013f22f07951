/*
 * Turns activity lifecycle callbacks into a flow of the currently resumed activity. It registers
 * on collection and unregisters on cancel.
 */
package cz.dorvezo.softphone.ageverification

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The resumed activity, or null while none is.
 */
fun currentActivityFlow(context: Context): Flow<Activity?> = callbackFlow {
    val application = context.applicationContext as Application
    val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            trySend(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // A pause sends null, so switching from A to B emits null, then B.
            trySend(null)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
    // Nothing is sent at collection itself, so an activity already resumed shows only after its
    // next pause or another resume.
    application.registerActivityLifecycleCallbacks(callbacks)
    awaitClose { application.unregisterActivityLifecycleCallbacks(callbacks) }
}
