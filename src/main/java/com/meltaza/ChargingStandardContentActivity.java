/*
 * Shows the fee table for one channel, chosen by the "qudao" string extra that
 * ChargingStandardActivity sends. Each known label maps to its own layout, and the related-notes
 * label also gets a link to InstructionsActivity. The title and back button are looked up after
 * the layout is set, so each of those layouts must contain them.
 */
package com.meltaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltaza.utils.IntentUtil;

/**
 * 收费标准
 */
public class ChargingStandardContentActivity extends BaseActivity {
	
	private TextView title;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The starter must attach extras; with none, getExtras() returns null and this line
		// throws.
		String qudao = (String) intent.getExtras().get("qudao");
		// These are separate ifs, but the labels are distinct, so at most one of them matches.
		if("A渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_a);
		}
		if("B渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_b);
		}
		if("C渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_c);
		}
		if("D渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_d);
		}
		if("E渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_e);
		}
		if("F渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_f);
		}
		if("F1渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_f1);
		}
		if("G渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_g);
		}
		if("J渠道".equals(qudao)){
			this.setContentView(R.layout.charging_standard_j);
		}
		if("其他费用".equals(qudao)){
			this.setContentView(R.layout.charging_standard_other);
		}
		if("相关说明".equals(qudao)){
			this.setContentView(R.layout.relative_remark);
			TextView click = (TextView) this.findViewById(R.id.charging_standard_click);
			click.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtil.start_activity(ChargingStandardContentActivity.this, InstructionsActivity.class);
				}
			});
		}
		title = (TextView) this.findViewById(R.id.contentTitle);
		// The title repeats the label as received, e.g. "B渠道".
		title.setText(String.valueOf(qudao));
		back = (Button) this.findViewById(R.id.topBack);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChargingStandardContentActivity.this.finish();
			}
		});
	}
	
	
}
