/*
 * Runs a step-by-step apply flow in one activity, with one fragment per step shown in a shared
 * container and a step indicator above it. The launch intent may name a starting step by fragment
 * class name. onCreate turns that name into an index, restores the step and its arguments after
 * recreation, then calls showStep. showStep detaches the old step's fragment and attaches a cached
 * fragment, or creates a new one, before updating currentStep. next, back and onBackPressed move
 * through the steps using currentStep and the fragments cache, and finish with RESULT_OK past
 * either end.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.apply.BaseApplyFragment;
import im.fenqi.qumanfen.fragment.apply.Step1BaseInfoFragment;
import im.fenqi.qumanfen.fragment.apply.Step3WechatFragment;
import im.fenqi.qumanfen.view.StepIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplyStepActivity extends ToolBarActivity{
    private static final String TAG = ApplyStepActivity.class.getSimpleName();
    @BindView(R.id.indicatorView)
    StepIndicatorView mIndicatorView;
    @BindView(R.id.fl_container)
    FrameLayout mFlContainer;
    private int currentStep = 0;
    private int arrayResId;
    private List<String> fragmentTags;
    private SparseArray<BaseApplyFragment> fragments;
    private Bundle stepsBundle;

    /**
     * The step is a fragment class name, not a number; onCreate matches it against fragmentTags.
     * An empty or null value adds no extra, so the flow starts at step 0.
     */
    public static Intent getNewIntent(String stepIndex){
        Intent intent = new Intent(App.getInstance(), ApplyStepActivity.class);
        if (!TextUtils.isEmpty(stepIndex)) intent.putExtra("step_index", stepIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_step);
        // Binding has to come before initIndicators, which uses mIndicatorView.
        ButterKnife.bind(this);
        Intent intent = getIntent();

        initIndicators();
        // 初始化标签
        initFragmentTags();
        // If no tag matches, or the extra is absent, currentStep keeps its default of 0.
        String step = intent.getStringExtra("step_index");
        for (int i = 0;i<fragmentTags.size();i++)
        {
            if (fragmentTags.get(i).equals(step))
            {
                currentStep = i;
                break;
            }
        }
        // 记录所有的页面
        fragments = new SparseArray<>();
        if (stepsBundle == null) {
            stepsBundle = new Bundle();
        }
        if (savedInstanceState != null) {
            // The saved index replaces the one derived from the intent; -1 when the key is
            // missing, which skips re-linking the restored fragments below.
            currentStep = savedInstanceState.getInt("steps_index", -1);
            Bundle b = savedInstanceState.getBundle("steps_bundle");
            if (b != null) stepsBundle.putAll(b);

            initIndicators();
            initFragmentTags();

            if (currentStep != -1) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fragmentTags.size(); i++) {
                    String t = fragmentTags.get(i);
                    // The FragmentManager has already re-added fragments under their tags, so the
                    // cache is rebuilt from them. Every step except the current one is detached so
                    // only one shows in the container.
                    BaseApplyFragment f = (BaseApplyFragment) getSupportFragmentManager().findFragmentByTag(t);
                    if (!t.equals(fragmentTags.get(currentStep))){
                        if (f != null && !f.isDetached()) {
                            transaction.detach(f);
                        }
                    }
                    fragments.put(i, f);
                }
                transaction.commitAllowingStateLoss();
            }
        }
        // On a first launch the cache is empty, so showStep creates the step's fragment with
        // stepsBundle as its arguments.
        showStep(currentStep, stepsBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceBootstrap.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceBootstrap.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.d(TAG, "onDestroy");
    }

    @Override
    public String initTitle() {
        // Sets the array id itself so getStepTitles works even before initIndicators has run.
        arrayResId = R.array.apply_steps;
        return getStepTitles().get(currentStep);
    }

    private void initIndicators() {
        arrayResId = R.array.apply_steps;
        mIndicatorView.setIndicators(arrayResId, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("steps_index", currentStep);
        outState.putBundle("steps_bundle", stepsBundle);
        super.onSaveInstanceState(outState);
    }

    private void updateStep(int currentStep) {
        mIndicatorView.setStep(currentStep);
        setTitle(getStepTitles().get(currentStep));
    }

    /**
     * Titles are indexed by step: positions 0 and 1 both hold the base-info title, and the
     * apply_steps array entries follow. For example, step 1 gets the second base-info title.
     */
    private List<String> getStepTitles() {
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.invite_title_base_info));
        strings.add(getString(R.string.invite_title_base_info));
        strings.addAll(Arrays.asList(getResources().getStringArray(arrayResId)));
        return strings;
    }

    public void initFragmentTags() {
        fragmentTags = new ArrayList<>();
        fragmentTags.add(Step1BaseInfoFragment.class.getName());
        fragmentTags.add(Step3WechatFragment.class.getName());
    }

    private void showStep(int step, Bundle bundle) {
        updateStep(step);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Compares against the step still shown, since this.currentStep is only updated at the
        // end. Going 0→1 uses the open transition and 1→0 the close one.
        int enterAnim = step > currentStep ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
        transaction.setTransition(enterAnim);
        BaseApplyFragment old = fragments.get(this.currentStep, null);
        if (old != null) {
            // Asking for the step already shown only rebuilds the fragment if its class no longer
            // matches the step's tag. Otherwise it returns without committing, and currentStep
            // stays the same.
            if (this.currentStep == step) {
                if (!old.getClass().getName().equals(fragmentTags.get(this.currentStep))) {
                    transaction.remove(old);
                    String tag = fragmentTags.get(this.currentStep);
                    BaseApplyFragment fragment = createFragment(tag, bundle);
                    if (!fragment.isAdded()) {
                        transaction.replace(R.id.fl_container, fragment, tag);
                    }
                    try {
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragments.setValueAt(this.currentStep, fragment);
                }
                return;
            } else {
                if (!old.isDetached()) {
                    transaction.detach(old);
                }
            }
        }

        BaseApplyFragment f = fragments.get(step, null);
        if (f != null) {
            // 恢复的时候需要添加bundle参数
            if (bundle == null || f.getArguments() == bundle ) {
                if (f.isDetached()) transaction.attach(f);
            } else {
                // A different bundle needs a new instance, because arguments are set when the
                // fragment is created. The old one is removed in its own commit with no
                // transition, then a fresh transaction adds the replacement.
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.remove(f);
                transaction.commitAllowingStateLoss();
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(enterAnim);
                String tag = fragmentTags.get(step);
                f = createFragment(tag, bundle);
                fragments.put(step, f);
                if (!f.isAdded()) transaction.replace(R.id.fl_container, f, tag);
            }
        } else {
            String tag = fragmentTags.get(step);
            f = createFragment(tag, bundle);
            fragments.put(step, f);
            if (!f.isAdded()) transaction.replace(R.id.fl_container, f, tag);
        }
        this.currentStep = step;
        try {
            // Allows state loss and catches failures, so a step change after onSaveInstanceState
            // does not crash.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // From the first step, or when the showing fragment declines the back key, back finishes
        // the activity with RESULT_OK. Otherwise the fragment handles back itself, and back() is
        // used only when no fragment is cached.
        if (currentStep == 0) {
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            BaseApplyFragment fragment = getShowingFragment();
            if (fragment == null) {
                back();
            } else {
                if (fragment.handleBackKey()) {
                    fragment.back();
                } else {
                    setResult(RESULT_OK);
                    super.onBackPressed();
                }
            }
        }
    }

    public synchronized void back() {
        if (currentStep > 0) {
            // Passes a null bundle so the previous step's cached fragment is re-attached
            // unchanged.
            showStep(currentStep - 1, null);
        }
    }

    public synchronized void next() {
        next(null);
    }

    public synchronized void next(Bundle bundle) {
        // With two tags, next() from step 0 shows step 1, and next() from step 1 finishes with
        // RESULT_OK.
        if (currentStep < fragmentTags.size() - 1) {
            showStep(currentStep + 1, bundle);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private BaseApplyFragment createFragment(String tag, Bundle bundle) {
        // Creates the fragment by class name with the bundle as its arguments. The tag must name a
        // BaseApplyFragment subclass or the cast fails.
        return (BaseApplyFragment) Fragment.instantiate(this, tag, bundle);
    }

    public synchronized BaseApplyFragment getShowingFragment() {
        return fragments.get(currentStep, null);
    }

    public void setIndicatorViewVisible(boolean visible){
        // The indicator and both spacers are hidden or shown together, so the layout gap goes away
        // with the indicator.
        mIndicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.space1).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.space2).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIndicatorViewStep(int step){
        // Moves only the indicator; the title and shown fragment stay as they are, unlike
        // updateStep.
        mIndicatorView.setStep(step);
    }
}
