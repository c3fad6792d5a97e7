/*
 * Shows the title for the current step, taken from a string array, with an optional step-number
 * label beside it. setStepArray must supply the titles first. setStep then picks a title by index
 * and ignores indexes out of range. It writes the number only when the showStepNumber attribute
 * turned it on; otherwise that label is hidden.
 */
package im.fenqi.qumanfen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.fenqi.qumanfen.R;

public class StepTitleView extends LinearLayout {
    private TextView titleView;
    private TextView stepView;
    private boolean showStepNumber;
    private String[] steps;

    public StepTitleView(Context context) {
        this(context, null);
    }

    public StepTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.step_text_view, this);
        stepView = findViewById(R.id.tv_step);
        titleView = findViewById(R.id.tv_title);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StepTitleView);
        // The number is hidden by default.
        showStepNumber = array.getBoolean(R.styleable.StepTitleView_showStepNumber, false);
        stepView.setVisibility(showStepNumber ? VISIBLE : GONE);
        array.recycle();
    }

    @SuppressLint("SetTextI18n")
    public void setStep(int stepPosition) {
        if (steps != null && steps.length > 0 && stepPosition < steps.length && stepPosition >= 0) {
            if (showStepNumber) {
                // The raw zero-based index is shown, so the first step displays 0.
                stepView.setText("" + stepPosition);
            }
            titleView.setText(steps[stepPosition]);
        }
    }

    public void setStepArray(String[] steps) {
        this.steps = steps;
    }

    public void setStepArray(int stepsArrayRes) {
        // Ids of zero or below are ignored and leave the previous titles in place.
        if (stepsArrayRes > 0) {
            this.steps = getContext().getResources().getStringArray(stepsArrayRes);
        }
    }
}
