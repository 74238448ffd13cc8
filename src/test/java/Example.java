import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import com.brivenor.Brivenor;
import com.example.tscdll.TSCActivity;
import java.net.ServerSocket;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Printer;

/**
 * What an app does with the two drivers, against the printer stand-in: Brivenor over WiFi, then
 * a TSCActivity over Bluetooth. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void printLabels() throws Exception {
		Printer printer = Printer.start();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		printer.listenWiFi(port);
		printer.listenDiscovery(port, 1);
		System.setProperty("brivenor.scan.address", "127.0.0.1");
		System.setProperty("brivenor.scan.port", Integer.toString(port));

		ArrayList<String> found = Brivenor.WiFiPrinterSearch();
		System.out.println("Brivenor.WiFiPrinterSearch: " + found);
		// The search lists bare IP addresses, so the test port is appended as address:port; get(0)
		// throws if nothing answered.
		System.out.println("Brivenor.openport: " + Brivenor.openport(found.get(0) + ":" + port, 1));
		System.out.println("Brivenor.setup: " + Brivenor.setup("50", "3", "4", "1", "3", "0"));
		Brivenor.InternalFont_TextOut(Brivenor.InternalFontID.C, 20, 20, 1, 1, 0, "HELLO", "N");
		Brivenor.Bar_1D(Brivenor.BarCodeType.Code128_Auto, 20, 80, 2, 4, 60, 0, Brivenor.Readable.Bottom_Centered, "12345");
		System.out.println("Brivenor.CheckStatus: " + printable(Brivenor.CheckStatus().getBytes()));
		System.out.println("Brivenor.close: " + Brivenor.close());
		System.out.println("  printer received: " + printable(printer.received()));
		// Cleared so the second listing shows only the Bluetooth session's bytes.
		printer.clear();

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TSCActivity tsc = new TSCActivity();
		System.out.println("openport: " + tsc.openport("00:19:0E:A0:04:E1"));
		System.out.println("setup: " + tsc.setup(70, 110, 4, 4, 0, 0, 0));
		System.out.println("clearbuffer: " + tsc.clearbuffer());
		System.out.println("printerfont: " + tsc.printerfont(100, 100, "3", 0, 1, 1, "HELLO"));
		System.out.println("barcode: " + tsc.barcode(100, 200, "128", 100, 1, 0, 3, 3, "123456789"));
		System.out.println("printlabel: " + tsc.printlabel(1, 1));
		System.out.println("status: " + tsc.status());
		System.out.println("closeport: " + tsc.closeport());
		System.out.println("  printer received: " + printable(printer.received()));
		printer.stop();
	}

	/** The bytes as text, with line ends and other control bytes written out. */
	static String printable(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			// Masking makes bytes 0x80 to 0xFF count as 128 to 255, so for example byte -1 is
			// written as \xFF.
			int c = b & 0xFF;
			if (c == '\r') text.append("\\r");
			else if (c == '\n') text.append("\\n");
			else if (c < 0x20 || c >= 0x7F) text.append(String.format("\\x%02X", c));
			else text.append((char) c);
		}
		return text.toString();
	}
}
