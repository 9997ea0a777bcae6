/*
 * Previews one photo file and reports whether the user keeps it. On RESULT_OK the caller's path
 * and index are echoed back, so the caller can tell which photo the answer is about; any other
 * button answers RESULT_CANCELED with no data.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Shows a chosen photo (extra_image_path, at extra_image_index, -1 for a new one) to keep or
 * cancel; keeping answers RESULT_OK with the same extras.
 */
public class ImageEditor extends Activity implements OnClickListener {

	private Button doneBtn, cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageeditor);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// BitmapFactory returns null for a missing or undecodable file, which leaves the view
		// empty instead of failing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("extra_image_path")));
		doneBtn = (Button) findViewById(R.id.doneBtn);
		doneBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than doneBtn cancels, and finish() after either branch hands the result
		// back to the caller.
		if (v == doneBtn) {
			Intent data = new Intent();
			data.putExtra("extra_image_path", getIntent().getStringExtra("extra_image_path"));
			data.putExtra("extra_image_index", getIntent().getIntExtra("extra_image_index", -1));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
