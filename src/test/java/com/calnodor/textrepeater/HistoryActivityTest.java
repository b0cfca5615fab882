/*
 * Drives HistoryActivity under Robolectric against the same "data" preferences file it reads. Each
 * test seeds entries through store, launches the activity, then works its views: the list adapter
 * for rows and fonts, longPress for the clipboard text and toast a row produces, and the delete
 * icon for the confirm dialog, vibration and wiped preferences. Where a test needs settings read
 * at press time, it writes those keys after launch.
 */
package com.calnodor.textrepeater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * The Robolectric application; the preferences and system services below all come from it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

	/**
	 * Without this reset, the handler from one test's application would stay installed into the
	 * next test.
	 */
	@After
	public void resetCrashHandler() {
		// SketchApplication installs a JVM-wide handler for each test's application.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Stores entries as the app keeps them: text, reps and date per index, then "historyindex". */
	private void store(String... textRepsDate) {
		SharedPreferences.Editor editor = data.edit();
		// Arguments come in triples, and a leftover one or two are ignored; historyindex holds the
		// triple count, e.g. six arguments give "2".
		for (int i = 0; i < textRepsDate.length / 3; i++) {
			editor.putString(i + "text", textRepsDate[3 * i]);
			editor.putString(i + "reps", textRepsDate[3 * i + 1]);
			editor.putString(i + "date", textRepsDate[3 * i + 2]);
		}
		// commit writes synchronously, so the entries exist before the activity launches and reads
		// them.
		editor.putString("historyindex", String.valueOf(textRepsDate.length / 3)).commit();
	}

	private HistoryActivity launch() {
		return Robolectric.setupActivity(HistoryActivity.class);
	}

	private String longPress(HistoryActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listview1);
		// Calls the listener directly with a null row view, so only the position reaches it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Null means nothing was copied yet in this test, which is how a refused press shows.
		return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
	}

	private static String font(TextView view) {
		// Reads the family name Robolectric records for the typeface, which here is the asset
		// path.
		return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
	}

	@Test
	public void historyListsEntriesNewestFirstWithDatesFontAndTintedIcons() {
		// Stored oldest first; the list puts the last index at the top, so row 0 is "two".
		store("one", "2", "Mon", "two", "3", "Tue");
		HistoryActivity activity = launch();
		ListView list = activity.findViewById(R.id.listview1);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		TextView text = first.findViewById(R.id.textview1);
		TextView date = first.findViewById(R.id.textview2);
		assertEquals("two repeated 3 times.", text.getText().toString());
		assertEquals("Tue", date.getText().toString());
		View last = list.getAdapter().getView(1, null, list);
		assertEquals("one repeated 2 times.", ((TextView) last.findViewById(R.id.textview1)).getText().toString());
		assertEquals("Mon", ((TextView) last.findViewById(R.id.textview2)).getText().toString());
		// Shown because the history is not empty; emptyHistoryHidesDescription covers the other
		// case.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.desc_text).getVisibility());

		String path = "fonts/opensansregular.ttf";
		assertEquals(path, font(text));
		assertEquals(path, font(date));
		assertEquals(Typeface.ITALIC, date.getTypeface().getStyle());
		assertEquals(path, font(activity.findViewById(R.id.history_text)));
		assertEquals(path, font(activity.findViewById(R.id.desc_text)));
		PorterDuffColorFilter tint = new PorterDuffColorFilter(0xFFB0BEC5, PorterDuff.Mode.MULTIPLY);
		assertEquals(tint, ((ImageView) activity.findViewById(R.id.back_image)).getColorFilter());
		assertEquals(tint, ((ImageView) activity.findViewById(R.id.delete_image)).getColorFilter());
	}

	@Test
	public void emptyHistoryHidesDescription() {
		HistoryActivity activity = launch();
		assertEquals(0, ((ListView) activity.findViewById(R.id.listview1)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.desc_text).getVisibility());
	}

	@Test
	public void longPressCopiesTheRowsEntryRepeated() {
		store("old", "2", "Mon", "new", "3", "Tue");
		HistoryActivity activity = launch();
		// Row 0 is the newer entry, "new" with reps "3", copied as three joined copies.
		assertEquals("newnewnew", longPress(activity, 0));
		assertEquals("Copied to clipboard!", ShadowToast.getTextOfLatestToast());
		assertEquals("oldold", longPress(activity, 1));
	}

	@Test
	public void longPressJoinsBySettings() {
		store("hi", "3", "Mon");
		HistoryActivity activity = launch();
		// Settings are written after launch, so each press must read them afresh; with all three
		// on, space wins, giving no numbers and no newlines.
		data.edit().putString("space", "on").putString("newline", "on").putString("numbers", "on").commit();
		assertEquals("hi hi hi", longPress(activity, 0));
		data.edit().putString("space", "off").commit();
		// With space off, newline and numbers give numbered lines counting from 1.
		assertEquals("1. hi\n2. hi\n3. hi", longPress(activity, 0));
		data.edit().putString("numbers", "off").commit();
		assertEquals("hi\nhi\nhi", longPress(activity, 0));
		data.edit().putString("newline", "off").commit();
		assertEquals("hihihi", longPress(activity, 0));
	}

	@Test
	public void longPressRefusesPastTheCharacterLimit() {
		// Row 0 holds the newer 20000 reps, 5 × 20000 = 100000 characters, which is allowed; row 1
		// holds 20001 reps, 100005 characters, which is refused.
		store("hello", "20001", "Mon", "hello", "20000", "Tue");
		HistoryActivity activity = launch();
		// The refused press comes first, so the clipboard is still empty and longPress returns
		// null.
		assertNull(longPress(activity, 1));
		assertEquals("Character limit will be exceeded, try fewer repetitions", ShadowToast.getTextOfLatestToast());
		assertEquals(100000, longPress(activity, 0).length());
	}

	@Test
	public void deleteConfirmedRemovesEveryKeyAndEmptiesTheList() {
		store("one", "2", "Mon", "two", "3", "Tue");
		HistoryActivity activity = launch();
		activity.findViewById(R.id.delete_image).performClick();
		// The delete tap must vibrate for 30 ms.
		assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete History", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the button posted to the main looper before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Every key goes, historyindex included, not just the entry keys.
		assertTrue(data.getAll().isEmpty());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listview1)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.desc_text).getVisibility());
	}

	@Test
	public void deleteCancelledKeepsHistory() {
		store("one", "2", "Mon");
		HistoryActivity activity = launch();
		activity.findViewById(R.id.delete_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One entry leaves three keys plus historyindex, all still present.
		assertEquals(4, data.getAll().size());
		assertEquals(1, ((ListView) activity.findViewById(R.id.listview1)).getAdapter().getCount());
	}

	@Test
	public void deleteWithoutHistoryOpensNoDialog() {
		HistoryActivity activity = launch();
		activity.findViewById(R.id.delete_image).performClick();
		// Robolectric starts each test with no latest dialog, so null proves the tap opened none.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backIconClosesTheScreen() {
		HistoryActivity activity = launch();
		activity.findViewById(R.id.back_image).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helperCalls() {
		store("one", "2", "Mon", "two", "3", "Tue");
		HistoryActivity activity = launch();
		activity.showMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		View back = activity.findViewById(R.id.back_image);
		View desc = activity.findViewById(R.id.desc_text);
		// On screen, delete sits to the right of back, and the description below it.
		assertTrue(activity.getLocationX(activity.findViewById(R.id.delete_image)) > activity.getLocationX(back));
		assertTrue(activity.getLocationY(desc) > activity.getLocationY(back));

		boolean[] seen = new boolean[8];
		// 500 draws from 1 to 6 must hit every value in 1..6 and never 0 or 7; a value above 7
		// would throw on the array.
		for (int i = 0; i < 500; i++) {
			seen[activity.getRandom(1, 6)] = true;
		}
		assertTrue(Arrays.equals(new boolean[] {false, true, true, true, true, true, true, false}, seen));

		ListView list = activity.findViewById(R.id.listview1);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		list.setItemChecked(1, false);
		// Positions come back as Doubles; unchecking row 1 removes it, leaving only 0.0.
		assertEquals(Arrays.asList(0.0), activity.getCheckedItemPositionsToArray(list));

		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(10 * density, activity.getDip(10), 0.001f);
		// Robolectric's default screen is 320 × 470 dp, so pixels scale by density, with a
		// one-pixel tolerance.
		assertEquals(320 * density, activity.getDisplayWidthPixels(), 1);
		assertEquals(470 * density, activity.getDisplayHeightPixels(), 1);
	}
}
