/*
 * Shared Robolectric steps for the tally and flow tests. open and next start screens and read the
 * intents they launch; keys, choose and remark drive the keypad, picker dialogs and remark box.
 * edit reaches a voucher's edit screen through the flow list's context menu, and last and entries
 * read back what was stored. png writes a real image file for the picture steps.
 */
package com.cyvimex.activity.tally;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.activity.flow.FlowActivity;

import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Steps on the tally screens shared by the tally and flow tests. */
public class Screens {

	/** The income or expense category of that name. */
	public static Subject category(DataManager data, String name) {
		// Both lists "3" and "4" are searched, so one lookup serves income and expense names; a
		// name found in neither throws an AssertionError carrying that name.
		List subjects = data.findSubjects("3", 0);
		subjects.addAll(data.findSubjects("4", 0));
		for (Object o : subjects) {
			if (name.equals(((Subject) o).getSubjectName())) {
				return (Subject) o;
			}
		}
		throw new AssertionError(name);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs the screen until it is resumed; idling the main looper then runs posted work,
		// so views are filled before the caller reads them.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static Intent next(Activity activity) {
		// Each call takes one started intent off the shadow's queue, so two calls read two
		// different starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Presses the keypad keys of the text, e.g. "12.5". */
	static void keys(Activity activity, String text) {
		for (char c : text.toCharArray()) {
			// Each character is its own key press, and the key is searched for afresh each time.
			key((ViewGroup) activity.findViewById(R.id.keypad_layout), String.valueOf(c)).performClick();
		}
	}

	/**
	 * Depth-first search of the keypad's views for a TextView whose text equals the key; it
	 * returns null when none matches, so keys then throws a NullPointerException at performClick.
	 */
	private static View key(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			View found = v instanceof ViewGroup ? key((ViewGroup) v, text)
					: v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the field, then the item of the picker list shown under that name. */
	static void choose(View field, String item) {
		field.performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The item is found by its label in the shown dialog's item list and clicked by that
		// index.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
	}

	static void remark(Activity activity, String text) {
		// The remark box is expanded first so its edit field can take the text.
		activity.findViewById(R.id.remark_expand_layout).performClick();
		((EditText) activity.findViewById(R.id.remark_remark_edit)).setText(text);
	}

	/** Chooses "编辑" in the flow list's context menu on a row of the voucher; returns the screen it opens. */
	static Activity edit(FlowActivity flow, Voucher voucher) {
		ListAdapter rows = ((ListView) flow.findViewById(R.id.main_listview)).getAdapter();
		int i = 0;
		// Rows are maps whose voucherId is text, so the id is compared in string form, walking
		// from row 0 until it matches.
		while (!String.valueOf(voucher.getVoucherId()).equals(((Map) rows.getItem(i)).get("voucherId"))) {
			i++;
		}
		final int position = i;
		// getMenuInfo supplies the row position the way a long press on the list would; the item
		// id is 0.
		flow.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		Intent intent = next(flow);
		try {
			// The screen class is read from the started intent because the flow list picks it by
			// voucher: TallyEditActivity, S_TallyEditActivity or TallyOpenAccountActivity in these
			// tests.
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The newest voucher the user recorded. */
	static Voucher last(DataManager data) {
		List vouchers = data.findNewVouchers();
		// The last of findNewVouchers is fetched again by id, so its fields are read as stored.
		return (Voucher) data.findById(((Voucher) vouchers.get(vouchers.size() - 1)).getVoucherId(), Voucher.class);
	}

	/** "subject:amount:sign" of each live entry of the voucher, by entry number. */
	static String entries(DataManager data, Voucher voucher) {
		StringBuilder sb = new StringBuilder();
		// Entry numbers 0 to 2 are tried and a missing one is skipped, so a two-entry voucher
		// gives two parts, e.g. 现金:30.0:-1 餐饮:30.0:1.
		for (int no = 0; no < 3; no++) {
			Entry e = data.findEntry(voucher.getVoucherId(), no);
			if (e != null) {
				sb.append(no == 0 ? "" : " ").append(((Subject) data.findById(e.getSubjectId(), Subject.class)).getSubjectName())
						.append(':').append(e.getAmount()).append(':').append(e.getSign());
			}
		}
		return sb.toString();
	}

	static File png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8 by 8 ARGB PNG at quality 100 gives the picture steps a file they can decode.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
