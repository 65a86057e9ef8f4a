package shared.platform.startup.launch

import android.app.Activity
import com.ixmeto.offlinemodule.OfflineModuleApp
import shared.support.launch.LaunchCallback

/**
 * Launches an app's modules: in [LaunchMode.GRAPE] the offline module platform is started and keeps
 * the app's modules in sync.
 */
object ModuleLauncher {
    fun launch(activity: Activity, appId: String, callback: LaunchCallback, mode: LaunchMode, fromSoftStart: Boolean) {
        when (mode) {
            // Sync starts only after a successful launch; the application context keeps no
            // activity held.
            LaunchMode.GRAPE -> if (OfflineModuleApp.launch(activity.applicationContext).isSuccess) OfflineModuleApp.sync()
        }
    }
}
