/*
 * Adds a flow operator that holds back chosen values until a minimum time has passed since
 * collection began.
 */
package cz.dorvezo.android.commonsKt

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A value that matches the predicate is emitted no sooner than delayTime after collection started;
 * other values pass at once.
 */
fun <T> Flow<T>.delayAtLeast(delayTime: Duration, predicate: (T) -> Boolean): Flow<T> = flow {
    val startedAt = SystemClock.uptimeMillis()
    collect { value ->
        if (predicate(value)) {
            // Only the remainder is waited: with delayTime 500 ms and 200 ms elapsed it waits 300
            // ms, and past 500 ms the negative duration makes delay return at once.
            delay(delayTime - (SystemClock.uptimeMillis() - startedAt).milliseconds)
        }
        emit(value)
    }
}
