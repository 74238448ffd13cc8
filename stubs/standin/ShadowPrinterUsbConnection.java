package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Part of the printer stand-in: a USB connection to the current {@link Printer}. OUT transfers
 * go to the printer; an IN transfer gets the printer's pending answer, then a negative count, as
 * a timed-out transfer does.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowPrinterUsbConnection {
	/** The size of every OUT transfer, in order. */
	public static final List<Integer> outTransfers = new ArrayList<>();

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	@Resetter
	public static void reset() {
		outTransfers.clear();
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		// Always succeeds; Android's claim can fail and return false.
		return true;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		Printer printer = Printer.current();
		if (printer == null) return -1;
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			outTransfers.add(length);
			pending.writeBytes(printer.receive(buffer, offset, length));
			return length;
		}
		// Answers -1 at once when nothing is pending, where Android would wait out the timeout.
		if (pending.size() == 0) return -1;
		byte[] answer = pending.toByteArray();
		int n = Math.min(length, answer.length);
		System.arraycopy(answer, 0, buffer, offset, n);
		pending.reset();
		pending.write(answer, n, answer.length - n);
		return n;
	}
}
