/*
 * Collects place, messaging and PayPal details and finishes the sign-up. Like step 3, it copies
 * its text from the form when it opens and back when it is left. The activity writes GPS or map
 * results into the public address and postal fields. Submit saves the step, asks for confirmation,
 * and then hands control to the activity's updatePicFlag and callDialog.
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

import com.garrelix.mappinparty.R;
import com.garrelix.mappinparty.RegiststrationActivity;

/**
 * Sign-up step 4: the place (country; address by GPS, the map or typed; postal code), Skype, LINE
 * and PayPal with their private/public switches. The activity fills the address and postal code
 * here from GPS or the map. Submit, once confirmed, has the activity upload the photo and create
 * the account.
 */
public class Registration_4 extends RegistrationStep
{
	/**
	 * Public so the activity can fill them from its country picker, GPS or the map.
	 */
	public TextView countryTextView;
	public EditText addEditText, postcodeEditText;
	private EditText skypeIdEditText, lineIdEditText, emailPayplEditText;
	private Button addressSwitchView, skypeSwitchView, lineSwitchView, emailPayplSwitchView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reg_4, container, false);
		countryTextView = (TextView) view.findViewById(R.id.countryTextView);
		addEditText = (EditText) view.findViewById(R.id.addEditText);
		postcodeEditText = (EditText) view.findViewById(R.id.postcodeEditText);
		skypeIdEditText = (EditText) view.findViewById(R.id.skypeIdEditText);
		lineIdEditText = (EditText) view.findViewById(R.id.lineIdEditText);
		emailPayplEditText = (EditText) view.findViewById(R.id.emailPayplEditText);
		addressSwitchView = (Button) view.findViewById(R.id.addressSwitchTextView);
		skypeSwitchView = (Button) view.findViewById(R.id.skypeSwitchTextView);
		lineSwitchView = (Button) view.findViewById(R.id.lineSwitchTextView);
		emailPayplSwitchView = (Button) view.findViewById(R.id.emailPayplSwitchTextView);
		countryTextView.setOnClickListener(this);
		// The location link has no field here; its click goes straight to the activity through the
		// base class.
		view.findViewById(R.id.locTextView).setOnClickListener(this);
		addressSwitchView.setOnClickListener(this);
		skypeSwitchView.setOnClickListener(this);
		lineSwitchView.setOnClickListener(this);
		emailPayplSwitchView.setOnClickListener(this);
		view.findViewById(R.id.signUpBtn).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Country shares its id with step 3, so the value entered there appears here too.
		copyFromForm(countryTextView, addEditText, postcodeEditText, skypeIdEditText, lineIdEditText,
				emailPayplEditText);
		showSwitches(addressSwitchView, skypeSwitchView, lineSwitchView, emailPayplSwitchView);
	}
	
	@Override
	void saveStep()
	{
		copyToForm(countryTextView, addEditText, postcodeEditText, skypeIdEditText, lineIdEditText,
				emailPayplEditText);
		RegiststrationActivity.RegiData regiData = host().getRegiData();
		regiData.mCountry = countryTextView.getText().toString();
		regiData.mAddress = addEditText.getText().toString();
		regiData.mPostal = postcodeEditText.getText().toString();
		regiData.mSkype = skypeIdEditText.getText().toString();
		regiData.mLine = lineIdEditText.getText().toString();
		// Only text goes to RegiData; the four switch states stay on the form's buttons.
		regiData.mPayPalEmail = emailPayplEditText.getText().toString();
	}
	
	@Override
	public void onClick(View v)
	{
		// Every view except Submit, switches and pickers included, is handed to the activity.
		if (v.getId() != R.id.signUpBtn)
		{
			super.onClick(v);
			return;
		}
		// Saved before the dialog, so the form and RegiData already hold this step's values
		// whether the user confirms or cancels.
		saveStep();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.phon_cnfm_msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// updatePicFlag runs first, then callDialog, which has the activity upload the
				// photo and create the account.
				host().updatePicFlag();
				host().callDialog();
			}
		});
		// Cancel only closes the dialog and leaves the user on this step.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
