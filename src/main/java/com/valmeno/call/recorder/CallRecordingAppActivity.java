/*
 * Drives the recorder's main screen. On creation it reads the saved recordings list and the
 * recorder settings as JSON from private shared preferences, may prune old recordings, shows the
 * list, and starts or stops MyCallRecordingService to match the stored on/off flag. The tab views
 * rebuild callRecordingList from callRecordingDetails, and the inner adapter reads it. Edits made
 * from the per-row dialog or the edit screen are saved by serializing all of callRecordingDetails
 * under the CallDetails key. Both lists hold the same record objects, so a field changed through
 * one shows in the other, but a removal must be made in each list.
 */
package com.valmeno.call.recorder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeno.call.recorder.data.CallEndReceiver;
import com.valmeno.call.recorder.data.CallRecordingDetail;
import com.valmeno.call.recorder.data.CallRecordingSettings;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CallRecordingAppActivity extends Activity implements View.OnClickListener, CallEndReceiver,AdListener {
	/**
	 * Assigned in onCreate and used by cleanData, onClick, onActivityResult and the dialog, so
	 * those need onCreate to have reached its assignment first.
	 */
	public static SharedPreferences preferences;
	public static final String SharedPrefName = "CallRecordingPro";
	/**
	 * Preference keys: this one holds the JSON of CallRecordingSettings, and the next holds the
	 * JSON array of CallRecordingDetail records.
	 */
	public static final String CallSettings = "CallSettingsPro";        
	public static final String CallDetails = "CallDetailsPro";
	/**
	 * Filled by getDeviceName during onCreate and left empty if that call throws.
	 */
	public static String deviceName = "";
	
	private Intent intentService;
	private Button btnOnOff;
	private TextView txtTitle1, txtAll, txtFavourite, txtIncoming, txtOutgoing;
	private FrameLayout frameMiddleLayout;
	private ListView lstRecorderList;
	private CallRecordingAdapter adapter;
	/**
	 * Full list as loaded from preferences, and the list that is written back on every change. It
	 * stays null when nothing is stored or the JSON fails to parse.
	 */
	private ArrayList<CallRecordingDetail> callRecordingDetails;
	/**
	 * List the adapter shows: all records, or the subset picked by the current tab. It holds
	 * references to the same objects as callRecordingDetails, not copies.
	 */
	private ArrayList<CallRecordingDetail> callRecordingList;
	/**
	 * Static mirror of the recorder switch. onCreate sets it to true only when the saved settings
	 * say recording is on, and the on/off button flips it.
	 */
	public static boolean recordFlag = false;
	private CallRecordingSettings callRecordingSettings;
	/**
	 * Position in callRecordingList of the row last tapped, or -1 before any tap. It indexes
	 * whichever filtered list was shown at tap time.
	 */
	private int selectedIndex = -1;
	/**
	 * Built once when the activity object is constructed.
	 */
	private String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecording";
	InterstitialAd interstitialAds;
	String FULL_AD="YOUR_AD_UNIT_ID";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
                // Created once per activity. Because this activity is its listener, every load it
                // starts ends in onReceiveAd, which shows the ad.
                interstitialAds = new InterstitialAd(CallRecordingAppActivity.this, FULL_AD);
        
        interstitialAds.setAdListener(this);
        
        AdView ad_main = findViewById(R.id.ad_main);
        
        AdRequest adRequest = new AdRequest();
        
        // Requests from these devices are marked as test requests.
        adRequest.addTestDevice("36675B9678CB1589");
        adRequest.addTestDevice("3DFC8CBC08EA9F27");
        adRequest.addTestDevice("328C2B98FA1EE9EC");
        adRequest.addTestDevice("39BCE399210110E6");
                
        ad_main.loadAd(adRequest);
        
        // The outer catch swallows any failure, so a throw here leaves the later fields unset,
        // while the tab highlighting and SetAlarm after the block still run.
        try {
        	try {
				File folder = new File(storagePath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// Asks the media scanner to index the storage root and the recordings folder, so
				// saved files can be seen by other apps.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder)));
			} catch (Exception e) {}
        	
        	try
        	{
        		deviceName = getDeviceName();
        	}
        	catch(Exception e){}

        	btnOnOff = findViewById(R.id.btnOnOff);
        	btnOnOff.setOnClickListener(this);
        	
        	Button btnSettings = findViewById(R.id.btnSettings);
        	btnSettings.setOnClickListener(this);
        	
        	txtAll = findViewById(R.id.txtAll);
        	txtAll.setOnClickListener(this);
        	
        	txtFavourite = findViewById(R.id.txtFavourite);
        	txtFavourite.setOnClickListener(this);
        	
        	txtIncoming = findViewById(R.id.txtIncoming);
        	txtIncoming.setOnClickListener(this);
        	
        	txtOutgoing = findViewById(R.id.txtOutgoing);
        	txtOutgoing.setOnClickListener(this);
        	
        	txtTitle1 = findViewById(R.id.txtTitle);
        	
        	frameMiddleLayout = findViewById(R.id.frameMiddleLayout);
        	lstRecorderList = findViewById(R.id.lstRecorderList);
        	
        	preferences  = this.getSharedPreferences(SharedPrefName, MODE_PRIVATE);
        	String settings = preferences.getString(CallSettings, null);
            
        	intentService = new Intent(this, MyCallRecordingService.class);
        	
        	try	{
	        	Gson gson = new Gson();
	        	// The TypeToken keeps the generic element type that erasure would drop, so Gson
	        	// builds CallRecordingDetail objects and not maps.
	        	Type listType = new TypeToken<ArrayList<CallRecordingDetail>>(){}.getType();	
	            String out = preferences.getString(CallDetails, null);
	            // A parse error is caught silently and leaves callRecordingDetails null, so the
	            // empty-state layout stays visible.
	            if (out != null && out.length() > 0) {
	                callRecordingDetails = gson.fromJson(out, listType) ;            
	            }
            }
            catch(Exception ex)
            {
            }
                        
            // Only a non-empty list swaps frameMiddleLayout for the list view and creates the
            // adapter. Otherwise adapter stays null, and the tab handlers also skip it while the
            // list is empty.
            if (callRecordingDetails != null && callRecordingDetails.size() > 0) {            	
            	if (callRecordingDetails.size() > 0) 
                {
            		// Value "1" skips cleanup. The default "-1" still calls cleanData, but it
            		// matches none of that method's branches, so nothing is removed and the
            		// unchanged list is written back.
            		String currValue=PreferenceManager.getDefaultSharedPreferences(this).getString("autocleaning","-1");
            		Log.e("Current Cleaning Preference Value:- ",""+currValue); 
            		if(!currValue.equals("1"))
            		{
            			cleanData(currValue);
            		}            		
            		
                	// Runs after cleanup so that deleted records never reach the shown list.
                	callRecordingList = new ArrayList<CallRecordingDetail>();
            		for(int i = 0; i< callRecordingDetails.size() ; i++) {
            			callRecordingList.add(callRecordingDetails.get(i));
            		}
            		// A recreated screen shows every recording, so the row chosen before is found again
            		// by the record's own index.
            		if (savedInstanceState != null && savedInstanceState.containsKey("selectedRecord")) {
            			for(int i = 0; i< callRecordingList.size() ; i++) {
            				// If several records share an index, the last match wins.
            				if (callRecordingList.get(i).index == savedInstanceState.getInt("selectedRecord")) {
            					selectedIndex = i;
            				}
            			}
            		}
            		frameMiddleLayout.setVisibility(View.GONE);
            		lstRecorderList.setVisibility(View.VISIBLE);
            		// Each tap starts a new interstitial load and then opens the options dialog
            		// for the tapped position.
            		lstRecorderList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            			@Override
                    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    		
            						AdRequest adRequest = new AdRequest();
            						 adRequest.addTestDevice("36675B9678CB1589");        
            						 adRequest.addTestDevice("3DFC8CBC08EA9F27");       
            						 adRequest.addTestDevice("328C2B98FA1EE9EC");       
            						 adRequest.addTestDevice("39BCE399210110E6");      
            						 interstitialAds.loadAd(adRequest);
            	        						
                			try	{
                				selectedIndex = position;
	                			openDialog(selectedIndex);
	                		}
	                		catch(Exception ex) {
	                			Log.e("Error playing file:- ", "" + ex.toString());
	                		}
                		}
            		});
            		
            		adapter = new CallRecordingAdapter();
                	lstRecorderList.setAdapter(adapter);
                }            	
            }
            
    		// With no stored settings a default object is made and the service is neither started
    		// nor stopped.
    		if(settings != null) {
    			Gson gson = new Gson();	        	
    			
    			callRecordingSettings = gson.fromJson(settings, CallRecordingSettings.class);
        		// With the flag off the service is stopped outright, which halts an instance left
        		// running earlier.
        		if (callRecordingSettings != null && callRecordingSettings.recordingFlag) {
        			btnOnOff.setBackgroundResource(R.drawable.on);   			
        			txtTitle1.setText(getString(R.string.Recorder_On_Message));
        			recordFlag = true;            			
        			startService(intentService);
        		}
        		else {
        			stopService(intentService);
        		}
        	}
        	else {
        		callRecordingSettings = new CallRecordingSettings();
        	}
        }
        catch(Exception ex) {
        	
        }
        
        // The "All" tab is highlighted whichever list was loaded, matching the unfiltered
        // callRecordingList built above.
        txtAll.setBackgroundResource(R.drawable.all_sel);
    	txtFavourite.setBackgroundResource(R.drawable.favrt);
    	txtIncoming.setBackgroundResource(R.drawable.incoming_tab);
    	txtOutgoing.setBackgroundResource(R.drawable.outgoing_tab);
    	SetAlarm();
    }
    
    /**
     * Schedules a one-shot wake-up broadcast to MyAlarmReceiver five days ahead. The same request
     * code and intent give the same PendingIntent each time, so every call replaces the pending
     * alarm and does not add another.
     */
    public void SetAlarm() 
    {
    	AlarmManager alarmMgr;
    	PendingIntent alarmIntent;

    	alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(this, MyAlarmReceiver.class);
    	alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

    	// Fire the alarm receiver five days from now
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(System.currentTimeMillis());

    	// Calendar.add carries over into month and year, so five days from the 29th lands in the
    	// next month.
    	calendar.add(Calendar.DATE, 5);
    
    	alarmMgr.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),alarmIntent);
    }
    
    /**
     * Deletes records, and their files, older than the age chosen by currValue: "6" is 1 day, "2"
     * is 2, "3" is 7, "4" is 14 and "5" is 30. Any other value removes nothing. The loop runs
     * backwards so remove(i) only shifts entries that were already checked.
     */
    private void cleanData(String currValue) {
    	try{
        	for(int i = callRecordingDetails.size() - 1; i >= 0; i--) {
			  	Calendar start_timecal = Calendar.getInstance();
			  	Calendar stop_timecal = Calendar.getInstance();
			  	
			  	// Parsed with the service's shared formatter, so a record whose dateTime fails to
			  	// parse ends the whole pass. Records removed before that point stay removed in
			  	// memory and their files stay deleted, but the preferences are not rewritten.
			  	Date start_time = MyCallRecordingService.simpleDateFormat.parse(callRecordingDetails.get(i).dateTime);
				Date stop_time = stop_timecal.getTime();
				start_timecal.setTime(start_time);
				stop_timecal.setTime(stop_time);
				long startMillis = start_timecal.getTimeInMillis();
				long nowMillis = stop_timecal.getTimeInMillis();
				long diffMillis = startMillis - nowMillis;
				// Negative for recordings in the past, and integer division truncates toward zero.
				// A call from 3 days ago gives about -259,200,000 ms and DiffDays = -3, but one from
				// 47 hours ago gives -1, not -2.
				int DiffDays = (int) (diffMillis / (1000 * 60 * 60 * 24));
			  	
			  	// With "6", a call from 47 hours ago gives DiffDays -1 and is removed. With "2"
			  	// the same call is kept until DiffDays reaches -2.
			  	if(currValue.equals("2")) {
			  		if(DiffDays <= -2) {
		            	try {
		            		String path = callRecordingDetails.get(i).path;
		            		// The record is removed before the file is touched, so a failed file
		            		// delete is only logged and the record stays gone.
		            		callRecordingDetails.remove(i);
		            		File file = new File(path);
		                	if (file.exists()) {
		                		file.delete();
		                	}
		            	}
		            	catch(Exception ex){ 
		            		Log.e("Exception Deleting File:- ", "" + ex.toString());
		            	}
			    	}
			  	}
			  	else if(currValue.equals("3")) {
			  		if(DiffDays <= -7) {
		            	try {
		            		String path = callRecordingDetails.get(i).path;
		            		callRecordingDetails.remove(i);
		            		File file = new File(path);
		                	if (file.exists()) {
		                		file.delete();
		                	}
		            	}
		            	catch(Exception ex) {
		            		Log.e("Exception Deleting File:- ", "" + ex.toString());
		            	}
			    	}	
			  	}
			  	else if(currValue.equals("4")) {
			  		if(DiffDays <= -14) {
		            	try {
		            		String path = callRecordingDetails.get(i).path;
		            		callRecordingDetails.remove(i);
		            		File file = new File(path);
		                	if (file.exists()) {
		                		file.delete();
		                	}
		            	}
		            	catch(Exception ex) {
		            		Log.e("Exception Deleting File:- ", "" + ex.toString());
		            	}
			    	}
			  	}
			  	else if(currValue.equals("5")) {
			  		if(DiffDays <= -30) {
		            	try {
		            		String path = callRecordingDetails.get(i).path;
		            		callRecordingDetails.remove(i);
		            		File file = new File(path);
		                	if (file.exists()) {
		                		file.delete();
		                	}
		            	}
		            	catch(Exception ex) {
		            		Log.e("Exception Deleting File:- ", "" + ex.toString());
		            	}
			    	}
			  	}
			  	else if(currValue.equals("6")) {
			  		if(DiffDays <= -1) {
		            	try {
		            		String path = callRecordingDetails.get(i).path;
		            		callRecordingDetails.remove(i);
		            		File file = new File(path);
		                	if (file.exists()) {
		                		file.delete();
		                	}
		            	}
		            	catch(Exception ex) {
		            		Log.e("Exception Deleting File:- ", "" + ex.toString());
		            	}
			    	}
			  	}
            }       
            // Written once after the loop, so a whole pass costs a single commit.
            Gson gson = new Gson();	        	
            String json = gson.toJson(callRecordingDetails);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(CallDetails, json);
            editor.commit();    
        }
        catch(ParseException ex) {
        	Log.e("Error Parsing Data:-", "" + ex.toString());	
        }
        catch(Exception ex) {
        	Log.e("Error Converting Data:-", "" + ex.toString());	
        }
    }
    
    @Override
	public void onClick(View v) {
		// Switches on the clicked view's id. Each tab case ends by setting its own background to
		// the selected drawable and the others to the plain one.
		int id = v.getId();
		switch(id)	{
			case R.id.btnSettings:					
			
		            // The settings button also starts an interstitial load before opening
		            // SettingsActivity.
		            AdRequest adRequest = new AdRequest();
		            
		            adRequest.addTestDevice("36675B9678CB1589");
		            adRequest.addTestDevice("3DFC8CBC08EA9F27");
		            adRequest.addTestDevice("328C2B98FA1EE9EC");
		            adRequest.addTestDevice("39BCE399210110E6");
		            interstitialAds.loadAd(adRequest);
				Intent intent = new Intent(this, SettingsActivity.class);	
				startActivity(intent);
				break;		
			case R.id.btnOnOff:
				// Switches the UI and the service first, then flips the flag and saves the whole
				// settings object, so the next onCreate restores the same state.
				if (recordFlag) {
					btnOnOff.setBackgroundResource(R.drawable.off);
					txtTitle1.setText(getString(R.string.Recorder_Off_Message));
					stopService(intentService);
				}
				else {
					btnOnOff.setBackgroundResource(R.drawable.on);
        			txtTitle1.setText(getString(R.string.Recorder_On_Message));
					startService(intentService);
				}
				recordFlag=!recordFlag;
				
				Gson gson = new Gson();	        	
				callRecordingSettings.recordingFlag = recordFlag;
	            String json = gson.toJson(callRecordingSettings);
	            SharedPreferences.Editor editor = preferences.edit();
	            editor.putString(CallSettings, json);
	            editor.commit();
	            			
				break;
			case R.id.txtAll:
				// Each tab builds a new list. The adapter keeps no copy of its own and reads the
				// callRecordingList field, so notifyDataSetChanged is enough to redraw. When there
				// are no records the list is untouched and only the highlight changes.
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for(int i = 0; i< callRecordingDetails.size() ; i++) 
					{
						callRecordingList.add(callRecordingDetails.get(i));
					}
				
					if (adapter == null) {
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}
				txtAll.setBackgroundResource(R.drawable.all_sel);
		    	txtFavourite.setBackgroundResource(R.drawable.favrt);
		    	txtIncoming.setBackgroundResource(R.drawable.incoming_tab);
		    	txtOutgoing.setBackgroundResource(R.drawable.outgoing_tab);
				break;
			case R.id.txtFavourite:
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for(int i = 0; i< callRecordingDetails.size() ; i++) {
						if(callRecordingDetails.get(i).isFav) {
							callRecordingList.add(callRecordingDetails.get(i));
						}
					}
				
					if(adapter == null)	{
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}
				txtAll.setBackgroundResource(R.drawable.all);
		    	txtFavourite.setBackgroundResource(R.drawable.favrt_sel);
		    	txtIncoming.setBackgroundResource(R.drawable.incoming_tab);
		    	txtOutgoing.setBackgroundResource(R.drawable.outgoing_tab);
				break;
			case R.id.txtIncoming:
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for(int i = 0; i< callRecordingDetails.size() ; i++) {
						if(callRecordingDetails.get(i).isIncoming) {
							callRecordingList.add(callRecordingDetails.get(i));
						}
					}
				
					if(adapter == null)	{
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}
				txtAll.setBackgroundResource(R.drawable.all);
		    	txtFavourite.setBackgroundResource(R.drawable.favrt);
		    	txtIncoming.setBackgroundResource(R.drawable.incoming_tab_sel);
		    	txtOutgoing.setBackgroundResource(R.drawable.outgoing_tab);
				break;
			case R.id.txtOutgoing:
				if (callRecordingDetails != null && callRecordingDetails.size() > 0) {
					callRecordingList = new ArrayList<CallRecordingDetail>();
					for(int i = 0; i< callRecordingDetails.size() ; i++) {
						// Any record that is not incoming counts as outgoing.
						if(!callRecordingDetails.get(i).isIncoming) {
							callRecordingList.add(callRecordingDetails.get(i));
						}
					}
				
					if(adapter == null)	{
						adapter = new CallRecordingAdapter();
					}
					adapter.notifyDataSetChanged();
				}
				txtAll.setBackgroundResource(R.drawable.all);
		    	txtFavourite.setBackgroundResource(R.drawable.favrt);
		    	txtIncoming.setBackgroundResource(R.drawable.incoming_tab);
		    	txtOutgoing.setBackgroundResource(R.drawable.outgoing_tab_sel);
				break;
		}
	}
	
	// this is implemented function of CallEndReceiver
	@Override
	public void onCallEnd() {		
	}
	
	// keeps the chosen recording for onActivityResult when the screen is recreated
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bounds check covers a list that has shrunk through filtering or deletion. The
		// record's own index is saved because the position may differ once the recreated screen
		// shows every recording.
		if (selectedIndex >= 0 && selectedIndex < callRecordingList.size()) {
			outState.putInt("selectedRecord", callRecordingList.get(selectedIndex).index);
		}
	}
	
	// called when the edit name screen returns
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only RESULT_OK applies the name that the edit screen returns in the "Name" extra.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("Name");		
			if (name != null || !TextUtils.isEmpty(name)) {
				// Uses the selectedIndex field set by the row click. The record is found again in
				// the full list by its index before the whole list is saved.
				int index = callRecordingList.get(selectedIndex).index;
				callRecordingList.get(selectedIndex).name = name;
				
				for(int i = 0; i< callRecordingDetails.size() ; i++) {
					if (callRecordingDetails.get(i).index == index) {
						callRecordingDetails.get(i).name = name;
						adapter.notifyDataSetChanged();
						break;
					}
				}
				adapter.notifyDataSetChanged();
				Gson gson = new Gson();
		        String json = gson.toJson(callRecordingDetails);
		        SharedPreferences.Editor editor = preferences.edit();
		        editor.putString(CallDetails, json);
		        editor.commit();
			}
		}	    	
		super.onActivityResult(requestCode, resultCode, data);	    
	}
	
	/**
	 * The parameter hides the field, so the dialog actions use the position passed in. The choices
	 * are handled by their position 0 to 4, and the fifth label follows the record's current
	 * favourite state.
	 */
	protected void openDialog(int selectedIndex) {
		try	{				
			String favourite = getString(R.string.Add_to_favorite);
			if(callRecordingList.get(selectedIndex).isFav){
				favourite = getString(R.string.Remove_from_favorite);
			}
			final CharSequence[] items = {getString(R.string.Play), getString(R.string.Email_to_friend), getString(R.string.EditName), getString(R.string.Delete), favourite};		
			
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);				 
			alt_bld.setIcon(R.drawable.notify);			 
			alt_bld.setTitle(getString(R.string.Select_option));			 
			// -1 starts the dialog with no choice preselected, and picking one both dismisses it
			// and runs the action.
			alt_bld.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {			    
			        dialog.dismiss();// dismiss the alertbox after chose option			        
			        if(item == 0){
			        	Intent intent = new Intent();
			        	intent.setAction(android.content.Intent.ACTION_VIEW);
			        	File file = new File(callRecordingList.get(selectedIndex).path);
			        	intent.setDataAndType(Uri.fromFile(file),"audio/*");
			        	startActivity(intent);
			        }
			        else if(item == 1){
			        	Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    	    sendIntent.setType("audio/3gp");
			    	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Email_Subject));
			    	    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + callRecordingList.get(selectedIndex).path)); 
			    	    startActivity(Intent.createChooser(sendIntent, "Send email...")); 
			        }
			        else if(item == 2) {
			        	Intent intent = new Intent(CallRecordingAppActivity.this, EditActivity.class);
			    		intent.putExtra("Name", (callRecordingList.get(selectedIndex).name == null) ? "" : callRecordingList.get(selectedIndex).name);
			    		// Request code 0. The returned name is applied in onActivityResult.
			    		startActivityForResult(intent, 0);
			        }
			        else if(item == 3) {
			        	try {
			        		// Index and path are read before the removal shifts positions. The row
			        		// is removed from the filtered list by position and from the full list
			        		// by record index, and the list is saved only when a match is found.
			        		int index = callRecordingList.get(selectedIndex).index;
			        		String path = callRecordingList.get(selectedIndex).path;
			        		
			        		callRecordingList.remove(selectedIndex);			        		
			        		for(int i =0; i < callRecordingDetails.size(); i++) {
				        		if(callRecordingDetails.get(i).index == index) {
				        			callRecordingDetails.remove(i);
				        			Gson gson = new Gson();
									String json = gson.toJson(callRecordingDetails);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString(CallDetails, json);
									editor.commit();
									break;
				        		}
			        		}
			        		adapter.notifyDataSetChanged();
			        		// The file is deleted only after the record has been dropped and the
			        		// list saved.
			        		File file = new File(path);
			        		if (file.exists()) {
			            		file.delete();
			            	}
			        	}
			        	catch(Exception ex){
			        		Log.e("Exception Deleting File:- ", "" + ex.toString());
			        	}
			        }
			        else if(item == 4) {
			        	try {
			        		// Because the shown list and callRecordingDetails share this object,
			        		// serializing callRecordingDetails saves the toggle.
			        		callRecordingList.get(selectedIndex).isFav = !callRecordingList.get(selectedIndex).isFav;
			        		adapter.notifyDataSetChanged();
			        		Gson gson = new Gson();
							String json = gson.toJson(callRecordingDetails);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(CallDetails, json);
							editor.commit();
			        	}
			        	catch(Exception ex) {
			        		Log.e("Exception Deleting File:- ", "" + ex.toString());
			        	}
			        }
			    }
			});
				 
			AlertDialog alert = alt_bld.create();
			alert.show();			
		}
        catch(Exception ex){
        	Log.e("Error playing file:- ", "" + ex.toString());
        }        
    }
	
	// this adapter is use for listview to display data
	public class CallRecordingAdapter extends BaseAdapter {
		/**
		 * The inflater is fetched when the adapter is built. Adapters are only built after
		 * callRecordingList is set, so getCount can read it.
		 */
		private LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		
		public int getCount() {
			return callRecordingList.size();			
		}
		
		public Object getItem(int position) {
			return null;		
		}

		public long getItemId(int position) {
			return 0;			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
					
			// A new row caches its four text views in a ViewHolder stored as the tag, and a
			// recycled row gets them back from it. The image views are looked up again on every
			// call.
			if(convertView == null)	{	
				holder = new ViewHolder();				
				convertView = layoutInflater.inflate(R.layout.list_item, null);
				
				holder.txtTitle = convertView.findViewById(R.id.txtTitle);				
				holder.txtTime = convertView.findViewById(R.id.txtTime);
				holder.txtNumber = convertView.findViewById(R.id.txtNumber);
				holder.txtDateTime = convertView.findViewById(R.id.txtDateTime);
				
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}			
			
			holder.imgUser = convertView.findViewById(R.id.imgUser);	
			try	{
				// A stored photo URI is shown when present. A null URI or any error while loading
				// falls back to the default user icon.
				if(callRecordingList.get(position).photoURI != null){
					holder.imgUser.setImageURI(Uri.parse(callRecordingList.get(position).photoURI));
				}
				else {
					holder.imgUser.setImageResource(R.drawable.user);
				}				
			}
			catch(Exception e) {
				holder.imgUser.setImageResource(R.drawable.user);
			}
			
			holder.imgIsIncoming = convertView.findViewById(R.id.imgIsIncoming);			
			if(callRecordingList.get(position).isIncoming) {
				holder.imgIsIncoming.setImageResource(R.drawable.in);
			}
			else {
				holder.imgIsIncoming.setImageResource(R.drawable.out);
			}	
			
			holder.imgFav = convertView.findViewById(R.id.imgFavourite);			
			if(callRecordingList.get(position).isFav) {
				holder.imgFav.setVisibility(View.VISIBLE);
			}
			else {
				holder.imgFav.setVisibility(View.GONE);
			}
			
			// A null or empty name shows placeholder text in place of the contact name.
			if (callRecordingList.get(position).name != null && callRecordingList.get(position).name.length() > 0) {
				holder.txtTitle.setText(callRecordingList.get(position).name);
			}
			else {
				 holder.txtTitle.setText("xxx");
			}
			holder.txtTime.setText(callRecordingList.get(position).time);
			holder.txtNumber.setText(callRecordingList.get(position).phoneNumber);
			// Shows dateTime2, while cleanData parses the separate dateTime field.
			holder.txtDateTime.setText(callRecordingList.get(position).dateTime2);
			return convertView;
		}
		
		/**
		 * Holds the looked-up views of one row so that rebinding a recycled row skips the repeated
		 * text view lookups.
		 */
		public class ViewHolder {
			ImageView imgUser;
			ImageView imgIsIncoming;
			ImageView imgFav;			
			TextView txtTitle, txtNumber, txtTime, txtDateTime;						
		}
	}
	
	/**
	 * Keeps the manufacturer from appearing twice: with manufacturer "Acme" and model "Acme X1"
	 * the result is "Acme X1", and with model "X1" it is "Acme X1" as well. The startsWith check
	 * is case-sensitive. Any exception leaves the result empty.
	 */
	public String getDeviceName() {
		String deviceName = "";
		try {
	        String manufacturer = Build.MANUFACTURER;
	        String model = Build.MODEL;
	        if (model.startsWith(manufacturer)) {
	            deviceName = model;
	        } 
	        else {
	        	deviceName = manufacturer + " " + model;
	        }
	    }
		catch(Exception ex){
			ex.printStackTrace();
		}
	    return deviceName;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}


	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}


	@Override
	public void onLeaveApplication(Ad ad) {
	}


	@Override
	public void onPresentScreen(Ad ad) {
	}


	@Override
	public void onReceiveAd(Ad ad) {
		// Every interstitial load, whether started by a row tap or the settings button, ends here,
		// and the ad is shown once the library reports it ready.
		if (interstitialAds.isReady()) {			
	    interstitialAds.show();
	    }
		
	}
}
