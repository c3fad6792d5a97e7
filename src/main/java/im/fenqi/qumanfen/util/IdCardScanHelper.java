/*
 * Fetches an SDK license over the network and, if one is cached afterwards, opens the ID-card
 * scanning screen from a fragment. authFromNetwork wraps the license fetch in an Observable that
 * emits one Boolean and completes. startIdCardOcr runs it through the app's API and loading
 * transformers and passes the result to openIdCardScan, which either starts the scan activity for
 * a result or shows and reports an authorization error.
 */
package im.fenqi.qumanfen.util;

import android.content.Context;
import android.content.Intent;

import com.megvii.idcardquality.bean.IDCardAttr;
import com.megvii.livenessdetection.LivenessLicenseManager;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.activity.IDCardScanActivity;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.rx.EmptyOnError;
import im.fenqi.qumanfen.rx.RxTransformers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class IdCardScanHelper {

    public static Observable<Boolean> authFromNetwork(Context context, boolean isBackCamera){
        return Observable.create(emitter -> authLicense(context, isBackCamera, emitter));
    }

    /**
     * True registers the liveness license manager and false the ID-card quality one. After the
     * fetch keyed by the current user id, a cached-license check above zero counts as authorized.
     */
    private static void authLicense(Context context, boolean isBackCamera, ObservableEmitter<Boolean> emitter){
        com.megvii.licensemanager.Manager licenseHelper = new com.megvii.licensemanager.Manager(context);
        final com.megvii.licensemanager.ILicenseManager licenseManager;
        if(isBackCamera){
             licenseManager = new LivenessLicenseManager(context);
        } else {
             licenseManager = new com.megvii.idcardquality.IDCardQualityLicenseManager(context);
        }
        licenseHelper.registerLicenseManager(licenseManager);
        licenseHelper.takeLicenseFromNetwork(AccountManager.getUserId());
        emitter.onNext(licenseManager.checkCachedLicense() > 0);
        emitter.onComplete();
    }

    /**
     * Always asks for the ID-card quality license (false); errors go to EmptyOnError, so
     * openIdCardScan sees only results.
     */
    public static void startIdCardOcr(BaseFragment fragment, final IDCardAttr.IDCardSide side) {
        if(!fragment.isAdded()){
            return;
        }
        authFromNetwork(fragment.getContext(), false)
            .compose(RxTransformers.doApi(fragment))
            .compose(RxTransformers.loading(fragment))
            .subscribe((hasAuth) -> openIdCardScan(fragment, side, hasAuth), EmptyOnError.INSTANCE);
    }

    private static void openIdCardScan(BaseFragment fragment, IDCardAttr.IDCardSide side, Boolean hasAuth){
        // Checked again because the result arrives later, and the fragment may have been detached
        // by then.
        if(!fragment.isAdded()){
            return;
        }
        if(hasAuth){
            Intent intent = new Intent(fragment.getContext(), IDCardScanActivity.class);
            intent.putExtra("side", side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT ? 0 : 1);
            intent.putExtra("isvertical", true);
            // 0是正面， 1是反面
            fragment.startActivityForResult(intent, side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT ? 2020 : 2030);
        } else {
            ToastUtils.show(R.string.error_faceid_idcard_auth_failed);
            ServiceBootstrap.onError(new RuntimeException(App.getInstance().getString(R.string.error_faceid_idcard_auth_failed)));
        }
    }
}
