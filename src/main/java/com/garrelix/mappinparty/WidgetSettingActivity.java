/*
 * Lets the user choose the country, category, origin and refresh interval for a home-screen
 * widget, then saves them and asks both widget providers to redraw. Tapping a field whose list is
 * empty sets selectOption, shows a progress dialog and fetches the list on a worker thread into
 * response. The handler then parses that list on the main thread and shows a pick list. Loaded
 * lists stay in fields, so later taps reuse them without a request until the placeholder row
 * clears them. The OK button writes the choices to the "My_Pref" preferences and sends the update
 * broadcasts.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetSettingActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Label views that show the current choice; the time label's text is also the value saved as
	 * the refresh interval.
	 */
	private TextView countryTextView, timeTextView, catTextView, originTextView;
	/**
	 * Companion views that open the same dialog as the matching label.
	 */
	private TextView countryDDTextView, timeDDTextView, catDDTextView,
			originDDTextView;
	private Button okButton;
	Display display;
	ProgressDialog progressDialog;
	/**
	 * Raw body of the last fetch, written by the worker thread in getData and read by setData on
	 * the main thread after the handler message arrives.
	 */
	private String response;
	/**
	 * String resource id naming which list is being fetched; getData and setData both switch on
	 * it, so it must be set before callDialogForSelectOption runs.
	 */
	int selectOption;
	SharedPreferences preferences;
	/**
	 * Display names and their ids are kept in parallel lists: index 0 is the placeholder with an
	 * empty id, and index n in one list matches index n in the other. An empty list means it has
	 * not been loaded, or the placeholder was chosen.
	 */
	private ArrayList<String> countryArrayList = new ArrayList<String>();
	private ArrayList<String> countryCodeArrayList = new ArrayList<String>();
	private ArrayList<String> catArrayList = new ArrayList<String>();
	private ArrayList<String> catCodeArrayList = new ArrayList<String>();
	private ArrayList<String> originArrayList = new ArrayList<String>();
	private ArrayList<String> originCodeArrayList = new ArrayList<String>();
	/**
	 * Ids of the current choices, saved on OK; an empty string is stored when nothing is chosen.
	 */
	private String countryCodeString = "", catCodeString = "",
			originCodeString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can't be requested after content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.widget_setting);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		middleLayout();
	}

	/**
	 * Looks up the views and routes every tap, from the labels, their companions and OK, to this
	 * activity's onClick.
	 */
	private void middleLayout() {
		countryTextView = (TextView) findViewById(R.id.countryTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		catTextView = (TextView) findViewById(R.id.cateTextView);
		originTextView = (TextView) findViewById(R.id.originTextView);

		countryDDTextView = (TextView) findViewById(R.id.countryDDTextView);
		timeDDTextView = (TextView) findViewById(R.id.timeDDTextView);
		catDDTextView = (TextView) findViewById(R.id.cateDDTextView);
		originDDTextView = (TextView) findViewById(R.id.originDDTextView);

		okButton = (Button) findViewById(R.id.okBtn);

		countryTextView.setOnClickListener(this);
		timeTextView.setOnClickListener(this);
		catTextView.setOnClickListener(this);
		originTextView.setOnClickListener(this);
		countryDDTextView.setOnClickListener(this);
		timeDDTextView.setOnClickListener(this);
		catDDTextView.setOnClickListener(this);
		originDDTextView.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	public void callDialogForSelectOption() {
		// The dialog is cancelable, so the user can close it; the fetch thread keeps running and
		// the handler still shows the list when it returns.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		// The request runs off the main thread, as Android forbids network work there; results
		// come back through handler.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		});
		thread.start();

	}

	/**
	 * Runs on the worker thread: builds the list request from server_url, an action and the saved
	 * langId (default "1"), stores the body in response and posts message 1. A selectOption with
	 * no case sends no message, so the progress dialog stays until cancelled.
	 */
	public void getData() {
		switch (selectOption) {

		case R.string.pricerange:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=pricerangeList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
			break;
		case R.string.category:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=categoryList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
			break;

		case R.string.origin:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=originList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
			break;
		case R.string.country:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=countryList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views and show dialogs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checks isShowing first because the user may already have cancelled the dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {

			case 1:
				setData();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Turns response into a list for the current selectOption and shows it. Each case clears the
	 * old lists, adds the placeholder once before the first JSON entry, then adds each entry's
	 * name and id, and hands the lists to the app-wide GlobalClass. Example:
	 * [{"categoryId":"7","categoryName":"A"},{"categoryId":"9","categoryName":"B"}] gives names
	 * [placeholder, A, B] and ids ["", "7", "9"]; picking row 2 sets catCodeString to "9".
	 */
	public void setData() {
		switch (selectOption) {
		case R.string.category:
			catArrayList.clear();
			catCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getCatArrayList().clear();
			((GlobalClass) getApplicationContext()).getCatCodeArrayList()
					.clear();
			// On a parse error the stack trace is printed and whatever rows were added before it
			// are kept and shown. An empty array adds no placeholder, so the list stays empty and
			// the next tap fetches again.
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					// A placeholder that resets the selection comes before the first entry
					if (i == 0) {
						catArrayList.add(getString(R.string.selectcat));
						catCodeArrayList.add("");
					}
					catArrayList.add(jsonObject.optString("categoryName"));
					catCodeArrayList.add(jsonObject.optString("categoryId"));
					((GlobalClass) getApplicationContext())
							.setCatArrayList(catArrayList);
					((GlobalClass) getApplicationContext())
							.setCatCodeArrayList(catCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Copied to a final array so the click listener can read the labels it shows.
			final String[] cats = catArrayList.toArray(new String[catArrayList
					.size()]);
			AlertDialog.Builder builderCat = new AlertDialog.Builder(this);
			builderCat.setItems(cats,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Row 0 is the placeholder: it clears the cached lists and the choice,
							// so the next tap reloads from the server.
							if (item == 0) {
								catArrayList.clear();
								catCodeArrayList.clear();
								catTextView.setText("");
								catCodeString = "";
							} else {
								catTextView.setText(cats[item]);
								// The id list has the same indexes as the shown rows, so item
								// picks the matching id.
								catCodeString = catCodeArrayList.get(item);
							}
						}
					});
			AlertDialog alertCat = builderCat.create();
			alertCat.show();

			break;

		// Same steps as category, reading txtname and intcountryid.
		case R.string.origin:
			originArrayList.clear();
			originCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getOriginArrayList().clear();
			((GlobalClass) getApplicationContext()).getOriginCodeArrayList()
					.clear();
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					if (i == 0) {
						originArrayList.add(getString(R.string.selectorigin));
						originCodeArrayList.add("");
					}
					originArrayList.add(jsonObject.optString("txtname"));
					originCodeArrayList.add(jsonObject
							.optString("intcountryid"));
					((GlobalClass) getApplicationContext())
							.setOriginArrayList(originArrayList);
					((GlobalClass) getApplicationContext())
							.setOriginCodeArrayList(originCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String[] origin = originArrayList
					.toArray(new String[originArrayList.size()]);
			AlertDialog.Builder builderOrigin = new AlertDialog.Builder(this);
			builderOrigin.setItems(origin,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								originArrayList.clear();
								originCodeArrayList.clear();
								originTextView.setText("");
								originCodeString = "";
							} else {
								originTextView.setText(origin[item]);
								originCodeString = originCodeArrayList.get(item);
							}
						}
					});
			AlertDialog alertOrigin = builderOrigin.create();
			alertOrigin.show();
			break;
		// Same steps again for countries, with the same JSON keys as origin.
		case R.string.country:
			countryArrayList.clear();
			countryCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getCountryArrayList()
					.clear();
			((GlobalClass) getApplicationContext()).getCountryCodeArrayList()
					.clear();
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					if (i == 0) {
						countryArrayList
								.add(getString(R.string.selectcountry));
						countryCodeArrayList.add("");
					}
					countryArrayList.add(jsonObject.optString("txtname"));
					countryCodeArrayList.add(jsonObject
							.optString("intcountryid"));
					((GlobalClass) getApplicationContext())
							.setCountryArrayList(countryArrayList);
					((GlobalClass) getApplicationContext())
							.setCountryCodeArrayList(countryCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String[] country = countryArrayList
					.toArray(new String[countryArrayList.size()]);
			AlertDialog.Builder builderCountry = new AlertDialog.Builder(this);
			builderCountry.setItems(country,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								countryArrayList.clear();
								countryCodeArrayList.clear();
								countryTextView.setText("");
								countryCodeString = "";
							} else {
								countryTextView.setText(country[item]);
								countryCodeString = countryCodeArrayList
										.get(item);
							}
						}
					});
			AlertDialog alertCountry = builderCountry.create();
			alertCountry.show();

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A cached list is shown directly; an empty one triggers a fetch, and setData shows the
		// dialog once it arrives.
		if (v == countryTextView || v == countryDDTextView) {
			if (countryArrayList.isEmpty()) {
				selectOption = R.string.country;
				callDialogForSelectOption();
			} else {
				final String[] items = countryArrayList
						.toArray(new String[countryArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							countryArrayList.clear();
							countryCodeArrayList.clear();
							countryTextView.setText("");
							countryCodeString = "";
						} else {
							countryTextView.setText(items[item]);
							countryCodeString = countryCodeArrayList.get(item);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		}
		if (v == timeTextView || v == timeDDTextView) {
			// Fixed refresh choices in minutes; the chosen text is saved as refreshTimeString.
			final String[] items = { "5", "10", "30", "60" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select minutes");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					timeTextView.setText(items[item]);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
		// Category and origin follow the same cache-or-fetch rule as country.
		if (v == catTextView || v == catDDTextView) {
			if (catArrayList.isEmpty()) {
				selectOption = R.string.category;
				callDialogForSelectOption();
			} else {
				final String[] items = catArrayList
						.toArray(new String[catArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							catArrayList.clear();
							catCodeArrayList.clear();
							catTextView.setText("");
							catCodeString = "";
						} else {
							catTextView.setText(items[item]);
							catCodeString = catCodeArrayList.get(item);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		}
		if (v == originTextView || v == originDDTextView) {
			if (originArrayList.isEmpty()) {
				selectOption = R.string.origin;
				callDialogForSelectOption();
			} else {
				final String[] items = originArrayList
						.toArray(new String[originArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							originArrayList.clear();
							originCodeArrayList.clear();
							originTextView.setText("");
							originCodeString = "";
						} else {
							originTextView.setText(items[item]);
							originCodeString = originCodeArrayList.get(item);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		}

		if (v == okButton) {
			// Only the refresh time is required; country, category and origin may be left empty.
			if (timeTextView.getText().length()==0) {
				Toast.makeText(getApplicationContext(), R.string.required_validation, Toast.LENGTH_SHORT).show();
			}else{
				SharedPreferences.Editor editor = preferences.edit();
				// Marks that the widget settings have been saved.
				editor.putBoolean("flag_setWidgetSetting", true);
				editor.putString("countryCodeString", countryCodeString);
				editor.putString("refreshTimeString", timeTextView.getText().toString());
				editor.putString("catCodeString", catCodeString);
				editor.putString("originCodeString", originCodeString);
				// commit writes synchronously, so the values are stored before the broadcasts
				// below make the providers redraw.
				editor.commit();
				
				// An explicit update broadcast carrying every current id of this provider, so each
				// placed widget of that kind refreshes.
				Intent intent = new Intent(this, MyWidgetProviderSimple.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				int[] ids = AppWidgetManager.getInstance(getApplication())
						.getAppWidgetIds(new ComponentName(getApplication(), MyWidgetProviderSimple.class));
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				sendBroadcast(intent);

				// The same update for the small widget provider, whose ids are looked up
				// separately.
				Intent smallIntent = new Intent(this, MyWidgetProviderSimple_small.class);
				smallIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				int[] smallIds = AppWidgetManager.getInstance(getApplication())
						.getAppWidgetIds(new ComponentName(getApplication(), MyWidgetProviderSimple_small.class));
				smallIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, smallIds);
				sendBroadcast(smallIntent);
				
				// Closes the screen once saved; when the validation above fails it stays open.
				finish();
			}

		}

	}

}
