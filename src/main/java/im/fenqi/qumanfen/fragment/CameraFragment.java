/*
 * Shows a camera preview under a control layer, lets the user toggle the flash and switch cameras,
 * then takes a picture, turns it upright, saves it, caches it for web pages and opens the
 * configured follow-up page. PageBundle builds the arguments. onViewCreated reads them before
 * setupToolbar, setupCamera and bindConfig, because each of those reads cameraConfig. The front
 * camera has no flash, so a screen flash is made by raising the brightness to 255. The lifecycle
 * hooks put originalBrightness back while the page is paused or hidden and raise it again when it
 * is shown. Subclasses change the control layout, toolbar transparency, preview rotation and guide
 * view through the protected hooks.
 */
package im.fenqi.qumanfen.fragment;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.cameraview.CameraChecker;
import com.google.android.cameraview.CameraView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.BitmapUtils;
import im.fenqi.common.utils.BrightnessUtils;
import im.fenqi.common.utils.statusbar.StatusBarUtils;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.model.CameraConfigInfo;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.util.CommonUtils;
import im.fenqi.qumanfen.util.ImageUtils;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.view.VerticalTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class CameraFragment extends BaseFragment {
    private static final String TAG = "CameraFragment";
    /**
     * Bundle keys, also used by CardCameraFragment.PageBundle; KEY_FRAGMENT holds the class name
     * of the fragment to show.
     */
    static final String KEY_FRAGMENT = "fragment";
    static final String KEY_DATA = "data";
    static final String KEY_GROUP_ID = "group_id";
    static final String KEY_RE_UPLOAD = "is_reupload";

    /**
     * flashModes, flashIcons and flashLabels are parallel arrays indexed by flashIndex: index 0 is
     * off and index 1 is on.
     */
    private static final int[] flashModes = new int[] {
            CameraView.FLASH_OFF, CameraView.FLASH_ON
    };
    /**
     * Static, and filled in setupToolbar only when the flash item is added; cycleFlash reads it.
     */
    private static final Drawable[] flashIcons = new Drawable[2];
    private static final int[] flashLabels = new int[] {
            R.string.flash_light_off, R.string.flash_light_on
    };

    protected Toolbar toolbar;
    private CameraConfigInfo cameraConfig;
    private TextView titleView;
    private View tipView;
    private ViewGroup tipContainer;
    private CameraView cameraView;
    private Button captureButton;
    /**
     * Brightness read when the view is created, and put back each time the screen flash goes off.
     */
    private int originalBrightness;
    /**
     * Back-camera flash position in the parallel arrays; it starts at 0 (off) to match the item's
     * first title and icon.
     */
    private int flashIndex;
    /**
     * Front-camera screen flash state, kept apart from flashIndex.
     */
    private boolean flashOn;
    private boolean autoBrightness;
    private String groupId;
    private View controlView;
    /**
     * When true, onTakePictureFinished appends type=1 to the follow-up URL.
     */
    private boolean reupload;

    public static Bundle PageBundle(CameraConfigInfo cameraConfig, String groupId) {
        return PageBundle(cameraConfig, groupId, false);
    }

    /**
     * Builds the arguments that onViewCreated reads back; cameraConfig goes in as a Parcelable.
     */
    public static Bundle PageBundle(CameraConfigInfo cameraConfig, String groupId, boolean reupload) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FRAGMENT, CameraFragment.class.getName());
        bundle.putParcelable(KEY_DATA, cameraConfig);
        bundle.putString(KEY_GROUP_ID, groupId);
        bundle.putBoolean(KEY_RE_UPLOAD, reupload);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The camera layout is the root, and the control layout is added as its last child so it
        // draws over the preview.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_camera, container, false);
        //add control layout
        controlView = inflater.inflate(getLayoutId(), layout, false);
        layout.addView(controlView);
        cameraView = layout.findViewById(R.id.camera_view);
        toolbar = controlView.findViewById(R.id.toolbar);
        titleView = controlView.findViewById(R.id.title);
        captureButton = controlView.findViewById(R.id.capture);
        tipView = controlView.findViewById(R.id.tv_tip);
        // Some control layouts have no ll_tip, so bindConfig checks this for null.
        tipContainer = controlView.findViewById(R.id.ll_tip);
        return layout;
    }

    protected int getLayoutId() {
        return R.layout.layout_camera_control;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved before any screen flash can change the brightness.
        originalBrightness = BrightnessUtils.getScreenBrightness(getActivity());
        autoBrightness = BrightnessUtils.isAutoBrightness(getActivity());
        Bundle arguments = getArguments();
        // Without arguments cameraConfig stays null: the toolbar gets no menu items, bindConfig
        // does nothing and the back camera is used.
        if (arguments != null) {
            cameraConfig = arguments.getParcelable(KEY_DATA);
            groupId = arguments.getString(KEY_GROUP_ID);
            reupload = arguments.getBoolean(KEY_RE_UPLOAD, false);
        }
        setupToolbar();
        setupCamera();
        bindConfig();
        RxUtils.clicks(captureButton, this, this::onCaptureClicked);
        // The control layer covers the preview, so a tap anywhere on it asks for manual focus.
        RxUtils.clicks(controlView, this, this::onPreviewTouched);
    }

    private void onCaptureClicked(Object view) {
        takePicture();
    }

    private void onPreviewTouched(Object view) {
        cameraView.manualFocus();
    }

    private void setupToolbar() {
        // The background goes on the toolbar's parent, so the whole bar area is tinted.
        int bgColor = isTransparentToolbar() ? R.color.transparent : R.color.toolbar_bg_translucent;
        ((ViewGroup) toolbar.getParent()).setBackgroundColor(getResources().getColor(bgColor));
        titleView.setTextColor(getResources().getColor(R.color.white));
        //ic_arrow_back
        toolbar.setNavigationIcon(CommonUtils.getTintDrawable(R.mipmap.ic_arrow_back, ColorStateList.valueOf(Color.WHITE)));
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        //menus
        Menu menu = toolbar.getMenu();
        //add flash light
        if (cameraConfig != null) {
            // Added only if the device supports a flash and the config asks for it; the item
            // starts at index 0, matching flashIndex.
            if (CameraChecker.isSupportFlashLight(getContext()) && cameraConfig.isFlashLight()) {
                flashIcons[0] = CommonUtils.getTintDrawable(R.mipmap.ic_flash_light_off, ColorStateList.valueOf(Color.WHITE));
                flashIcons[1] = CommonUtils.getTintDrawable(R.mipmap.ic_flash_light_on, ColorStateList.valueOf(Color.WHITE));
                MenuItem menuItem = menu.add(Menu.FIRST, 0, Menu.NONE, getString(flashLabels[0]));
                menuItem.setIcon(flashIcons[0]);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(this::onFlashClicked);
            }
            // Added only if the device has a front camera and the config allows switching.
            if (CameraChecker.isHaveCameraFront(getContext()) && cameraConfig.isSwitchCamera()) {
                MenuItem menuItem = menu.add(Menu.FIRST, 1, Menu.NONE, getString(R.string.camera_transform));
                menuItem.setIcon(CommonUtils.getTintDrawable(R.mipmap.ic_camera_transform, ColorStateList.valueOf(Color.WHITE)));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(this::onSwitchCameraClicked);
            }
        }
    }

    private void onBackClicked(@Nullable View view) {
        popStack(null);
    }

    private boolean onFlashClicked(MenuItem menuItem) {
        // The back camera cycles its real flash mode, while the front camera toggles the screen
        // flash; any other facing does nothing. Returning true marks the click as handled.
        int facing = cameraView.getFacing();
        switch (facing) {
            case CameraView.FACING_BACK:
                cycleFlash(menuItem);
                break;
            case CameraView.FACING_FRONT:
                //是否打开闪光灯
                flashOn = !flashOn;
                //使用屏幕模拟闪光灯
                BrightnessUtils.setLight(getActivity(), flashOn ?
                        255 : originalBrightness);
                break;
        }

        return true;
    }

    /**
     * Switching also turns the screen flash off and puts the saved brightness back; flashIndex and
     * the back camera's flash mode are left unchanged.
     */
    private boolean onSwitchCameraClicked(MenuItem menuItem) {
        if (cameraView != null) {
            int facing = cameraView.getFacing();
            cameraView.setFacing(facing == CameraView.FACING_FRONT ?
                    CameraView.FACING_BACK : CameraView.FACING_FRONT);
        }
        //close flash light
        if (flashOn) {
            flashOn = false;
            BrightnessUtils.setLight(getActivity(), originalBrightness);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview runs only while the fragment is resumed and is stopped in onPause. The
        // screen flash is put back on, as onPause restored the brightness.
        cameraView.start();
        showScreenFlash(true);
    }

    @Override
    public void onPause() {
        // The saved brightness is put back while paused, so full brightness does not outlast the
        // page.
        cameraView.stop();
        showScreenFlash(false);
        super.onPause();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        StatusBarUtils.setLightStatusBar(getActivity(), false);
        showScreenFlash(true);
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        StatusBarUtils.setLightStatusBar(getActivity(), true);
        showScreenFlash(false);
    }

    /**
     * While the front camera's screen flash is on, puts the full brightness back when the page is
     * shown and the saved brightness when it is not. Does nothing with the flash off.
     */
    private void showScreenFlash(boolean shown) {
        if (flashOn) {
            BrightnessUtils.setLight(getActivity(), shown ? 255 : originalBrightness);
        }
    }

    /**
     * With two modes the index goes 0, 1, 0 and so on; the title, icon and camera flash mode are
     * all set from that same index. Nothing changes if cameraView is null.
     */
    private void cycleFlash(MenuItem menuItem) {
        if (cameraView != null) {
            flashIndex = (flashIndex + 1) % flashModes.length;
            menuItem.setTitle(flashLabels[flashIndex]);
            menuItem.setIcon(flashIcons[flashIndex]);
            cameraView.setFlash(flashModes[flashIndex]);
        }
    }

    /**
     * The tip falls back to a string resource when getTip1 is empty. If both are empty, the tip is
     * hidden with INVISIBLE, which keeps its space. A TextView shows the tip as HTML, and
     * otherwise a VerticalTextView gets it as plain text.
     */
    private void bindConfig() {
        // On return the title, tip and button keep the values from the layout.
        if (cameraConfig == null) return;
        //set title
        titleView.setText(cameraConfig.getTitle());
        //set tip
        String tipContent = cameraConfig.getTip1();
        if (TextUtils.isEmpty(tipContent)) {
            tipContent = getStringSafe(R.string.upload_self_pic_tip);
        }
        if (!TextUtils.isEmpty(tipContent)) {
            tipView.setVisibility(View.VISIBLE);
            if (tipContainer != null) tipContainer.setVisibility(View.VISIBLE);
            if (tipView instanceof TextView) {
                ((TextView) tipView).setText(Html.fromHtml(tipContent));
            } else if (tipView instanceof VerticalTextView) {
                ((VerticalTextView) tipView).setText(tipContent);
            }
        } else {
            tipView.setVisibility(View.INVISIBLE);
            if (tipContainer != null) tipContainer.setVisibility(View.INVISIBLE);
        }
        //set button
        if (!TextUtils.isEmpty(cameraConfig.getButton())) {
            captureButton.setText(cameraConfig.getButton());
        }
        //update guide view
        updateGuideView(controlView.findViewById(R.id.rect_view), tipView);
    }

    protected boolean isTransparentToolbar() {
        return false;
    }

    protected boolean isRotatedPreview() {
        return false;
    }

    /**
     * 显示与拍摄的图片的提示
     * @param guideView 与拍摄的图片对应的提示图片
     * @param tipView 拍摄的提示
     */
    protected void updateGuideView(View guideView, View tipView) {
        // cameraConfig and its type must be non-null here, because a switch on a null String
        // throws NullPointerException. Only type "self" sets an image.
        if (guideView instanceof ImageView) {
            ImageView imageView = (ImageView) guideView;
            String type = cameraConfig.getType();
            switch (type) {
                case "self":
                    imageView.setImageResource(R.mipmap.self_photo_rect);
                    break;
            }
        }
    }

    private void setupCamera() {
        // The callback is registered before the facing is set.
        if (cameraView != null) {
            cameraView.addCallback(callback);
            cameraView.setFacing(getDefFacing());
        }
    }

    /**
     * Receives camera errors and the raw picture bytes from cameraView.
     */
    private CameraView.Callback callback = new CameraView.Callback() {

        @Override
        public void onCameraError(CameraView cameraView, Exception e, int errorCode) {
            // Code 11 shows the camera permission dialog and code 12 is reported through
            // ServiceBootstrap.onError; other codes are ignored.
            switch (errorCode) {
                case 11:
                    showPermissionError();
                    break;
                case 12:
                    ServiceBootstrap.onError(e, 40815);
                    break;
            }
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            AppLogger.d(TAG, "picture data size: %s", data.length);
            // Decoding, rotating and saving run on the io thread. The saved path is delivered on
            // the main thread, unless the page has been destroyed; a failure is told to the user.
            Observable.create((ObservableOnSubscribe<String>) e -> processPicture(data, e))
                    .compose(RxTransformers.io_main())
                    .compose(CameraFragment.this.<String>bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(this::onPictureSaved, this::onPictureFailed);
        }

        // Runs on the io thread. The front camera turns a landscape bitmap 270 degrees. The back
        // camera turns a landscape bitmap 90 degrees, or, with a rotated preview, a portrait
        // bitmap -90. For example, a 4000x3000 back-camera bitmap is turned 90 degrees to
        // portrait. Undecodable data goes to onError, and so to onPictureFailed.
        private void processPicture(final byte[] data, ObservableEmitter<String> e) {
            Bitmap bitmap = BitmapUtils.getBitmap(data);
            int bitmapWidth;
            int bitmapHeight;
            if (bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                AppLogger.d(TAG, "camera width:%s, height:%s", bitmapWidth, bitmapHeight);
                int rotated = 0;//rotate degree
                if (cameraView.getFacing() == CameraView.FACING_FRONT) {
                    if (bitmap.getHeight() < bitmap.getWidth())
                        rotated = 270;
                } else {
                    //for camera back preview model
                    if (isRotatedPreview()) {
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            rotated = -90;
                        }
                    } else {
                        if (bitmap.getHeight() < bitmap.getWidth())
                            rotated = 90;
                    }
                }
                if (rotated != 0) {
                    bitmap = ImageUtils.rotateBitmapByDegree(bitmap, rotated);
                }
                String result = ImageUtils.savePicture(getActivity(), bitmap, getPictureType(),
                        Bitmap.CompressFormat.JPEG);
                // The saved bitmap is recycled after it is written, so its pixels are freed before
                // the path is emitted.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                e.onNext(result);
                e.onComplete();
            } else {
                e.onError(new IllegalArgumentException("picture data can't be decoded"));
            }
        }

        private void onPictureFailed(Throwable throwable) {
            throwable.printStackTrace();
            showMessage(R.string.error_take_picture);
        }

        private void onPictureSaved(String path) {
            onTakePictureFinished(path);
        }
    };

    /**
     * The image data is cached under the picture type for H5 pages, then pushTo gets an
     * image=<type> parameter if it lacks one. For example, with type "self", "page" becomes
     * "page?image=self" and "page?a=1" becomes "page?a=1&image=self". cameraConfig must be
     * non-null here.
     */
    protected void onTakePictureFinished(String path) {
        AppLogger.d(TAG, "onTakePicFinish: " + path);
        String fileKey = getPictureType();
        PrefsManager.getInstance().setCacheForH5(fileKey, ImageUtils.getImageData(true, path));

        String url = cameraConfig.getPushTo();
        // With no pushTo URL the page stays open after the image is cached.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("image=" + fileKey)) {
            if (url.contains("?")) {
                url = url + "&image=" + fileKey;
            } else {
                url = url + "?image=" + fileKey;
            }
        }
        //reupload
        if (reupload && !url.contains("type=1")) {
            url = url + "&type=1";
        }
        StackInfo stackInfo = new StackInfo();
        stackInfo.setUrl(url);
        stackInfo.setGroupId(groupId);
        // Opens the sales page with the new URL, under the group id from the arguments.
        pushStack(SalesPageFragment.PageBundle(stackInfo));
    }

    private void takePicture() {
        if (cameraView != null) {
            cameraView.takePicture();
        }
    }

    private String getPictureType() {
        return cameraConfig.getType();
    }

    private void showPermissionError() {
        PermissionUtils.showCameraPermissionErrorDialogFragment(
                this
        );
    }

    /**
     * "front" selects the front camera; any other value, including a null config or facing,
     * selects the back camera.
     */
    public int getDefFacing() {
        if (cameraConfig != null && "front".equals(cameraConfig.getFacing()))
            return CameraView.FACING_FRONT;
        return CameraView.FACING_BACK;
    }
}
