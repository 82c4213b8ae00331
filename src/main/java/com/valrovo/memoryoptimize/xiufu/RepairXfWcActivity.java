/*
 * Activity whose only work is setting the repair_xfwc_tiaozhuan layout as its content; no
 * listeners are attached here.
 */
package com.valrovo.memoryoptimize.xiufu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.valrovo.memoryoptimize.R;

public class RepairXfWcActivity extends Activity {

	@SuppressWarnings("unused")
	private Button xiufuwc_tz_btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_xfwc_tiaozhuan);

	}
}
