/*
 * Shows a password-recovery form with a username field. onClick finishes on the back button; the
 * find button reads the trimmed username and shows a toast that sending the verification code
 * failed and the user should contact support to change the password.
 */
package com.sydalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.utils.BaseActivity;

public class FindPwdActivity extends BaseActivity{

	private EditText et_userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		et_userName = (EditText) findViewById(R.id.editText_findpwd);
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.button_findpwd_back:
			finish();
			break;
		case R.id.button_findpwd:
			@SuppressWarnings("unused")
			String userName = et_userName.getText().toString().trim();
			Toast.makeText(FindPwdActivity.this, "发送验证码失败，请联系客户修改密码", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
