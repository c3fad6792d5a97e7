// Working replacement of rxpermissions2 (RxPermissions): the headless fragment that calls the
// framework's requestPermissions and hands each answer to the waiting emitter.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class RxPermissionsFragment extends Fragment {

    private static final class PendingRequest {
        final String[] all;
        final String[] missing;
        final ObservableEmitter<Permission> emitter;

        PendingRequest(String[] all, String[] missing, ObservableEmitter<Permission> emitter) {
            this.all = all;
            this.missing = missing;
            this.emitter = emitter;
        }
    }

    /** Requests made before the fragment was attached; sent from onCreate. */
    private final List<PendingRequest> queued = new ArrayList<>();
    /** Requests sent to the framework, by request code. */
    private final SparseArray<PendingRequest> sent = new SparseArray<>();
    private int nextRequestCode = 1;

    public RxPermissionsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // rxpermissions2's fragment calls setRetainInstance(true) here and this one does not, so a
        // recreated fragment starts with empty queues and drops answers to earlier requests.
        super.onCreate(savedInstanceState);
        List<PendingRequest> waiting = new ArrayList<>(queued);
        queued.clear();
        for (PendingRequest request : waiting) {
            send(request);
        }
    }

    void request(String[] all, String[] missing, ObservableEmitter<Permission> emitter) {
        PendingRequest request = new PendingRequest(all, missing, emitter);
        if (isAdded()) {
            send(request);
        } else {
            queued.add(request);
        }
    }

    @SuppressWarnings("deprecation")
    private void send(PendingRequest request) {
        if (request.emitter.isDisposed()) {
            return;
        }
        // Codes cycle through 1 to 255, one per request, whereas rxpermissions2's fragment uses
        // one fixed code and matches answers permission by permission.
        int requestCode = nextRequestCode++;
        if (nextRequestCode > 0xff) {
            nextRequestCode = 1;
        }
        sent.put(requestCode, request);
        requestPermissions(request.missing, requestCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PendingRequest request = sent.get(requestCode);
        if (request == null) {
            return;
        }
        sent.remove(requestCode);
        boolean granted = true;
        boolean rationale = false;
        for (String permission : request.missing) {
            boolean permissionGranted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.equals(permissions[i])) {
                    permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
            if (!permissionGranted) {
                granted = false;
                if (shouldShowRequestPermissionRationale(permission)) {
                    rationale = true;
                }
            }
        }
        if (!request.emitter.isDisposed()) {
            request.emitter.onNext(new Permission(RxPermissions.join(request.all), granted, rationale));
            request.emitter.onComplete();
        }
    }
}
