/*
 * Builds a footer bar of five equal-width cells, each an icon above a bold white label, inside a
 * row as wide as MyConstant.SCREEN_WIDTH. Each cell has a fixed id and a click listener that opens
 * its screen with startActivityForResult, request code 7 and FLAG_ACTIVITY_CLEAR_TOP. The add-item
 * cell reads user type, account type and item counts from "My_Pref" and may show an upgrade prompt
 * instead. The other four cells ask checkTermsA and call showDialogTerms when it returns false.
 * The context must be an Activity, because it is cast during construction.
 */
package com.garrelix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrelix.mappinparty.AddItemActivity;
import com.garrelix.mappinparty.ContactActivity;
import com.garrelix.mappinparty.FavListActivity;
import com.garrelix.mappinparty.MainActivity;
import com.garrelix.mappinparty.MyItemsActivity;
import com.garrelix.mappinparty.R;
import com.garrelix.mappinparty.SearchActivityNew;

public class ToolBarView extends LinearLayout {

	/**
	 * View ids for the five cells and the inner row, fixed so callers can look them up with
	 * findViewById.
	 */
	public static final int ADD_ITEM = 100;
	public static final int SEARCH = 101;
	public static final int MY_ITEMS = 102;
	public static final int CONTACT = 103;
	public static final int MY_LIST = 104;
	public static final int MAINLAYOUT = 200;
	private TextView[] footer_TextView;
	private final ImageView[] footer_ImageView;
	private final LinearLayout[] footer_LinearLayout;
	Context context;
	Activity activity;
	SharedPreferences preferences;
	/**
	 * Sets the length of all three arrays and the divisor for cell width.
	 */
	private final int menuSize = 5;
	private LinearLayout mainFooter_ll;
	Display display;

