/*
 * Lets the user pick a profile photo before moving to step 2. The tap on the picture reaches the
 * activity through the base class; the activity keeps flag_photo and draws into the public
 * profilPicImageView.
 */
package com.garrelix.mappinparty.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrelix.mappinparty.R;

/**
 * Sign-up step 1: the profile photo. A tap on the picture opens the activity's photo dialog
 * (camera or gallery); the activity shows the result here. Next needs a photo.
 */
public class Registration_1 extends RegistrationStep
{
	public ImageView profilPicImageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reg_1, container, false);
		profilPicImageView = (ImageView) view.findViewById(R.id.profilPicImageView);
		profilPicImageView.setOnClickListener(this);
		view.findViewById(R.id.nextBtn).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// the photo taken before, when the user comes back to this step
		host().getProfilePic();
	}
	
	@Override
	public void onClick(View v)
	{
		// Every view except Next goes to the activity. Next needs flag_photo, which the activity
		// keeps, and replaces this step with step 2 under the tag reg_2.
		if (v.getId() != R.id.nextBtn)
			super.onClick(v);
		else if (!host().flag_photo)
			Toast.makeText(getActivity(), R.string.plzselectimg, Toast.LENGTH_SHORT).show();
		else
			host().replaceFragment(new Registration_2(), "reg_2");
	}
}
