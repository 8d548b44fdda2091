package com.valmeno.call.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits a recording's name: takes the current one in the extra "Name" and hands the new one back
 * under the same extra with RESULT_OK.
 */
public class EditActivity extends Activity implements View.OnClickListener {
	private EditText edtName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		edtName = findViewById(R.id.edtName);
		edtName.setText(getIntent().getStringExtra("Name"));
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_OK, new Intent().putExtra("Name", edtName.getText().toString()));
		finish();
	}
}