	public ToolBarView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.drawable.footer_bar);

		// A non-Activity context makes this cast throw ClassCastException when the view is
		// inflated.
		activity = (Activity) context;
		preferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);

		mainFooter_ll = new LinearLayout(context);
		mainFooter_ll.setLayoutParams(new LinearLayout.LayoutParams(
				MyConstant.SCREEN_WIDTH,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainFooter_ll.setGravity(Gravity.CENTER);
		mainFooter_ll.setId(MAINLAYOUT);

		footer_TextView = new TextView[menuSize];
		footer_ImageView = new ImageView[menuSize];
		footer_LinearLayout = new LinearLayout[menuSize];

		for (int i = 0; i < menuSize; i++) {

			footer_ImageView[i] = new ImageView(context);
			// With zero heights, the cell's weightSum of 10 gives the icon 8 parts and the label
			// 2, an 80/20 vertical split.
			footer_ImageView[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 8.0f));

			footer_TextView[i] = new TextView(context);
			footer_TextView[i].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 2.0f));
			footer_TextView[i].setTextSize(10);
			footer_TextView[i].setTypeface(Typeface.DEFAULT_BOLD);
			footer_TextView[i].setTextColor(Color.WHITE);
			footer_TextView[i].setGravity(Gravity.BOTTOM | Gravity.CENTER);

			Log.i("System out", "WIDTH : " + MyConstant.SCREEN_WIDTH);

			footer_LinearLayout[i] = new LinearLayout(context);
			// Integer division: a SCREEN_WIDTH of 1080 gives 216 per cell, and 1082 also gives
			// 216, leaving 2 pixels unused.
			footer_LinearLayout[i].setLayoutParams(new LinearLayout.LayoutParams(
					(MyConstant.SCREEN_WIDTH / menuSize),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			footer_LinearLayout[i].setOrientation(VERTICAL);
			footer_LinearLayout[i].setGravity(Gravity.CENTER);
			footer_LinearLayout[i].setWeightSum(10.0f);
			footer_LinearLayout[i].addView(footer_ImageView[i]);
			footer_LinearLayout[i].addView(footer_TextView[i]);
			mainFooter_ll.addView(footer_LinearLayout[i]);
		}

		// Index order ties labels, ids, icons and listeners together: 0 add item, 1 search, 2 my
		// items, 3 contact, 4 my list.
		footer_TextView[0].setText(R.string.additem_hdtitle);
		footer_TextView[1].setText(R.string.search);
		footer_TextView[2].setText(R.string.myitems);
		footer_TextView[3].setText(R.string.contact_contpg);
		footer_TextView[4].setText(R.string.mylist);

		footer_LinearLayout[0].setId(ADD_ITEM);
		footer_LinearLayout[1].setId(SEARCH);
		footer_LinearLayout[2].setId(MY_ITEMS);
		footer_LinearLayout[3].setId(CONTACT);
		footer_LinearLayout[4].setId(MY_LIST);

		footer_ImageView[0].setImageResource(R.drawable.icon_add_item11);
		footer_ImageView[1].setImageResource(R.drawable.icon_search11);
		footer_ImageView[2].setImageResource(R.drawable.icon_item11);
		footer_ImageView[3].setImageResource(R.drawable.icon_contact11);
		footer_ImageView[4].setImageResource(R.drawable.icon_mylist11);
		addView(mainFooter_ll);

		footer_LinearLayout[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only a "Free" user with accountTypeId "2" whose itemcount string equals
				// itemlimit (for example "30" and "30") sees the upgrade prompt. Counts that
				// differ only as text, such as "30" and "030", do not match. Every other case
				// opens AddItemActivity directly.
				if (preferences.getString("userType", "Free").equalsIgnoreCase(
						"Free"))
				 {
					if (preferences.getString("accountTypeId", "1")
							.equalsIgnoreCase("2"))
						if (preferences.getString("itemcount", "0")
								.equalsIgnoreCase(
										preferences.getString("itemlimit", "30")))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.app_name);
						builder.setMessage(R.string.upgrd_msg);
							builder.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
								
										public void onClick(DialogInterface dialog,
												int which) {
											
											// Yes stores from_setting = true in My_Pref and opens
											// MainActivity with startActivity, not for a result.
											SharedPreferences.Editor editor = preferences.edit();
											editor.putBoolean("from_setting", true);
											editor.commit();
											Intent intent = new Intent(context,
													MainActivity.class);
									((Activity) context).startActivity(intent);
								}
							});

							// No only closes the prompt, so the add-item screen is not opened.
							builder.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();

						} else {
					Intent intent = new Intent(context, AddItemActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).startActivityForResult(intent, 7);
						}

					else {
							Intent intent = new Intent(context, AddItemActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).startActivityForResult(intent, 7);

					}
				} else {
						Intent intent = new Intent(context, AddItemActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						((Activity) context).startActivityForResult(intent, 7);
					}

				
			}
		});
	
		footer_LinearLayout[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search, my items, contact and my list cells share this pattern; only the
				// destination and the id passed to showDialogTerms differ.
				if (checkTermsA()) {
					Intent intent = new Intent(context, SearchActivityNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).startActivityForResult(intent, 7);

				} else {
					showDialogTerms(R.string.search);

				}

			}
		});

		footer_LinearLayout[2].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkTermsA()) {
					Intent intent = new Intent(context, MyItemsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).startActivityForResult(intent, 7);

				} else {
					showDialogTerms(R.string.myitems);

				}

			}
		});

		footer_LinearLayout[3].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkTermsA()) {
					Intent intent = new Intent(context, ContactActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).startActivityForResult(intent, 7);

				} else {
					showDialogTerms(R.string.contact);

				}

			}
		});

		
		footer_LinearLayout[4].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkTermsA()) {
					Intent intent = new Intent(context, FavListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).startActivityForResult(intent, 7);

				} else {
					showDialogTerms(R.string.mylist);

				}

			}
		});

	}

	/**
	 * Returns false in one case only: a "Free" user with accountTypeId "1", publicitemcount below
	 * 3 and privateitemcount of at least 1. For example, private "1" and public "2" gives false.
	 * Private "0" and public "2" falls through to true, and so does public "3". Counts that are
	 * not integers make Integer.parseInt throw NumberFormatException.
	 */
	public boolean checkTermsA() {
		if (!preferences.getString("userType", "Free").equalsIgnoreCase("Free"))
			return true;
		else if (!preferences.getString("accountTypeId", "1").equalsIgnoreCase(
				"1"))
			return true;
		else if (preferences.getString("privateitemcount", "0")
				.equalsIgnoreCase("0")
				& preferences.getString("publicitemcount", "0")
						.equalsIgnoreCase("0"))
			return true;
		else if (Integer.parseInt(preferences.getString("publicitemcount", "0")) >= 3)
			return true;
		else if (Integer.parseInt(preferences.getString("privateitemcount", "0")) >= 1
				& Integer.parseInt(preferences.getString("publicitemcount", "0")) < 3)
			return false;

		return true;

	}

	/**
	 * intentReq is a string resource id used only to choose where "no" leads. The contact cell
	 * passes R.string.contact, not its label id R.string.contact_contpg.
	 */
	public void showDialogTerms(final int intentReq) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.terms_msg);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("from_setting", true);
						editor.commit();
						Intent intent = new Intent(context,
								MainActivity.class);
						((Activity) context).startActivity(intent);
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// An id that matches none of the four cases makes "no" just close the
						// dialog.
						switch (intentReq) {
						case R.string.myitems:
							Intent intent = new Intent(context,
									MyItemsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).startActivityForResult(intent, 7);
							break;
						case R.string.search:
							Intent intent1 = new Intent(context,
									SearchActivityNew.class);
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).startActivityForResult(intent1, 7);
							break;
						case R.string.mylist:
							Intent intent2 = new Intent(context,
									FavListActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).startActivityForResult(intent2, 7);
							break;
						case R.string.contact:
							Intent intent3 = new Intent(context,
									ContactActivity.class);
							intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).startActivityForResult(intent3, 7);
							break;

		}
	}
	});
		// The dialog is non-blocking, so the cell's click handler returns before the user answers.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

}
