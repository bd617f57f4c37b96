/*
 * Static screen that sets the shared header title and lets the top back button close it;
 * everything else comes from the layout.
 */
package com.meltaza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InstructionsActivity extends BaseActivity {

	private TextView title;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instructions);

		title = (TextView) findViewById(R.id.contentTitle);
		button = (Button) findViewById(R.id.topBack);

		title.setText("禁运清单");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InstructionsActivity.this.finish();
			}
		});

	}

}
