/*
 * Runs the phone-plus-verification-code sign-in screen. Requesting a code checks the phone,
 * fetches a YunCeng session token and calls getValidationCode, hiding the get-code link while the
 * request runs and showing it again on failure or when the 60-second countdown ends. Logging in
 * checks the phone, a 4- or 6-character code and the agreement box, then calls authentication. On
 * success it stores the user through AccountManager, posts device info in the background and
 * replaces itself with MainActivity. On each resume it asks for READ_PHONE_STATE, closing the task
 * if refused and prefilling the phone field if granted.
 */
package im.fenqi.qumanfen.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.security.yunceng.android.sdk.YunCeng;

import im.fenqi.common.slideback.ActivityStack;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.BaseActivity;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.LoginResp;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.util.AppCountDown;
import im.fenqi.qumanfen.util.DeviceUtils;
import im.fenqi.qumanfen.util.IpUtils;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.PhoneUtils;
import im.fenqi.qumanfen.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class LoginActivity extends BaseActivity {
	
	@BindView(R.id.edit_account) EditText mEditAccount;
	@BindView(R.id.edit_vc) EditText mEditVc;
	@BindView(R.id.text_getvc) TextView mGetVc;
	@BindView(R.id.pb_vc) ProgressBar mPbVc;
	@BindView(R.id.text_count_down) TextView mCountDown;
	@BindView(R.id.btn_login) Button mBtnLogin;
	@BindView(R.id.check_box) CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);
		// Both the keyboard Done action on the code field and the login button submit through
		// attemptLogin, so validation lives in one place.
		bindInputActions();
	}

	/**
	 * Clicks on the get-code link and the login button go through RxUtils.clicks tied to this
	 * activity, while the code field's keyboard action uses a plain listener.
	 */
	private void bindInputActions() {
		mEditVc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return LoginActivity.this.onVcEditorAction(v, actionId, event);
			}
		});

		RxUtils.clicks(mGetVc, this, new Consumer() {
			public void accept(Object object) {
				requestVerificationCode(object);
			}
		});

		RxUtils.clicks(mBtnLogin, this, new Consumer() {
			public void accept(Object object) {
				onLoginClick(object);
			}
		});
	}

	/**
	 * Returns true only for the Done action so the keyboard treats it as consumed; other actions
	 * fall through to default handling.
	 */
	private boolean onVcEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			attemptLogin();
			return true;
		} else {
			return false;
		}
	}

	private void requestVerificationCode(Object object) {
		// check input phone
		final String phone = mEditAccount.getEditableText().toString();
		if (!PhoneUtils.isMobileNum(phone)) {
			ToastUtils.show(R.string.toast_phone);
			return;
		}

		// obtain yun ceng device token
		StringBuffer deviceId = new StringBuffer();
		int code = YunCeng.GetSession(deviceId);
		if (code != 0) {
			AppLogger.e("LoginActivity", "aliYunCeng get deviceToken failed: " + code);
		} else {
			AppLogger.d("LoginActivity", "aliYunCeng get deviceToken success: %s", deviceId.toString());
		}

		// doOnSubscribe hides the link before the call starts, and doFinally removes the spinner
		// on success, error or disposal alike.
		QumanfenApi.getValidationCode(phone, deviceId.toString(), IpUtils.getRemoteIp())
				.compose(RxTransformers.<Result>doApi(this))
				.doOnSubscribe(new Consumer<Disposable>() {
					public void accept(Disposable disposable) {
						LoginActivity.this.showSendingState(disposable);
					}
				})
				.doFinally(new Action() {
					public void run() {
						LoginActivity.this.hideSendingState();
					}
				})
				.subscribe(new Consumer<Result>() {
					public void accept(Result result) {
						LoginActivity.this.onVerificationCodeResult(result);
					}
				}, new Consumer<Throwable>() {
					public void accept(Throwable throwable) {
						LoginActivity.this.onVerificationCodeError(throwable);
					}
				});
	}

	/**
	 * Hides the link for the whole request so it cannot be tapped twice; only the result handlers
	 * or the countdown bring it back.
	 */
	private void showSendingState(Disposable disposable) {
		mPbVc.setVisibility(View.VISIBLE);
		mGetVc.setVisibility(View.GONE);
	}

	/**
	 * Only removes the spinner; the link stays hidden here because on success the countdown keeps
	 * it hidden until it finishes.
	 */
	private void hideSendingState() {
		mPbVc.setVisibility(View.GONE);
	}

	/**
	 * On a non-success result the link is shown at once so the user can retry; the focusable calls
	 * come before requestFocus, which has no effect on a view that is not focusable.
	 */
	private void onVerificationCodeResult(Result result) {
		if (result.isSuccess()) {
			// start count down timer
			startCountDown();

			// prepare focus to vc field
			mEditVc.setFocusable(true);
			mEditVc.setFocusableInTouchMode(true);
			mEditVc.requestFocus();
		} else {
			// show vc button
			mGetVc.setVisibility(View.VISIBLE);
		}
	}

	private void onVerificationCodeError(Throwable throwable) {
		// show vc button
		mGetVc.setVisibility(View.VISIBLE);
	}

	private void onLoginClick(Object object) {
		attemptLogin();
	}

	private void attemptLogin() {
		// check phone
		final String phone = mEditAccount.getEditableText().toString();
		if (!PhoneUtils.isMobileNum(phone)) {
			ToastUtils.show(R.string.toast_phone);
			return;
		}

		// The code is trimmed but the phone is not; e.g. " 1234 " passes as 1234, while a
		// 5-character code is rejected.
		String vc = mEditVc.getText().toString().trim();
		if (TextUtils.isEmpty(vc) || (vc.length() != 6 && vc.length() != 4)) {
			ToastUtils.show(R.string.toast_vc);
			return;
		}

		// The agreement box is checked last, so a bad phone or code is reported first.
		if (!mCheckBox.isChecked()) {
			ToastUtils.show(R.string.error_no_check_agreement);
			return;
		}

		// The call runs with this activity's API handling and a loading indicator from the two
		// transformers; errors are only printed.
		QumanfenApi.authentication(phone, vc)
				.compose(RxTransformers.<Result<LoginResp>>doApi(this))
				.compose(RxTransformers.<Result<LoginResp>>loading(this))
				.subscribe(new Consumer<Result<LoginResp>>() {
					public void accept(Result<LoginResp> result) {
						LoginActivity.this.onLoginResult(result);
					}
				}, new Consumer<Throwable>() {
					public void accept(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * Copies id, token, mobile and user tag from the response into a new User; the device-info
	 * post and navigation run only when AccountManager.login returns true.
	 */
	private void onLoginResult(Result<LoginResp> result) {
		if (result.isSuccess()) {

			LoginResp loginResp = result.getData();
			User user = new User();
			user.setId(loginResp.getUserId());
			user.setAccessToken(loginResp.getToken());
			user.setMobile(loginResp.getMobile());
			user.setUserTag(loginResp.getUserTag());

			boolean ret = AccountManager.login(user);
			if (ret) {
				// report device info to server.
				QumanfenApi.postCommonDeviceInfo(DeviceUtils.loginDeviceInfo(this, user))
						.compose(RxTransformers.doApiQuiet(this))
						.subscribe(new Consumer<Result>() {
							public void accept(Result result) {
								LoginActivity.this.onIgnoredResult(result);
							}
						}, new Consumer<Throwable>() {
							public void accept(Throwable throwable) {
								LoginActivity.this.onIgnoredError(throwable);
							}
						});

				// start main page
				Intent intent = MainActivity.getNewIntent();
				startActivity(intent);

				// finish removes the login screen so Back does not return to it.
				finish();
			} else {
				showMessage("登录失败! 请重试.");
			}
		}
	}

	private static void onIgnoredResult(Result result) {
		// nothing to do. just ignore.
	}

	private static void onIgnoredError(Throwable throwable) {
		// nothing to do. just ignore.
	}

	public void startCountDown() {
		mCountDown.setVisibility(View.VISIBLE);
		// 60 000 ms total with 1 000 ms ticks; e.g. at 59 400 ms left the label shows 59, since
		// the division truncates.
		new AppCountDown(60 * 1000, 1000) {
			@Override public void onTick(long millisUntilFinished) {
				// Cancels itself once the activity is finishing so ticks stop updating a closing
				// screen; onFinish restores the link and hides the label.
				if (isFinishing()) {
					cancel();
				} else {
					mCountDown.setText(getString(R.string.text_countdown, millisUntilFinished / 1000));
				}
			}

			@Override public void onFinish() {
				mGetVc.setVisibility(View.VISIBLE);
				mCountDown.setVisibility(View.GONE);
			}
		}.start();
	}

	public static Intent getNewIntent(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK starts login as the root of a fresh task, dropping every
		// activity already in it, and allows a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the settings screen checks the permission
		// again.
		PermissionUtils.handle(this, true, Manifest.permission.READ_PHONE_STATE)
				.subscribe(new Consumer<Integer>() {
					public void accept(Integer ret) {
						onPermissionResult(ret);
					}
				}, new Consumer<Throwable>() {
					public void accept(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	private void onPermissionResult(Integer ret) {
		// -1 means refused and closes the whole task through ActivityStack.clearTask; 0 means
		// granted and prefills the phone only when the line number is non-empty; any other code is
		// ignored.
		switch (ret) {
			case -1:
				// permission denied
				ActivityStack.clearTask();
				break;
			case 0:
				// permission granted: prefill the phone number from getLine1Number()
				String phone = DeviceUtils.getLine1Number(this);
				if (!TextUtils.isEmpty(phone)) {
					mEditAccount.setText(phone);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Both links open their page in SingleActivity; the clicks arrive through the generated view
	 * binding.
	 */
	@OnClick({R.id.tv_privacy_policy, R.id.tv_user_agreement})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_privacy_policy:
				SingleActivity.load(this,"http://www.lender.example/app/mobile/privacy");
				break;
			case R.id.tv_user_agreement:
				SingleActivity.load(this,"http://www.lender.example/app/mobile/agreement");
				break;
			default:
				break;
		}
	}
}
