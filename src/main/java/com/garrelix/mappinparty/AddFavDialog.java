/*
 * Asks the signed-in user to confirm adding one item to their favourites, sends that request to
 * the server on a worker thread and reports the outcome. getData stores the verdict in
 * flag_response, then posts to handler, which runs on the main thread, shows a toast and returns
 * to the dashboard.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class AddFavDialog extends Activity {

	SharedPreferences preferences;
	private boolean flag_response=false;
	private String itmId="";
	private String response;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences=getSharedPreferences("My_Pref", MODE_PRIVATE);
		
		itmId=getIntent().getStringExtra("itemId");
		
		// A stored userId is required; with an empty or missing one no dialog is built and nothing
		// is sent.
		if(!preferences.getString("userId", "").equalsIgnoreCase(""))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  

			// Add the buttons
			builder.setMessage("Are you sure you want to add into your favourite item list");
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {   
				public void onClick(DialogInterface dialog, int id) {
					// User confirmed
					callDialog();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			builder.show();

		}
	}

	public void callDialog()
	{
		progressDialog =ProgressDialog.show(AddFavDialog.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {

				getData();	

			}
		}).start();
	}

	public void getData()
	{
		response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=AddFavouriteItem&"+"userId="+preferences.getString("userId", "")+"&favitemId="+itmId);
		if(response!=null)
		{

			// Only a reply beginning with the quoted word true counts as success; any other reply,
			// or null from a failed connection, leaves the flag false.
			if(response.startsWith("\"true\""))
			{
				flag_response=true;
			}
			else
			{
				flag_response=false;
			}

		}
		else
		{
			flag_response=false;
		}



		// The flag is set before posting, so handleMessage reads the final value on the main
		// thread.
		handler.sendEmptyMessage(0);
	}
	
	Handler handler =new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(flag_response)
			{
				
				Toast.makeText(getApplicationContext(), R.string.itemaddedlist, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.itmalrdyexst, Toast.LENGTH_SHORT).show();
			}
			// Whatever the result, the dashboard is brought forward in a new task with activities
			// above it cleared, and this screen closes.
			Intent intent_dashboard=new Intent(getApplicationContext(),DashBoardActivity.class);
			intent_dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_dashboard);
			finish();
			
		}
	};
}
