/*
 * Drives sign-in to a cloud account: login authenticates through an OkHttp-based client and
 * reports its auth method, then sendCode requests a verification code and verifyCode checks it.
 * The choice between SMS and a trusted device lives in the static smsVerifyState, so every
 * instance and every observer share one choice. The same goes for the static credentials that
 * login stores and the trusted-device path reuses.
 */
package app.icloud.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;

import com.meizu.datamigration.util.MigrationLog;

import java.util.concurrent.TimeUnit;

import com.meizu.datamigration.backup.data.AccountInfo;
import com.meizu.datamigration.icloud4j.ICloudServiceOkhttp;
import io.reactivex.Observable;
import app.netlog.RequestLogInterceptor;
import okhttp3.OkHttpClient;
import io.reactivex.schedulers.Schedulers;

public class ICloudLoginViewModel extends AndroidViewModel {

    /**
     * Builds the client with a one-minute connect timeout, a 30-second read timeout and request
     * logging.
     */
    public ICloudLoginViewModel(Application application, SavedStateHandle stateHandle) {
        super(application);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(new RequestLogInterceptor());
        authClient = ICloudServiceOkhttp.create(application.getApplicationContext(), httpClientBuilder);
    }

    /**
     * Starts as true, so SMS verification is used until setSmsVerify changes it.
     */
    public static final MutableLiveData<Boolean> smsVerifyState = new MutableLiveData<>(true);
    public static String userName = "";
    public static String userPassword = "";

    public ICloudServiceOkhttp authClient = null;


    @Override
    public void onCleared() {
        super.onCleared();
        MigrationLog.logDebugTagged("ICloudLoginVM", " onCleared ");
    }

    /**
     * Returns -1 when either credential is empty, the client is null or authenticate returns null,
     * and otherwise the client's auth method. The credentials go into the static fields so
     * sendCodeToDevice can re-authenticate with them later.
     */
    public int login(String userName, String userPassword) {
        int result = -1;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)){
            return result;
        }
        ICloudServiceOkhttp client = this.authClient;
        if (client != null) {
            this.userName = userName;
            this.userPassword = userPassword;
            client.reset();
            if (client.authenticate(userName, userPassword.toCharArray()) != null) {
                result = client.getAuthMethod();
                MigrationLog.logDebugTagged("ICloudLoginVM", " authMethod " + result);
            }
        }
        return result;
    }

    public boolean hasAuthMethodChoice() {
        // True only when the client's auth method is exactly 1.
        return authClient.getAuthMethod() < 2 && authClient.getAuthMethod() > 0;
    }
    public AccountInfo getAccountInfo() {
        return null;
    }

    public boolean isSmsVerify() {
        // Unboxes the shared value, which the initial true keeps non-null.
        return smsVerifyState.getValue();
    }

    public void sendCode() {
        // Emits one item and handles it on the IO scheduler, so the network call in
        // sendCodeToDevice runs off the calling thread.
        Observable.just(1).observeOn(Schedulers.io()).subscribe(this::sendCodeOnSignal);
    }

    public void observeSmsVerify(LifecycleOwner owner, Observer<Boolean> observer) {
        if (owner == null || observer == null) return;
        smsVerifyState.observe(owner, observer);
    }

    public void removeSmsVerifyObserver(Observer<Boolean> observer) {
        if (observer == null) return;
        smsVerifyState.removeObserver(observer);
    }

    public boolean verifyCode(String code) {

        MigrationLog.logDebugTagged("ICloudLoginVM", " verifyCode mVerifyMethodSms " + smsVerifyState.getValue());

        // Reads the same flag as sendCodeToDevice, so a code is checked the way it was requested
        // unless setSmsVerify ran in between.
        if (smsVerifyState.getValue()) {
            return authClient.verifySmsCode(code);
        } else {
            return authClient.verifyTrustedCode(code);
        }
    }

    private void sendCodeOnSignal(Integer signal) throws Exception {
        sendCodeToDevice();
    }

    public final void sendCodeToDevice() {
        MigrationLog.logDebugTagged("ICloudLoginVM", " sendCodeToDevice mVerifyMethodSms = " + smsVerifyState.getValue()
                + " mUserName " + userName);
        if (smsVerifyState.getValue()) {
            boolean result = authClient.sendCode();
            MigrationLog.logDebugTagged("ICloudLoginVM", " sendCodeToDevice sms result " + result + ",");
        } else {
            // The trusted-device path re-authenticates with the credentials saved by login and is
            // skipped unless both were stored. Its result is only logged.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
                boolean authResult = authClient.authenticateIdmsa(userName, userPassword.toCharArray());
                boolean result = authResult && (authClient.getSession() != null);
                MigrationLog.logDebugTagged("ICloudLoginVM", " sendCodeToDevice idmsa result " + result);
            }
        }
    }

    public void setSmsVerify(boolean smsVerify) {
        // setValue must run on the main thread, and the new value reaches every observer of the
        // shared state.
        smsVerifyState.setValue(smsVerify);
    }
}
