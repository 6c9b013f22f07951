/*
 * Lists the reset modes a provisioning may allow; only Logout exists.
 */
package cz.dorvezo.reset

enum class ResetMode {
    Logout
}
