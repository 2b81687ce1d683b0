/*
 * Shows the static about screen from the about layout; its only logic is the back image button,
 * whose click finishes the activity so the user returns to the screen that started it.
 */
package com.sydalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sydalor.categoryId_1.R;
import com.sydalor.utils.BaseActivity;

/**
 * 类描述：关于我们
 */
public class AboutActivity extends BaseActivity {

	private ImageButton ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ib_back = (ImageButton) findViewById(R.id.imageButton_aboutus_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
