/*
 * Base class for the plumbing the sign-up steps share: hiding the activity's form, finding the
 * matching form view inside regFormScrollView, copying text both ways and mirroring switch
 * backgrounds. Subclasses override saveStep and call copyFromForm and showSwitches in their own
 * onActivityCreated, after this one has hidden the form.
 */
package com.garrelix.mappinparty.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.garrelix.mappinparty.R;
import com.garrelix.mappinparty.RegiststrationActivity;

/**
 * A step of the sign-up wizard in RegiststrationActivity. The activity keeps its own form
 * (registration.xml) as the record it validates, geocodes and answers clicks for. In sign-up the
 * form and the toolbar are hidden and the step shows views of the same ids in their place: it
 * takes their text and switch state from the form when it opens, writes its text back when it
 * hands on a click or is left, and hands a click on one of them to the activity as a click on
 * the form's view.
 */
abstract class RegistrationStep extends Fragment implements OnClickListener
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs for every step, so the form stays hidden however the user moves between steps.
		getActivity().findViewById(R.id.regFormScrollView).setVisibility(View.GONE);
		getActivity().findViewById(R.id.toolView).setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView()
	{
		// saveStep runs before super, while the step's views still hold the typed text.
		saveStep();
		super.onDestroyView();
	}
	
	/** Writes this step's fields to the form and to the activity's RegiData. */
	void saveStep()
	{
	}
	
	RegiststrationActivity host()
	{
		return (RegiststrationActivity) getActivity();
	}
	
	/** The activity's own view (hidden in sign-up) with the given id. */
	View formView(int id)
	{
		// The search starts at regFormScrollView because a step's views share ids with the form,
		// and a search of the whole window could find the step's own view. Each id passed must
		// exist there, and for the copy helpers it must be a TextView.
		return getActivity().findViewById(R.id.regFormScrollView).findViewById(id);
	}
	
	void copyFromForm(TextView... fields)
	{
		for (TextView field : fields)
			field.setText(((TextView) formView(field.getId())).getText());
	}
	
	void copyToForm(TextView... fields)
	{
		for (TextView field : fields)
			((TextView) formView(field.getId())).setText(field.getText());
	}
	
	/** Shows the private/public state the activity keeps on the form's switches. */
	void showSwitches(Button... switches)
	{
		// newDrawable gives each view its own copy of the form's background, so one Drawable is
		// not shared by two views.
		for (Button switchView : switches)
			switchView.setBackgroundDrawable(formView(switchView.getId()).getBackground()
					.getConstantState().newDrawable(getResources()));
	}
	
	/** Hands a click to the activity as a click on the form's view of the same id. */
	@Override
	public void onClick(View v)
	{
		saveStep();
		// The order matters: the activity reads the text just saved, and the switch is redrawn
		// only after the activity has set its new state.
		host().onClick(formView(v.getId()));
		if (v instanceof Button)
			showSwitches((Button) v);
	}
}
