/*
 * Records each phone call to a 3GP file and appends a description of it to a JSON list in the
 * app's shared preferences. onCreate registers a receiver that catches outgoing numbers and a
 * phone-state listener. In that listener, RINGING marks the call as incoming and keeps its number,
 * OFFHOOK starts a recorder if none is running, and IDLE stops it and clears the call fields.
 * stopRecording builds the CallRecordingDetail, fills in any matching contact, and hands it to
 * save, which merges it into the stored list. onDestroy unhooks both listeners and stops a
 * recording that is still running.
 */
package com.valmeno.call.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.valmeno.call.recorder.data.CallRecordingDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records every call while it runs, and appends each finished recording to the saved list that
 * the main screen shows.
 */
public class MyCallRecordingService extends Service {
	/**
	 * The format of CallRecordingDetail.dateTime, written here and parsed back by the main screen.
	 */
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Produces dateTime2, the text shown on a row: day, short month name, year, hour and minute in
	 * the device locale; this code never parses it back.
	 */
	private static final SimpleDateFormat rowDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

	private TelephonyManager telephonyManager;
	private MediaRecorder recorder;
	/**
	 * Together with isIncoming, this describes the current call. RINGING or the outgoing-call
	 * broadcast sets them, stopRecording reads them, and IDLE clears them.
	 */
	private String phoneNumber;
	private boolean isIncoming;
	/**
	 * path and startDate are set when recording starts and read when it stops to build the saved
	 * entry.
	 */
	private String path;
	private Date startDate;

	private final PhoneStateListener callListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String number) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				isIncoming = true;
				phoneNumber = number;
			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK && recorder == null) {
				startRecording();
			}
			else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// An IDLE with no recorder, such as a call that rang but was never answered, saves
				// nothing but still resets the call fields.
				if (recorder != null) {
					stopRecording();
				}
				isIncoming = false;
				phoneNumber = null;
			}
		}
	};

	private final BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast arrives before OFFHOOK, so the number is already known when recording
			// starts.
			isIncoming = false;
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		// Listening stops before any running recording is stopped, so no later state change can
		// open a new recorder during teardown.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(outgoingCallReceiver);
		if (recorder != null) {
			stopRecording();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startRecording() {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecording");
		folder.mkdirs();
		startDate = new Date();
		// The file is named from the start time in milliseconds, as in call_<millis>.3gp, so two
		// recordings clash only if they start in the same millisecond.
		path = new File(folder, "call_" + startDate.getTime() + ".3gp").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		}
		catch (Exception ex) {
			Log.e("Error starting recorder:- ", "" + ex.toString());
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording() {
		try {
			// A throw from stop is only logged, so release and saving still happen.
			recorder.stop();
		}
		catch (Exception ex) {
			Log.e("Error stopping recorder:- ", "" + ex.toString());
		}
		recorder.release();
		recorder = null;

		CallRecordingDetail detail = new CallRecordingDetail();
		detail.phoneNumber = phoneNumber;
		detail.isIncoming = isIncoming;
		detail.path = path;
		// The length is in whole seconds; for example, 125 s is formatted by
		// DateUtils.formatElapsedTime as "02:05".
		detail.time = DateUtils.formatElapsedTime((System.currentTimeMillis() - startDate.getTime()) / 1000);
		detail.dateTime = simpleDateFormat.format(startDate);
		detail.dateTime2 = rowDateFormat.format(startDate);
		findContact(detail);
		save(detail);
	}

	/**
	 * Fills name and photoURI from the contacts when the number belongs to one.
	 */
	private void findContact(CallRecordingDetail detail) {
		// With no number there is nothing to look up, so name and photoURI stay null.
		if (phoneNumber == null || phoneNumber.length() == 0) {
			return;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
		// Try-with-resources closes the cursor, and only the first matching contact is used.
		try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				detail.name = cursor.getString(0);
				detail.photoURI = cursor.getString(1);
			}
		}
		catch (Exception ex) {
			Log.e("Error reading contact:- ", "" + ex.toString());
		}
	}

	/**
	 * Appends the recording to the list saved under CallDetails, with an index that no saved
	 * entry has.
	 */
	private void save(CallRecordingDetail detail) {
		SharedPreferences preferences = getSharedPreferences(CallRecordingAppActivity.SharedPrefName, MODE_PRIVATE);
		Gson gson = new Gson();
		ArrayList<CallRecordingDetail> details = null;
		String out = preferences.getString(CallRecordingAppActivity.CallDetails, null);
		// A missing or empty stored string starts a new list instead of parsing.
		if (out != null && out.length() > 0) {
			details = gson.fromJson(out, new TypeToken<ArrayList<CallRecordingDetail>>(){}.getType());
		}
		if (details == null) {
			details = new ArrayList<CallRecordingDetail>();
		}
		// Raises the static counter above every stored index, so new indexes stay unique even
		// after a restart resets it. For example, stored indexes 0 and 3 with a counter of 0 give
		// the new entry 4 and leave the counter at 5.
		for (CallRecordingDetail saved : details) {
			if (saved.index >= CallRecordingDetail.increment) {
				CallRecordingDetail.increment = saved.index + 1;
			}
		}
		detail.index = CallRecordingDetail.increment++;
		details.add(detail);
		// commit writes synchronously, so the main screen reads the new entry on its next load.
		preferences.edit().putString(CallRecordingAppActivity.CallDetails, gson.toJson(details)).commit();
	}
}
