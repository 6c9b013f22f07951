// Stand-in for the SIP SDK's listener types (cz.dorvezo.libsoftphone), which can't be had here.
package cz.dorvezo.libsoftphone.support

object Listeners {
    fun interface OnCallRepositoryChanged {
        fun onCallRepositoryChanged()
    }
}
