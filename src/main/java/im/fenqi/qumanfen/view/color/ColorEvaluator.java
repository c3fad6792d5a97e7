/*
 * Blends two ARGB colors for property animations by interpolating hue, saturation and value
 * separately and alpha linearly, reusing three scratch arrays on every call so one instance keeps
 * shared state between evaluations.
 */
package im.fenqi.qumanfen.view.color;

import android.animation.TypeEvaluator;
import android.graphics.Color;

public class ColorEvaluator implements TypeEvaluator<Integer> {

    private float[] startHsv = new float[3];
    private float[] endHsv = new float[3];
    private float[] outputHsv = new float[3];

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        Color.colorToHSV(startValue, startHsv);
        Color.colorToHSV(endValue, endHsv);
        // Moves the end hue by 360 so the blend takes the shorter way round the wheel: from 10 to
        // 350 the end becomes -10, so half way gives 0 rather than 180.
        if (endHsv[0] - startHsv[0] > 180) {
            endHsv[0] -= 360;
        } else if (endHsv[0] - startHsv[0] < -180) {
            endHsv[0] += 360;
        }
        outputHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * fraction;
        if (outputHsv[0] > 360) {
            outputHsv[0] -= 360;
        } else if (outputHsv[0] < 0) {
            outputHsv[0] += 360;
        }
        outputHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * fraction;
        outputHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * fraction;

        // The unsigned shift keeps alpha in 0 to 255 even when the top bit of the color is set.
        int alpha = (startValue >>> 24) + (int) (((endValue >>> 24) - (startValue >>> 24)) * fraction);
        return Color.HSVToColor(alpha, outputHsv);
    }
}
