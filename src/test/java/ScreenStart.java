import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import com.example.tscdll.TSCActivity;
import com.jepson.platesync.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.Printer;

/**
 * The start of the screen: Robolectric hosts TSCActivity with the printer stand-in on its
 * Bluetooth link, and its three buttons are tapped in turn. Run: mvn -q test -Dtest=ScreenStart
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStart {
	@Test
	public void start() {
		Printer printer = Printer.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// setup() takes the activity through its creation lifecycle, so its views exist before any
		// are looked up.
		TSCActivity activity = Robolectric.buildActivity(TSCActivity.class).setup().get();
		System.out.println("screen: " + screen(activity));
		for (int id : new int[] {R.id.BOTTOM_END, R.id.BOTTOM_START, R.id.CTRL}) {
			Button button = activity.findViewById(id);
			System.out.println("tap \"" + button.getText() + "\"");
			button.performClick();
			// the tap's printer work runs off the UI thread: wait for it
			for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
			System.out.println("  printer received: " + Example.printable(printer.received()));
			// Cleared so each tap's listing shows only its own bytes.
			printer.clear();
			System.out.println("  screen: " + screen(activity));
		}
		printer.stop();
	}

	static String screen(TSCActivity activity) {
		// The ALT text in brackets, then each button's label, marked when the button is disabled.
		String text = "[" + ((TextView) activity.findViewById(R.id.ALT)).getText() + "]";
		for (int id : new int[] {R.id.BOTTOM_END, R.id.BOTTOM_START, R.id.CTRL}) {
			Button button = activity.findViewById(id);
			text += " (" + button.getText() + (button.isEnabled() ? "" : ", disabled") + ")";
		}
		return text;
	}
}
