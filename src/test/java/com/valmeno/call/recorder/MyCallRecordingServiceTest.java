/*
 * One Robolectric test that creates the service, drives the telephony shadow through an incoming
 * call and then an outgoing call, and checks the two entries saved in shared preferences. It ends
 * by checking that the main screen lists both.
 */
package com.valmeno.call.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeno.call.recorder.data.CallRecordingDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCallRecordingServiceTest {
	@Test
	public void recordsIncomingAndOutgoingCallsForTheMainScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildService(MyCallRecordingService.class).create().get();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

		// RINGING records the incoming number, OFFHOOK starts recording and IDLE stops it and
		// saves the first entry.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		CallRecordingDetail.increment = 0; // as after a restart: the saved entries still keep the index unique
		context.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		// Idling the main looper delivers the outgoing-call broadcast before OFFHOOK, so the
		// number and the outgoing flag are set when recording starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		String json = context.getSharedPreferences(CallRecordingAppActivity.SharedPrefName, Context.MODE_PRIVATE).getString(CallRecordingAppActivity.CallDetails, null);
		List<CallRecordingDetail> saved = new Gson().fromJson(json, new TypeToken<ArrayList<CallRecordingDetail>>(){}.getType());
		assertEquals(2, saved.size());
		CallRecordingDetail in = saved.get(0), out = saved.get(1);
		assertEquals("5551234", in.phoneNumber);
		assertTrue(in.isIncoming);
		// The file lies in the CallRecording folder under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "CallRecording"), new File(in.path).getParentFile());
		assertTrue(in.path.endsWith(".3gp"));
		assertNotNull(MyCallRecordingService.simpleDateFormat.parse(in.dateTime));
		assertEquals("5559876", out.phoneNumber);
		assertFalse(out.isIncoming);
		// The indexes differ although the counter was reset, because save raises the counter above
		// every stored index.
		assertNotEquals(in.index, out.index);

		// The main screen reads the same stored list and shows both calls.
		CallRecordingAppActivity activity = Robolectric.buildActivity(CallRecordingAppActivity.class).setup().get();
		assertEquals(2, ((ListView) activity.findViewById(R.id.lstRecorderList)).getAdapter().getCount());
	}
}
