/*
 * Collects an Apple ID account and password, runs the login through ICloudLoginViewModel on an io
 * thread, and on a non-negative result opens ICloudLoginCodeActivity. updateLoginButton enables
 * the button from loggingIn and the contents of both fields. The password watcher also shows or
 * hides the clear button and the password row. Errors and negative results show a failure message
 * in errorMsg instead.
 */
package com.meizu.datamigration.capture;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.NetworkUtils;

import app.action.ui.MigrationBaseActivity;
import app.action.ui.UiUtils;
import app.icloud.viewmodel.ICloudLoginViewModel;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ICloudLogInActivity extends MigrationBaseActivity implements View.OnClickListener {
	
	public EditText accountEdit = null; 
	
	public EditText passwordEdit = null;
	
	public Button loginButton = null;
	
	public ICloudLoginViewModel viewModel = null;
	
	/**
	 * True from the login click until a result or error arrives; while it is set, the button stays
	 * disabled.
	 */
	public boolean loggingIn = false;
	
	public TextView errorMsg = null;
	
	public ImageView showPwdButton = null;

	public boolean pwdVisible = false;
	
	public ImageView clearButton = null;
	
	public View passwordLayout = null;
	
	/**
	 * Attached only to the password field, so editing the account field alone does not re-run
	 * updateLoginButton.
	 */
	public TextWatcher textWatcher = new TextWatcher() {

		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateLoginButton();
			if (passwordEdit.getText().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
				passwordLayout.setVisibility(View.INVISIBLE);
			}
		}
	}; 
	
	private void onLoginResult(Integer result) throws Exception {
		handleLoginResult(result);	
	}
	

	/**
	 * Runs on the main thread and clears loggingIn first so that updateLoginButton can re-enable
	 * the button. Results of 0 or 1 turn SMS verification on and larger ones, e.g. 2, turn it off
	 * before the code screen opens.
	 */
	public final void handleLoginResult(int result) {
		loggingIn = false;
		if (result < 0) {
			errorMsg.setVisibility(View.VISIBLE);
			errorMsg.setTextColor(getResources().getColor(R.color.transfer_tip_failed_color));
			errorMsg.setText(R.string.migration_icloud_userlogin_failed);
		} else {
			viewModel.setSmsVerify(result <= 1);
			openLoginCodeActivity(); 
		}
		updateLoginButton();
		
	}

	/**
	 * Any error is handled like a result of -1.
	 */
	private void onLoginError(Throwable throwable) throws Exception {
		throwable.printStackTrace();
		handleLoginResult(-1);
	}
	
	public final void openLoginCodeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ICloudLoginCodeActivity.class);
		startActivity(intent);
	}
	
	public final void updateLoginButton() {
		if (loggingIn) {
			loginButton.setEnabled(false);
		} else {
			// Enabled only when both fields are non-empty.
			if (passwordEdit.getText().length() > 0 && accountEdit.getText().length() > 0) {
				loginButton.setEnabled(true);
			} else {
				loginButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.appleId_login_btn) {
			if (!NetworkUtils.hasInternetCapability(this)) {
				UiUtils.showNetworkErrorDialog(this);
				return;
			}
			final String account = accountEdit.getText().toString();
			final String password = passwordEdit.getText().toString();
			// With either field empty the click does nothing.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))  {
				loggingIn = true;
				updateLoginButton();
				// viewModel.login blocks on Schedulers.io(); its single result reaches
				// onLoginResult on the main thread, and errors go to onLoginError.
				Observable.create(new ObservableOnSubscribe<Integer>() {
					
					@Override
					public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
						final int result = viewModel.login(account, password);
						emitter.onNext(Integer.valueOf(result));
						emitter.onComplete();
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> onLoginResult(integer)
						, t -> onLoginError(t));
			}
		} else if (id == R.id.appleId_show_pwd) {
			pwdVisible = !pwdVisible;
			if (pwdVisible) {
				showPwdButton.setImageResource(R.drawable.icloud_login_pwd_eye);
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				showPwdButton.setImageResource(R.drawable.icloud_login_pwd_hide);
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Keeps the cursor at the end after the transformation method changes.
			passwordEdit.setSelection(passwordEdit.getText().length());
		} else if (id == R.id.appleId_pwd_clear) {
			// Emptying the field fires the watcher, which hides the clear button and password row
			// and disables login.
			passwordEdit.setText("");
			errorMsg.setText(R.string.migration_icloud_login_tip);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icloud_login);
		initActionBar();
		viewModel = new ViewModelProvider(this).get(ICloudLoginViewModel.class);
		accountEdit = findViewById(R.id.appleId_name_edit);
		passwordEdit = findViewById(R.id.appleId_pwd_edit);
		// The watcher reads clearButton and passwordLayout, so the password text must not change
		// before they are bound below.
		passwordEdit.addTextChangedListener(textWatcher);
		errorMsg = findViewById(R.id.appleId_error_msg);
		loginButton = findViewById(R.id.appleId_login_btn);
		loginButton.setOnClickListener(this);
		showPwdButton = findViewById(R.id.appleId_show_pwd);
		showPwdButton.setOnClickListener(this);
		clearButton = findViewById(R.id.appleId_pwd_clear);
		clearButton.setOnClickListener(this);
		passwordLayout = findViewById(R.id.appleId_pwd_v);
	}
	
}
