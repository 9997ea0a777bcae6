/*
 * An EditText that watches the back key before the keyboard handles it. A static reference to the
 * toolbar is set through the two-argument constructor, and every instance shows that toolbar on
 * back.
 */
package com.garrelix.util;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The search field of the list screens. Those screens hide their toolbar while the keyboard is
 * up; when the back key closes the keyboard, this field shows the toolbar again and stores
 * keypadClosed=true in My_Pref, which the screens' list adapters also read to show it.
 */
public class MyEditText extends EditText {

	/**
	 * Static, so all instances share the toolbar registered last. It is weak so that a closed
	 * screen's toolbar can still be collected; after that, get returns null and only the
	 * preference is written.
	 */
	private static WeakReference<View> toolBarView = new WeakReference<View>(null);

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Registers the toolbar to show when the keyboard is closed; this instance is not shown. */
	public MyEditText(Context context, View toolBarView) {
		super(context);
		MyEditText.toolBarView = new WeakReference<View>(toolBarView);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP makes one press write the preference once, not twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			View toolBar = toolBarView.get();
			if (toolBar != null) {
				toolBar.setVisibility(View.VISIBLE);
			}
			SharedPreferences.Editor editor = getContext().getSharedPreferences("My_Pref", Context.MODE_PRIVATE).edit();
			editor.putBoolean("keypadClosed", true);
			// commit writes synchronously, so an adapter reading keypadClosed right after sees
			// true.
			editor.commit();
		}
		// Passed on, so the keyboard still closes as usual.
		return super.onKeyPreIme(keyCode, event);
	}
}
