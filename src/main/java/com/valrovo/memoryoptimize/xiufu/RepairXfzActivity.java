/*
 * Activity whose only work, when created, is setting the repair_xfwc layout as its content;
 * neither declared view field is looked up here.
 */
package com.valrovo.memoryoptimize.xiufu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.valrovo.memoryoptimize.R;

public class RepairXfzActivity extends Activity {

	@SuppressWarnings("unused")
	private Button xiufuz_btn;
	@SuppressWarnings("unused")
	private ImageView xiufuz_ima;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_xfwc);
	}
}
