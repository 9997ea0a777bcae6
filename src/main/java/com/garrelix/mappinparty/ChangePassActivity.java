/*
 * Lets a signed-in user change their password by checking three inputs locally, sending old and
 * new passwords with the stored userId to the server, and saving the new password on success.
 * onClick validates the fields and calls performAction, which shows a cancelable spinner and runs
 * the request on a worker thread. The worker stores the raw reply in response and posts to
 * handler, which runs on the main thread, hides the spinner, reads the reply and decides between a
 * success toast that closes the screen and a failure toast that keeps it open.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassActivity extends Activity implements OnClickListener {

	private TextView back_tv;
	SharedPreferences preferences,prefRemember;
	Display display;
	SharedPreferences  preferencesLang;
	private boolean flag_res=false;
	private EditText oldPassEditText,newPassEditText,cnfmNewPassEditText;
	private Button submitButton;
	private String response;
	ProgressDialog progressDialog;
	/**
	 * With matches() the whole input must be 8 to 20 characters, contain an uppercase letter, and
	 * contain either a digit or a non-word character. For example "Secret12" passes, "secret12"
	 * fails for lack of an uppercase letter, and "Secretxy" fails for lack of a digit or symbol.
	 */
	private static final Pattern PASSWORD_PATTERN = Pattern
			.compile("(((?=.*\\d)|(?=.*\\W))(?=.*[A-Z]).{8,20})");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		preferencesLang = getSharedPreferences("My_Pref_lang", MODE_PRIVATE);
		prefRemember = getSharedPreferences("My_Pref_remember", MODE_PRIVATE);		
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.changepass);

		back_tv = (TextView) findViewById(R.id.back_btn);
		back_tv.setOnClickListener(this);
		
		oldPassEditText=(EditText) findViewById(R.id.oldpassEditText);
		newPassEditText=(EditText) findViewById(R.id.newpassEditText);
		cnfmNewPassEditText=(EditText) findViewById(R.id.cnfmnewPassEditText);
		submitButton=(Button) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);

	}
	
	public void performAction()
	{
		progressDialog =ProgressDialog.show(ChangePassActivity.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The json parameter is a one-element array holding one object with oldPass,
				// newPass and userId; both passwords go through AddItemActivity.jsonText before
				// insertion.
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=changePass"+"&json=[{"+"\"oldPass\":"+"\""+AddItemActivity.jsonText(oldPassEditText.getText().toString())+"\""+","+"\"newPass\":"+"\""+AddItemActivity.jsonText(newPassEditText.getText().toString())+"\""+","
						+"\"userId\":"+"\""+preferences.getString("userId", "")+"\""+"}]");

				handler.sendEmptyMessage(0);

			}
		}).start();
	}

	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
		

			try {
				// Wrapping the reply in brackets lets a single JSON object parse as a one-element
				// array. Success means the object has a "message" key; with several objects the
				// last one decides. A null reply becomes "[null]", whose getJSONObject call
				// throws, so the catch sets the flag false.
				JSONArray jsonArray = new JSONArray("[" + response + "]");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					if(jsonObject.has("message"))
					{
						flag_res = true;
					}

					else
						flag_res = false;

				}
			}
			catch (Exception e) {
				e.printStackTrace();
				flag_res = false;
			}
			if(flag_res)
			{
				// The new password is written under "pass" to all three preference files, so the
				// next old-password check in onClick compares against it.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("pass", newPassEditText.getText().toString());
				editor.commit();
				
				SharedPreferences.Editor langEditor = preferencesLang.edit();
				langEditor.putString("pass", newPassEditText.getText().toString());
				langEditor.commit();
				
				SharedPreferences.Editor editorRmmbr = prefRemember.edit();
				editorRmmbr.putString("pass", newPassEditText.getText().toString());
				editorRmmbr.commit();
				
				Toast.makeText(getApplicationContext(), R.string.passchange, Toast.LENGTH_SHORT).show();
				finish();
			}
			else 
			{
				Toast.makeText(getApplicationContext(), R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private boolean checkPass(String string) {
		return PASSWORD_PATTERN.matcher(string).matches();
	}
	@Override
	public void onClick(View v) {
		if(v==back_tv)
		{
			finish();
		}
		if(v==submitButton)
		{
			// Checks run in a fixed order and stop at the first failure with its own toast: all
			// fields filled, old password equal to the stored one, new password matching the
			// pattern, and confirmation equal to the new password. Only when all four pass is the
			// request sent.
			if(oldPassEditText.getText().length()==0 || 
					newPassEditText.getText().length()==0
					|| cnfmNewPassEditText.getText().length()==0)
			{
				Toast.makeText(getApplicationContext(), R.string.required_validation, Toast.LENGTH_SHORT).show();
			}
			else if(!oldPassEditText.getText().toString().equals(preferences.getString("pass", "")))
			{
				Toast.makeText(getApplicationContext(), R.string.correctpass, Toast.LENGTH_SHORT).show();
			}
			else if(!checkPass(newPassEditText.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), R.string.validpass, Toast.LENGTH_SHORT).show();
			}
	else if(!newPassEditText.getText().toString().equals(cnfmNewPassEditText.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), R.string.confpass_notmatch, Toast.LENGTH_SHORT).show();
			}
			else
			{
				performAction();
			}
		}

	}
}
