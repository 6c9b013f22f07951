// Stand-in for the SIP SDK (cz.dorvezo.libsoftphone), which can't be had here: a call repository
// that takes calls as the network would put them in, tells its listeners of each change, and ends
// them on terminateAll.
package cz.dorvezo.libsoftphone

import cz.dorvezo.libsoftphone.support.Listeners
import java.util.concurrent.CopyOnWriteArrayList

object InstanceExt {

    object Calls {

        private val calls = CopyOnWriteArrayList<String>()

        private val listeners = CopyOnWriteArrayList<Listeners.OnCallRepositoryChanged>()

        /**
         * The remote parties of the calls in progress.
         */
        val active: List<String>
            get() = calls.toList()

        fun addListener(listener: Listeners.OnCallRepositoryChanged) {
            listeners.add(listener)
        }

        fun removeListener(listener: Listeners.OnCallRepositoryChanged) {
            listeners.remove(listener)
        }

        /**
         * A call from the network arrives.
         */
        fun incoming(remoteParty: String) {
            calls.add(remoteParty)
            notifyListeners()
        }

        private fun notifyListeners() {
            listeners.forEach { it.onCallRepositoryChanged() }
        }

        object Conferences {
            /**
             * Ends every call and conference; the listeners hear of it when any call ended.
             */
            fun terminateAll(reason: String) {
                if (calls.isEmpty()) return
                android.util.Log.i("SDK", "Terminating ${calls.size} call(s): $reason")
                calls.clear()
                notifyListeners()
            }
        }
    }
}
