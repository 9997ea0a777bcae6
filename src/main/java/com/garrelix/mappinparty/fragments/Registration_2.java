/*
 * Shows the account type and the language chosen through the activity's pickers. The language is
 * mirrored live: langWatcher copies every change of the form's langTextView into this step. It is
 * registered when the step opens and removed when its view goes. Clicks on the fields pass through
 * the base class to the activity, and with nothing typed here there is no saveStep override.
 */
package com.garrelix.mappinparty.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.R;

/**
 * Sign-up step 2: account type with its private/public switch, and language. The pickers are the
 * activity's; it writes the chosen account type here, and the chosen language is followed from
 * the form. Next needs an account type.
 */
public class Registration_2 extends RegistrationStep
{
	public TextView accTextView;
	private TextView langTextView;
	private Button accSwitchView;
	
	private final TextWatcher langWatcher = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		public void afterTextChanged(Editable s)
		{
			langTextView.setText(s.toString());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reg_2, container, false);
		accTextView = (TextView) view.findViewById(R.id.accTextView);
		accSwitchView = (Button) view.findViewById(R.id.accSwitchTextView);
		langTextView = (TextView) view.findViewById(R.id.langTextView);
		accTextView.setOnClickListener(this);
		accSwitchView.setOnClickListener(this);
		langTextView.setOnClickListener(this);
		view.findViewById(R.id.nextBtn).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		host().refreshScreen2();
		showSwitches(accSwitchView);
		// Copied before the watcher is added, so the step starts with the current language and
		// then follows each change.
		copyFromForm(langTextView);
		((TextView) formView(R.id.langTextView)).addTextChangedListener(langWatcher);
	}
	
	/**
	 * The watcher is removed here because the form's view outlives this step's view; without the
	 * removal, later picks would still write into a discarded view.
	 */
	@Override
	public void onDestroyView()
	{
		((TextView) formView(R.id.langTextView)).removeTextChangedListener(langWatcher);
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v)
	{
		// Next checks the account type shown here, which the activity writes after a pick, and
		// moves to step 3 under the tag reg_3.
		if (v.getId() != R.id.nextBtn)
			super.onClick(v);
		else if (accTextView.getText().length() == 0)
			Toast.makeText(getActivity(), R.string.selectacctype_validtn, Toast.LENGTH_SHORT).show();
		else
			host().replaceFragment(new Registration_3(), "reg_3");
	}
}
