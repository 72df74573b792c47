/*
 * Shows a full-screen, title-less prompt with one text field and returns the typed text to the
 * activity that started it. The label and the field's starting text come from the launching
 * intent's "prompt" and "initialValue" extras, and the "numpad" extra picks the keyboard type.
 */
package com.welbelia.common.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelia.common.R;

public class KeyboardInputActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.keyboard_input);
		
		Intent launcher = this.getIntent();
		String prompt = launcher.getStringExtra("prompt");
		

		TextView textView = findViewById(R.id.textView1);
		textView.setText(prompt);
		
		EditText editText = findViewById(R.id.editText1);
		editText.setText(launcher.getStringExtra("initialValue"));
		// With "numpad" true the field takes signed decimal numbers such as -3.5; if the extra is
		// absent it defaults to false, which gives multi-line free text.
		if (launcher.getBooleanExtra("numpad", false)) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		editText.requestFocus();
	}
	
	public void done(View view) {
		Intent intent = new Intent();
		EditText editText = findViewById(R.id.editText1);
		intent.putExtra("textValue", editText.getText().toString());
		
		// The caller reads the entered text from the "textValue" extra; the result is set before
		// finish so it reaches the caller.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

}
