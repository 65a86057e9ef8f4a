// Stand-in for RxPermissions (JitPack only, not served): answers whether all the permissions are
// granted. The run grants or denies them beforehand, as the user would at the system prompt.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentActivity;
import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return Observable.just(granted);
    }
}
