/*
 * Starts TSCActivity through Robolectric and checks the texts its views show. It checks that the
 * Close and NFC write taps send nothing while no port is open and Bluetooth is off. It checks that
 * the open tap returns at once, yet sends a single status query once the loopers have run, and
 * that the options menu is accepted.
 */
package com.example.tscdll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.jepson.platesync.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.Printer;

/** The screen, its buttons and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/** Waits until every tap so far has done its work. */
	static void finishTaps() {
		// Idling every looper, not just the main one, runs whatever the taps queued on any of them
		// before the test reads the printer's log.
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	@Test
	public void screenShowsButtonsAndQueriesStatus() {
		Printer printer = Printer.start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// setup() takes the activity through create, start and resume, so the layout and its click
		// handlers exist before the views are looked up.
		TSCActivity activity = Robolectric.buildActivity(TSCActivity.class).setup().get();

		TextView alt = activity.findViewById(R.id.ALT);
		Button open = activity.findViewById(R.id.BOTTOM_END);
		Button nfc = activity.findViewById(R.id.BOTTOM_START);
		Button close = activity.findViewById(R.id.CTRL);
		assertEquals(activity.getString(R.string.app_name), alt.getText().toString());
		assertEquals("Open, read status, close", open.getText().toString());
		assertEquals("NFC write", nfc.getText().toString());
		assertEquals("Close", close.getText().toString());

		// before any port is open, and with Bluetooth off
		shadowOf(adapter).setEnabled(false);
		close.performClick();
		nfc.performClick();
		finishTaps();
		// received() waits until no bytes have arrived for 100 ms, so an empty array here means
		// neither tap sent anything.
		assertEquals(0, printer.received().length);

		shadowOf(adapter).setEnabled(true);
		long start = System.nanoTime();
		open.performClick();
		assertTrue("a tap returns at once", System.nanoTime() - start < 1_000_000_000L);
		finishTaps();
		// ESC ! ? is the one-byte status query; the Printer object answers it with its status
		// byte.
		assertArrayEquals(new byte[] {0x1B, 0x21, 0x3F}, printer.received());

		assertEquals("main", activity.getResources().getResourceEntryName(2131165184));
		assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, open).getMenu()));
	}
}
