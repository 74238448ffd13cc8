package standin;

import android.bluetooth.BluetoothSocket;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Part of the printer stand-in: every Bluetooth RFCOMM socket that connects, secure or insecure,
 * is attached to the current {@link Printer}. Its own thread drains the socket's output pipe (the
 * pipes hold 1 KiB) and feeds the printer's answers into the socket's input pipe, which the app
 * reads through the printer's packet size and fails to read once the link has dropped.
 */
@Implements(BluetoothSocket.class)
public class ShadowPrinterSocket extends ShadowBluetoothSocket {
	@Implementation
	@Override
	protected void connect() throws IOException {
		super.connect();
		Printer printer = Printer.current();
		if (printer != null) {
			printer.run(() -> printer.serve(getOutputStreamSink(), getInputStreamFeeder(), true));
		}
	}

	@Implementation
	@Override
	protected InputStream getInputStream() {
		Printer printer = Printer.current();
		if (printer == null) return super.getInputStream();
		// Each call wraps the stream anew, whereas Android's socket returns the same stream object
		// every time.
		return new FilterInputStream(super.getInputStream()) {
			@Override
			public int available() throws IOException {
				printer.readLimit(0);
				return super.available();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, printer.readLimit(len));
			}
		};
	}

	/** Like a real device, the next connection gets a fresh socket. */
	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		ShadowBluetoothDevice.reset();
	}
}
