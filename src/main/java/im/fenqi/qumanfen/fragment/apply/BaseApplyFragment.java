/*
 * Base class for the steps of an apply flow hosted by ApplyStepActivity. It keeps a typed
 * reference to that activity from onAttach and sends next and back through it, but only when this
 * fragment is the one the activity is showing. Resume and pause report page start and end, using a
 * page name that is built on first use and then cached. The step indicator is made visible once
 * the view exists, and a result code of 110 from any started activity finishes the host.
 */
package im.fenqi.qumanfen.fragment.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import im.fenqi.common.utils.KeyboardUtils;
import im.fenqi.qumanfen.activity.ApplyStepActivity;
import im.fenqi.qumanfen.fragment.BaseFragment;

public abstract class BaseApplyFragment extends BaseFragment {
    protected ApplyStepActivity activity;
    private String cachedTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other activity, and every helper below
        // relies on this field.
        this.activity = (ApplyStepActivity) activity;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void next(Bundle params) {
        if (!isAdded()) {
            return;
        }
        KeyboardUtils.hiddenIMM(getActivity());
        // Calls from a fragment that is still added but no longer in front are dropped, so late
        // callbacks cannot move the flow forward.
        if (this == activity.getShowingFragment()) {
            activity.next(params);
        }
    }

    public void back() {
        if (!isAdded()) {
            return;
        }
        if (this == activity.getShowingFragment()) {
            activity.back();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageEnd();
    }

    @Override
    protected String getPageName() {
        // The name is computed once: the fragment name by default, replaced by the activity's
        // initial title when that is non-empty. An empty result is recomputed on the next call.
        if (TextUtils.isEmpty(cachedTitle)) {
            cachedTitle = getFragmentName();
            if (activity != null && !TextUtils.isEmpty(activity.initTitle())) {
                cachedTitle = activity.initTitle();
            }
        }
        return cachedTitle;
    }

    protected void setStep(int step) {
        activity.setIndicatorViewStep(step);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 110) {
            activity.finish();
        }
    }

    public abstract boolean handleBackKey();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setIndicatorViewVisible(true);
    }
}
