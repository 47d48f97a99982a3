/*
 * Screen where the user types a verification code, switches the delivery method and asks for a
 * resend. The view model's SMS-verify flag drives it: each change reaches methodObserver, which
 * restarts the countdown, updates the labels and sends a code by the method now selected.
 * startCountdown disables the resend label and the method switch for 60 seconds. It keeps its
 * subscription in the disposable field, which a later countdown or onDestroy disposes. The verify
 * button is enabled only while the input holds text. verifyCode checks the code off the main
 * thread and opens ICloudLoadDataActivity on success.
 */
package com.meizu.datamigration.capture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;

import java.util.concurrent.TimeUnit;

import app.action.ui.MigrationBaseActivity;
import app.action.ui.UiUtils;

import app.icloud.viewmodel.ICloudLoginViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ICloudLoginCodeActivity extends MigrationBaseActivity implements View.OnClickListener {
    private static final String TAG = "ICloudLoginCodeActivity";
    /**
     * Length of the resend countdown in seconds, which is also the number of ticks the timer
     * emits.
     */
    private static final int COUNT_TIME = 60;

    private ICloudLoginViewModel viewModel = null;
    private TextView methodTextView = null;
    private TextView countTextView = null;
    private Button verifyButton;
    private EditText codeEditText;
    private TextView tipTextView;
    /**
     * Subscription of the running countdown, set from doOnSubscribe because the countdown
     * Observer's own onSubscribe is empty; shared by startCountdown and onDestroy.
     */
    private Disposable disposable = null;

    /**
     * Runs on every change of the SMS-verify flag, including each toggle from onClick. SMS sends
     * go out here, while device sends go out inside startCountdown, so each run sends through
     * exactly one of the two paths.
     */
    private Observer methodObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            MigrationLog.logDebugTagged(TAG, "mChangeMethodObserver value " + o);
            startCountdown();

            if (viewModel.isSmsVerify()) {
                methodTextView.setText(R.string.migration_icloud_code_device);
                viewModel.sendCode();

                // The device tip is formatted with an empty string as its single argument.
                String tip = getResources().getString(R.string.migration_icloud_code_device_tips, "");
                tipTextView.setText(tip);
            } else {
                methodTextView.setText(R.string.migration_icloud_code_sms);
                tipTextView.setText(R.string.migration_icloud_code_tips);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icloud_verify_code);
        initActionBar();
        viewModel = new ViewModelProvider(this).get(ICloudLoginViewModel.class);

        methodTextView = findViewById(R.id.appleId_code_verify_method);
        countTextView = findViewById(R.id.appleId_code_count);
        verifyButton = findViewById(R.id.appleId_code_btn);
        codeEditText = findViewById(R.id.appleId_code_edit);
        tipTextView = findViewById(R.id.appleId_code_tip);

        // When the view model reports a method choice, the switch label is hidden and gets no
        // click listener, so the method can't be toggled from this screen.
        if (viewModel.hasAuthMethodChoice()) {
            methodTextView.setVisibility(View.GONE);
        } else {
            methodTextView.setOnClickListener(this);
        }
        codeEditText.addTextChangedListener(textWatcher);
        countTextView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        // Ties the observer to this activity's lifecycle; it is also removed explicitly in
        // onDestroy.
        viewModel.observeSmsVerify(this, methodObserver);
    }

    /**
     * Locks the resend and method-switch controls, then runs a one-second ticker on the main
     * thread that shows the remaining seconds and unlocks the controls again.
     */
    private void startCountdown() {
        countTextView.setEnabled(false);
        methodTextView.setEnabled(false);
        // Disposes any earlier countdown so two timers never write to the same label after a
        // resend or a method switch.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Emits 0 to 59, the first one immediately and then one per second, so the label runs from
        // "60S" down to "1S" and onComplete fires about a minute after the start.
        Observable.intervalRange(0, COUNT_TIME, 0, 1, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Keeps the handle here because the Observer below ignores its own
                        // onSubscribe.
                        ICloudLoginCodeActivity.this.disposable = disposable;
                        if (!viewModel.isSmsVerify()) {
                            // doOnSubscribe sits upstream of subscribeOn(Schedulers.io()), so this
                            // device send runs on an io thread rather than the main thread.
                            viewModel.sendCodeToDevice();
                        }
                        MigrationLog.logDebugTagged(TAG, " onSubscribe ");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                        MigrationLog.logDebugTagged(TAG, "sendVerifyCodeUpdateView onComplete");
                        // After the last tick the label becomes a resend action and both controls
                        // are usable again.
                        countTextView.setText(R.string.migration_icloud_code_resend);
                        countTextView.setEnabled(true);
                        methodTextView.setEnabled(true);
                    }

                    @Override
                    public void onNext(Long tick) {
                        // Remaining seconds equal COUNT_TIME minus the tick: tick 0 shows "60S",
                        // tick 10 shows "50S" and tick 59 shows "1S".
                        countTextView.setText((COUNT_TIME - tick) + "S");
                        // switching the verify method becomes possible after 10 seconds
                        if (tick == 10) {
                            methodTextView.setEnabled(true);
                        }
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than the Editable argument; any non-empty text, even
            // spaces, enables verification.
            if (codeEditText.getText().length() > 0) {
                verifyButton.setEnabled(true);
            } else {
                verifyButton.setEnabled(false);
            }
        }
    };

    /**
     * Starts the data-loading screen without finishing this one, so back navigation returns here.
     */
    private void openLoadDataActivity() {
        Intent intent = new Intent();
        intent.setClass(ICloudLoginCodeActivity.this, ICloudLoadDataActivity.class);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void verifyCode(String code) {
        // Disabled for the whole request; onError and onComplete re-enable it, so a failed or
        // finished check lets the user try again.
        verifyButton.setEnabled(false);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // viewModel.verifyCode is called synchronously inside the emitter, which is why
                // the chain subscribes on Schedulers.io() and delivers the result on the main
                // thread.
                emitter.onNext(viewModel.verifyCode(code));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // An exception from verifyCode lands here and gives the same error tip as
                        // a false result.
                        MigrationLog.logDebugTagged(TAG, " verify code error " + throwable);
                        verifyButton.setEnabled(true);
                        tipTextView.setText(R.string.migration_icloud_code_error);
                        tipTextView.setTextColor(getColor(R.color.transfer_tip_failed_color));
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {
                        verifyButton.setEnabled(true);
                     }

                    @Override
                    public void onNext(Boolean result) {
                        MigrationLog.logDebugTagged(TAG, " verify code result " + result);
                        // Only true moves on; false leaves the user on this screen with a red
                        // error tip.
                        if (result) {
                            openLoadDataActivity();
                        } else {
                            tipTextView.setText(R.string.migration_icloud_code_error);
                            tipTextView.setTextColor(getColor(R.color.transfer_tip_failed_color));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.appleId_code_verify_method) {
            // Only flips the flag; the observer reacts to the change by restarting the countdown
            // and sending a code.
            viewModel.setSmsVerify(!viewModel.isSmsVerify());
        } else if (id == R.id.appleId_code_count) {
            // Restarts the countdown, which sends the device code itself when SMS is off, so only
            // the SMS case needs an explicit send here.
            startCountdown();
            if (viewModel.isSmsVerify()) {
                viewModel.sendCode();
            }
        } else if (id == R.id.appleId_code_btn) {
            // Without internet capability a dialog is shown and nothing is sent; with it, an empty
            // code is only logged.
            if (NetworkUtils.hasInternetCapability(this)) {
                String code = codeEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    MigrationLog.logDebugTagged(TAG, " code is empty");
                } else {
                    verifyCode(code);
                }
            } else {
                UiUtils.showNetworkErrorDialog(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the observer and stops any running countdown so no callback touches the views
        // after destruction.
        viewModel.removeSmsVerifyObserver(methodObserver);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
