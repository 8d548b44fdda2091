/*
 * Robolectric tests that drive the main screen through its list, filter tabs, row menu, name
 * editing, settings, auto-cleaning and reminder alarm, and also check EditActivity and
 * MyAlarmReceiver directly. Each test seeds the JSON list under CallDetails with save(...), using
 * entries built by recording(...), which also creates an empty file for each entry. The test then
 * starts the activity and checks the views, the stored JSON and the files. Rows are built straight
 * from the list's adapter, so no layout pass is needed.
 */
package com.valmeno.call.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeno.call.recorder.data.CallRecordingDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingAppActivityTest {
	private Context context;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		preferences = context.getSharedPreferences(CallRecordingAppActivity.SharedPrefName, Context.MODE_PRIVATE);
		// recordFlag is static and would otherwise carry the recorder state from one test into the
		// next.
		CallRecordingAppActivity.recordFlag = false;
	}

	/**
	 * Fields follow the index, so index 1 gives number "555-0001" and time "01:01"; only one-digit
	 * indexes keep that "01:0x" form. dateTime is daysAgo whole days before now, in the service's
	 * format, so the main screen can parse it when cleaning; for example, daysAgo 10 is 864000000
	 * ms earlier. A real empty file is created so tests can check its deletion.
	 */
	private CallRecordingDetail recording(int index, String name, boolean incoming, boolean fav, int daysAgo) throws Exception {
		CallRecordingDetail d = new CallRecordingDetail();
		d.index = index;
		d.name = name;
		d.phoneNumber = "555-000" + index;
		d.isIncoming = incoming;
		d.isFav = fav;
		d.time = "01:0" + index;
		d.dateTime = MyCallRecordingService.simpleDateFormat.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		d.dateTime2 = "row date " + index;
		File file = new File(Environment.getExternalStorageDirectory(), "rec" + index + ".3gp");
		file.createNewFile();
		d.path = file.getAbsolutePath();
		return d;
	}

	/**
	 * Replaces the whole stored list and returns it unchanged, so tests can read back the file
	 * paths.
	 */
	private List<CallRecordingDetail> save(CallRecordingDetail... details) {
		List<CallRecordingDetail> list = List.of(details);
		preferences.edit().putString(CallRecordingAppActivity.CallDetails, new Gson().toJson(list)).commit();
		return list;
	}

	/**
	 * Returns null when nothing is stored under CallDetails.
	 */
	private List<CallRecordingDetail> saved() {
		return new Gson().fromJson(preferences.getString(CallRecordingAppActivity.CallDetails, null),
				new TypeToken<ArrayList<CallRecordingDetail>>(){}.getType());
	}

	private CallRecordingAppActivity start() {
		// setup runs the activity through create, start and resume, so the list is loaded and the
		// start-up work has run.
		return Robolectric.buildActivity(CallRecordingAppActivity.class).setup().get();
	}

	private ListView list(CallRecordingAppActivity activity) {
		return activity.findViewById(R.id.lstRecorderList);
	}

	private View row(CallRecordingAppActivity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes the adapter inflate a fresh row for the position.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(CallRecordingAppActivity activity, int position, int id) {
		return ((TextView) row(activity, position).findViewById(id)).getText().toString();
	}

	/** Taps a row and picks an item of its menu: 0 Play, 1 Email, 2 Edit name, 3 Delete, 4 favourite. */
	private void menu(CallRecordingAppActivity activity, int position, int item) {
		// The click goes through the list's item listener with the position in the current,
		// possibly filtered, adapter; the view argument is null.
		list(activity).performItemClick(null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void opensEmptyWithoutRecordings() {
		CallRecordingAppActivity activity = start();
		// Without stored recordings the empty-state frame shows instead of the list, and starting
		// the screen has created the CallRecording folder.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frameMiddleLayout).getVisibility());
		assertEquals(View.GONE, list(activity).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CallRecording").isDirectory());
	}

	@Test
	public void listsSavedRecordingsWithTheirFields() throws Exception {
		// The second recording has no name, which the row shows as "xxx".
		save(recording(1, "Ann", true, true, 0), recording(2, null, false, false, 0));
		CallRecordingAppActivity activity = start();
		assertEquals(View.GONE, activity.findViewById(R.id.frameMiddleLayout).getVisibility());
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("Ann", rowText(activity, 0, R.id.txtTitle));
		assertEquals("555-0001", rowText(activity, 0, R.id.txtNumber));
		assertEquals("01:01", rowText(activity, 0, R.id.txtTime));
		assertEquals("row date 1", rowText(activity, 0, R.id.txtDateTime));
		assertEquals("xxx", rowText(activity, 1, R.id.txtTitle));
		View first = row(activity, 0), second = row(activity, 1);
		// getCreatedFromResId identifies which drawable the row set: "in" for incoming calls,
		// "out" for outgoing ones.
		assertEquals(R.drawable.in, shadowOf(((ImageView) first.findViewById(R.id.imgIsIncoming)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.out, shadowOf(((ImageView) second.findViewById(R.id.imgIsIncoming)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imgFavourite).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.imgFavourite).getVisibility());
	}

	@Test
	public void onOffButtonSwitchesServiceAndSavesSetting() {
		CallRecordingAppActivity activity = start();
		// The first click turns recording on. It starts the service, shows the on message and
		// stores recordingFlag true in the CallSettings JSON.
		activity.findViewById(R.id.btnOnOff).performClick();
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(MyCallRecordingService.class.getName(), started.getComponent().getClassName());
		assertEquals(context.getString(R.string.Recorder_On_Message), ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		assertTrue(preferences.getString(CallRecordingAppActivity.CallSettings, "").contains("\"recordingFlag\":true"));

		// A saved "on" starts the service again at the next start.
		CallRecordingAppActivity next = start();
		assertEquals(MyCallRecordingService.class.getName(), shadowOf(next).getNextStartedService().getComponent().getClassName());

		// A second click turns recording off by stopping the service and storing recordingFlag
		// false.
		next.findViewById(R.id.btnOnOff).performClick();
		assertEquals(MyCallRecordingService.class.getName(), shadowOf(next).getNextStoppedService().getComponent().getClassName());
		assertEquals(context.getString(R.string.Recorder_Off_Message), ((TextView) next.findViewById(R.id.txtTitle)).getText().toString());
		assertTrue(preferences.getString(CallRecordingAppActivity.CallSettings, "").contains("\"recordingFlag\":false"));
	}

	@Test
	public void tabsFilterTheList() throws Exception {
		// The three entries give counts of 1 favourite, 1 outgoing, 2 incoming and 3 in total.
		save(recording(1, "In fav", true, true, 0), recording(2, "Out", false, false, 0), recording(3, "In", true, false, 0));
		CallRecordingAppActivity activity = start();
		activity.findViewById(R.id.txtFavourite).performClick();
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("In fav", rowText(activity, 0, R.id.txtTitle));
		activity.findViewById(R.id.txtOutgoing).performClick();
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("Out", rowText(activity, 0, R.id.txtTitle));
		activity.findViewById(R.id.txtIncoming).performClick();
		assertEquals(2, list(activity).getAdapter().getCount());
		activity.findViewById(R.id.txtAll).performClick();
		assertEquals(3, list(activity).getAdapter().getCount());
	}

	@Test
	public void menuDeletesInTheFilteredListTheMatchingEntryAndItsFile() throws Exception {
		List<CallRecordingDetail> recordings = save(recording(1, "A", true, false, 0), recording(2, "B", false, false, 0));
		CallRecordingAppActivity activity = start();
		// On the outgoing tab, position 0 is B (index 2), while position 0 in the full list is A.
		// The delete must remove B and its file and leave A with index 1.
		activity.findViewById(R.id.txtOutgoing).performClick();
		menu(activity, 0, 3);
		assertEquals(0, list(activity).getAdapter().getCount());
		assertFalse(new File(recordings.get(1).path).exists());
		assertTrue(new File(recordings.get(0).path).exists());
		List<CallRecordingDetail> left = saved();
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).index);
	}

	@Test
	public void menuTogglesFavouriteAndSaves() throws Exception {
		save(recording(1, "A", true, false, 0));
		CallRecordingAppActivity activity = start();
		// Each toggle is saved at once, so two toggles return isFav to false.
		menu(activity, 0, 4);
		assertTrue(saved().get(0).isFav);
		menu(activity, 0, 4);
		assertFalse(saved().get(0).isFav);
	}

	@Test
	public void menuPlaysAndEmailsTheFile() throws Exception {
		CallRecordingDetail recording = recording(1, "A", true, false, 0);
		save(recording);
		CallRecordingAppActivity activity = start();
		menu(activity, 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(recording.path, play.getData().getPath());
		menu(activity, 0, 1);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/3gp", send.getType());
		assertEquals("file://" + recording.path, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void editNameRenamesOnResultAndNotOnCancel() throws Exception {
		save(recording(1, "Old", true, false, 0));
		CallRecordingAppActivity activity = start();
		menu(activity, 0, 2);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Old", edit.getStringExtra("Name"));

		// A cancelled result keeps the old name; only RESULT_OK renames both the row and the
		// stored entry.
		shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_CANCELED, null);
		assertEquals("Old", rowText(activity, 0, R.id.txtTitle));

		shadowOf(activity).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().putExtra("Name", "New"));
		assertEquals("New", rowText(activity, 0, R.id.txtTitle));
		assertEquals("New", saved().get(0).name);
	}

	@Test
	public void editNameRenamesTheChosenRecordingAfterTheScreenIsRecreated() throws Exception {
		save(recording(1, "First", true, false, 0), recording(2, "Fav", true, true, 0));
		ActivityController<CallRecordingAppActivity> controller = Robolectric.buildActivity(CallRecordingAppActivity.class).setup();
		// On the favourite tab, position 0 is "Fav", the second stored entry. After the screen is
		// recreated, the result must still rename that entry and not the first one.
		controller.get().findViewById(R.id.txtFavourite).performClick();
		menu(controller.get(), 0, 2);
		Intent edit = shadowOf(controller.get()).getNextStartedActivity();

		controller.recreate();
		shadowOf(controller.get()).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().putExtra("Name", "New"));
		assertEquals("First", saved().get(0).name);
		assertEquals("New", saved().get(1).name);
	}

	@Test
	public void editActivityHandsBackTheNewName() {
		Intent intent = new Intent(context, EditActivity.class).putExtra("Name", "Old");
		// The current name comes in as the "Name" extra and the edited one goes back under the
		// same extra.
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		TextView name = edit.findViewById(R.id.edtName);
		assertEquals("Old", name.getText().toString());
		name.setText("New");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("New", shadowOf(edit).getResultIntent().getStringExtra("Name"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void settingsOffersTheSixCleaningChoices() {
		CallRecordingAppActivity activity = start();
		activity.findViewById(R.id.btnSettings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListPreference choice = (ListPreference) settings.findPreference("autocleaning");
		// The stored values come in this order, one for each of the six entries shown.
		assertArrayEquals(new String[] {"1", "6", "2", "3", "4", "5"}, choice.getEntryValues());
		assertEquals(6, choice.getEntries().length);
	}

	@Test
	public void startCleansRecordingsOlderThanTheChosenAge() throws Exception {
		List<CallRecordingDetail> recordings = save(recording(1, "Old", true, false, 10), recording(2, "New", true, false, 1));
		// With "1" both recordings survive, while with "3" the 10-day-old one is removed together
		// with its file and stored entry, and the 1-day-old one stays.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("autocleaning", "1").commit();
		assertEquals(2, list(start()).getAdapter().getCount());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("autocleaning", "3").commit();
		CallRecordingAppActivity activity = start();
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("New", rowText(activity, 0, R.id.txtTitle));
		assertFalse(new File(recordings.get(0).path).exists());
		assertTrue(new File(recordings.get(1).path).exists());
		assertEquals(1, saved().size());
	}

	@Test
	public void startSetsTheReminderThatOpensTheApp() {
		long now = System.currentTimeMillis();
		start();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm must fire five days after start, with a 60000 ms margin for the time the start
		// took.
		assertEquals(5 * 86400000L, alarm.getTriggerAtMs() - now, 60000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyAlarmReceiver.class.getName(), fired.getComponent().getClassName());

		// Running the receiver on the alarm's intent must post a notification whose tap opens the
		// main screen.
		new MyAlarmReceiver().onReceive(context, fired);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.notify, notification.getSmallIcon().getResId());
		PendingIntent open = notification.contentIntent;
		assertEquals(CallRecordingAppActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
	}
}
