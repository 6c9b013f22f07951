/*
 * Declares observation of provisioned preference keys as an application service.
 */
package cz.dorvezo.provisioning

import cz.dorvezo.commons.Disposable
import cz.dorvezo.startup.ApplicationServices
import java.util.function.Consumer

interface PreferenceKeyService : ApplicationServices.Service {
    /**
     * Calls the consumer with the key's value at once and after each change.
     */
    fun observe(key: PreferenceKey, consumer: Consumer<String>): Disposable
}
