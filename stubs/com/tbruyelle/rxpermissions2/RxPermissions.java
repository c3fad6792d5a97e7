// Working replacement of rxpermissions2 (RxPermissions): asks the framework for runtime permissions
// through a headless fragment (RxPermissionsFragment) added to the activity, and emits the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Requests the permissions together and emits one Permission, then completes. Its granted is
     * true only when every permission was granted; its shouldShowRequestPermissionRationale is true
     * when any refused permission may still be asked for again. Permissions already granted are
     * not asked for again; when all are granted nothing is shown.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.<Permission>create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // An empty permissions array also ends here and answers granted with an empty name,
            // whereas rxpermissions2 throws IllegalArgumentException when given no permission.
            if (missing.isEmpty()) {
                emitter.onNext(new Permission(join(permissions), true, false));
                emitter.onComplete();
                return;
            }
            getFragment().request(permissions, missing.toArray(new String[0]), emitter);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment instanceof RxPermissionsFragment) {
            return (RxPermissionsFragment) fragment;
        }
        RxPermissionsFragment added = new RxPermissionsFragment();
        fragmentManager.beginTransaction().add(added, TAG).commitAllowingStateLoss();
        return added;
    }

    static String join(String[] names) {
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(name);
        }
        return builder.toString();
    }
}
