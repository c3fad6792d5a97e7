/*
 * Card-capture variant of the camera page: it swaps in the card control layout and uses a
 * transparent toolbar. It resizes the tip view once, so the tip fills the gap between the toolbar
 * area and the top of the RectView frame. PageBundle stores this class name, so this variant is
 * shown.
 */
package im.fenqi.qumanfen.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.CameraConfigInfo;
import im.fenqi.qumanfen.view.RectView;

public class CardCameraFragment extends CameraFragment {

    private boolean layoutAdjusted;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_camera_control_for_card;
    }

    @Override
    protected boolean isTransparentToolbar() {
        return true;
    }

    /**
     * 调整提示文字的位置
     *
     * @param guideView 与拍摄的图片对应的提示图片
     * @param tipView   拍摄的提示
     */
    @Override
    protected void updateGuideView(View guideView, View tipView) {
        // layoutAdjusted limits this to once per fragment. It is set before the null-frame check,
        // so a null frame means no adjustment is ever made. super is not called, so the parent's
        // "self" image is not applied.
        if (layoutAdjusted) return;
        if (guideView instanceof RectView) {
            layoutAdjusted = true;
            final Rect frame = ((RectView) guideView).getFrameRect();
            if (frame == null) return;
            final ViewGroup parent = (ViewGroup) toolbar.getParent();

            // Waits for a layout pass so the parent's measured height is known, and the listener
            // removes itself so it runs once. For example, with frame.top 600 and a parent height
            // of 150, the tip becomes 450 high.
            parent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ViewGroup.LayoutParams layoutParams = tipView.getLayoutParams();
                            layoutParams.height = frame.top - parent.getMeasuredHeight();
                            tipView.setLayoutParams(layoutParams);
                        }
                    }
            );
        }

    }

    public static Bundle PageBundle(CameraConfigInfo cameraConfig, String groupId) {
        return PageBundle(cameraConfig, groupId, false);
    }

    public static Bundle PageBundle(CameraConfigInfo cameraConfig, String groupId, boolean reupload) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FRAGMENT, CardCameraFragment.class.getName());
        bundle.putParcelable(KEY_DATA, cameraConfig);
        bundle.putString(KEY_GROUP_ID, groupId);
        bundle.putBoolean(KEY_RE_UPLOAD, reupload);
        return bundle;
    }
}
