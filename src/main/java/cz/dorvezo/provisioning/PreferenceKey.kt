/*
 * Names a provisioned preference and turns it into a flow of its values.
 */
package cz.dorvezo.provisioning

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * A provisioned preference: its name in the app preferences and its value when it is not set.
 */
class PreferenceKey(val name: String, val default: String)

/**
 * The key's value now and after each change.
 */
fun PreferenceKey.toFlow(service: PreferenceKeyService): Flow<String> = callbackFlow {
    val observer = service.observe(this@toFlow) { trySend(it) }
    /**
     * The flow stays open until the collector cancels, and then the observer is disposed.
     */
    awaitClose(observer::dispose)
}
