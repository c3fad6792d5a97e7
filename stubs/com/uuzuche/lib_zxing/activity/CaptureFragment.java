// Working replacement of lib_zxing (CaptureFragment): shows the scan layout given in its arguments
// (CodeUtils.setFragmentArgs) and decodes the camera frames handed to it by the device side
// (decodeFrame) with zxing core, telling the AnalyzeCallback on the main thread.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Unlike lib_zxing's fragment, it opens no camera and starts no decode thread; decoding runs on
 * whatever thread calls decodeFrame.
 */
public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public CaptureFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args == null ? 0 : args.getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        // lib_zxing falls back to its own capture layout here, not to an empty FrameLayout.
        return new FrameLayout(inflater.getContext());
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /**
     * Decodes one camera frame: a code found gives onAnalyzeSuccess(frame, text), a frame without
     * one gives onAnalyzeFailed(). The callback runs on the main thread.
     */
    public void decodeFrame(final Bitmap frame) {
        final String text = CodeUtils.decode(frame);
        Runnable report = () -> {
            CodeUtils.AnalyzeCallback callback = analyzeCallback;
            if (callback == null) {
                return;
            }
            if (text != null) {
                callback.onAnalyzeSuccess(frame, text);
            } else {
                callback.onAnalyzeFailed();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }
}
