/*
 * Reads a URL from the intent, encodes it with ZXing into a square bitmap sized to the image view,
 * and shows it. When the URL is empty or encoding fails, it shows a failure message instead.
 * getNewIntent builds the launch intent carrying the URL extra.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the QR image of a URL for others to scan. Leaving the screen answers RESULT_CANCELED.
 */
public class CreateQRActivity extends ToolBarActivity {

    private static final String TAG = "CreateQRActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_qr);

        String url = getIntent().getStringExtra("url");
        ImageView imageView = findViewById(R.id.image_qr);
        // 240dp, the size of the image view
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : createQRImage(url, size);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            showMessage(R.string.error_create_qr_failed);
        }
    }

    @Override
    protected String initTitle() {
        return getString(R.string.create_qr_title);
    }

    private static Bitmap createQRImage(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text in the URL encode predictably; a margin of 1 keeps the quiet
        // zone narrower than the library default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix can come out larger than requested when the code needs more modules, so
            // width and height are read back rather than assumed.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: pixel (x, y) goes to index y * width + x, black for set
                    // modules and white for the rest.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            AppLogger.e(TAG, e);
            return null;
        }
    }

    public static Intent getNewIntent(String url) {
        Intent intent = new Intent(App.getInstance(), CreateQRActivity.class);
        intent.putExtra("url", url);
        return intent;
    }
}
