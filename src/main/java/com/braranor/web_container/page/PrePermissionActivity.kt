/*
 * Requests storage, camera and audio permissions as soon as the activity is created. If they are
 * granted, it opens the shortcut QR scanner; if not, it shows a denial toast. Either way, this
 * activity closes itself.
 */
package com.braranor.web_container.page

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.offline.function.commlib.R
import com.braranor.web_container.core.PermissionUtil

class PrePermissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pre_permission)
        init()
    }

    fun init() {
        PermissionUtil.callPermissionApply(
            listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            ), {
                // Finishing first keeps this screen out of the back stack; the scanner is still
                // started from this context.
                finish()
                startActivity(Intent(this, ScanQRcodeActivityForShortcut::class.java))
            },
            {
                ToastUtils.showLong("权限被拒绝...")
                finish()
            }
        )
    }
}
