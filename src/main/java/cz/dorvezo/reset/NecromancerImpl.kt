/*
 * Ends the app process in four ways that differ in what they delete first. Each stops Embryo,
 * clears data as asked, then kills its own process. resetAndRestart and
 * fullyWipeEverythingAndKillProcess wipe everything, logoutAndKillProcess removes only the
 * provisioning, and stopSDKAndKillProcess deletes nothing.
 */
package cz.dorvezo.reset

import android.content.Context
import android.content.Intent
import android.os.Process
import cz.dorvezo.ali.Log
import cz.dorvezo.preferences.CloudphonePreferences
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.Embryo
import java.io.File

open class NecromancerImpl : ApplicationServices.ServiceImpl(), Necromancer {

    /**
     * Wipes the app's data, then starts its launcher screen again in a new task.
     */
    override fun resetAndRestart(force: Boolean) {
        LOG.info("Resetting and restarting the app")
        Embryo.stop()
        wipe()
        // Without a launch intent the app is not restarted, but the process still ends. NEW_TASK
        // is needed to start an activity from a non-activity context, and CLEAR_TASK drops the old
        // task's activities.
        packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        killProcess()
    }

    override fun fullyWipeEverythingAndKillProcess() {
        LOG.info("Wiping everything")
        Embryo.stop()
        wipe()
        killProcess()
    }

    override fun logoutAndKillProcess(force: Boolean) {
        LOG.info("Logging out")
        Embryo.stop()
        CloudphonePreferences.deletePreferences()
        killProcess()
    }

    override fun stopSDKAndKillProcess() {
        LOG.info("Stopping the SDK")
        Embryo.stop()
        killProcess()
    }

    /**
     * Clears every preferences file and deletes every file of the app, in credential-protected
     * and device-protected storage.
     */
    private fun wipe() {
        listOf<Context>(this, createDeviceProtectedStorageContext()).forEach { context ->
            File(context.dataDir, "shared_prefs").list()?.forEach { file ->
                val name = file.removeSuffix(".xml")
                // Clearing first also empties any copy of this file already loaded in memory, and
                // deleting then removes the file itself.
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
                context.deleteSharedPreferences(name)
            }
            context.dataDir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    private fun killProcess() {
        // Nothing after this call runs.
        Process.killProcess(Process.myPid())
    }

    private companion object {
        val LOG = Log(NecromancerImpl::class.java)
    }
}
