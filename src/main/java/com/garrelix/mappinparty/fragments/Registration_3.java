/*
 * Collects the contact fields and the password, then checks them through the activity before step
 * 4. saveStep copies the typed text into the form, where the activity validates it, and into
 * RegiData; the confirm password goes only to the form. Next runs the checks in a fixed order and
 * shows the first failing message, or else a warning dialog about private contact details.
 */
package com.garrelix.mappinparty.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.R;
import com.garrelix.mappinparty.RegiststrationActivity;

/**
 * Sign-up step 3: country (the activity's picker), name, phone and e-mail with their
 * private/public switches, and the password twice. Next runs the activity's validation of steps
 * 1-3 and its warning about a private phone and e-mail. After the account is created the
 * activity calls showAlert(), which leads on to the verification screen.
 */
public class Registration_3 extends RegistrationStep
{
	/**
	 * Public so the activity can set the picked country here.
	 */
	public TextView countryTextView;
	private EditText nameEditText, phoneNoEditText, emailEditText, passEditText, cnfmPassEditText;
	private Button phoneSwitchView, emailSwitchView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reg_3, container, false);
		countryTextView = (TextView) view.findViewById(R.id.countryTextView);
		nameEditText = (EditText) view.findViewById(R.id.nameEditText);
		phoneNoEditText = (EditText) view.findViewById(R.id.phoneNoEditText);
		emailEditText = (EditText) view.findViewById(R.id.emailEditText);
		passEditText = (EditText) view.findViewById(R.id.passEditText);
		cnfmPassEditText = (EditText) view.findViewById(R.id.cnfmPassEditText);
		phoneSwitchView = (Button) view.findViewById(R.id.phoneSwitchTextView);
		emailSwitchView = (Button) view.findViewById(R.id.emailSwitchTextView);
		countryTextView.setOnClickListener(this);
		phoneSwitchView.setOnClickListener(this);
		emailSwitchView.setOnClickListener(this);
		view.findViewById(R.id.nextBtn).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		copyFromForm(countryTextView, nameEditText, phoneNoEditText, emailEditText, passEditText,
				cnfmPassEditText);
		showSwitches(phoneSwitchView, emailSwitchView);
	}
	
	@Override
	void saveStep()
	{
		// countryTextView has the same id in step 4, so both steps share the form's single country
		// field and mCountry.
		copyToForm(countryTextView, nameEditText, phoneNoEditText, emailEditText, passEditText,
				cnfmPassEditText);
		RegiststrationActivity.RegiData regiData = host().getRegiData();
		regiData.mCountry = countryTextView.getText().toString();
		regiData.mUserName = nameEditText.getText().toString();
		regiData.mPhoneNo = phoneNoEditText.getText().toString();
		regiData.mEmail = emailEditText.getText().toString();
		// Switch states are not copied, because the activity keeps them on the form's buttons.
		regiData.mPassword = passEditText.getText().toString();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.nextBtn)
		{
			super.onClick(v);
			return;
		}
		// Saved first, because the activity validates the form and RegiData, not this step's
		// views.
		saveStep();
		RegiststrationActivity host = host();
		// Order: general validation of steps 1-3, password match, e-mail, then the warning. The
		// first failure stops the chain with its own message.
		if (!host.checkValidation())
			Toast.makeText(getActivity(), host.validationString, Toast.LENGTH_SHORT).show();
		else if (!passEditText.getText().toString().equals(cnfmPassEditText.getText().toString()))
			Toast.makeText(getActivity(), R.string.confpass_notmatch, Toast.LENGTH_SHORT).show();
		else if (!host.checkValidationEmail())
			Toast.makeText(getActivity(), host.validationString, Toast.LENGTH_SHORT).show();
		else if (host.shouldShowMsg())
		{
			// OK stays here to make the phone or e-mail public; only a non-trader may go on
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(host.getMsgForWarning());
			builder.setPositiveButton(R.string.ok, null);
			if (host.shouldShowSecondButton())
				builder.setNegativeButton(R.string.proceed, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// host() is called when the button is pressed, not when the dialog is
						// built.
						host().replaceFragment(new Registration_4(), "reg_4");
					}
				});
			builder.show();
		}
		else
			host.replaceFragment(new Registration_4(), "reg_4");
	}
	
	/** Called by the activity once the server has created the account. */
	public void showAlert()
	{
		// Taken while the fragment is attached, and the OK callback uses this reference instead of
		// calling host() later.
		final RegiststrationActivity host = host();
		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle(R.string.app_name);
		// The phone number typed in this step fills the string's placeholder.
		builder.setMessage(getString(R.string.reg_code_sent, host.getRegiData().mPhoneNo));
		// Not cancelable, so the only way out is OK, which opens verification.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				host.startVerificationActivity();
			}
		});
		builder.show();
	}
}
