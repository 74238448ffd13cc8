package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the label printer, a device these machines lack. It records every byte it
 * receives, in order, and answers the queries the code waits on: ESC ! ? with one status byte,
 * ESC ! S with a 6-byte status frame, ~S,Check with "00" CRLF, and the line OUT "ENDLINE" with
 * ENDLINE CRLF. A run can set the status and queue the reply to the next query (a ~! query, a
 * ~~ internal command, ~S,Check, OUT, NFC READ or DIAGNOSTIC REPORT line), cut what the app reads
 * over Bluetooth into packets, or drop that link.
 *
 * <p>Links: WiFi (a TCP server on 127.0.0.1, and a UDP responder for the network search),
 * Bluetooth RFCOMM (every socket that connects, through {@link ShadowPrinterSocket}), USB
 * (a device in ShadowUsbManager, through {@link ShadowPrinterUsbConnection}) and BLE (a GATT
 * service on the device's ShadowBluetoothGatt).
 */
public class Printer {
	public static final UUID BLE_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
	public static final UUID BLE_WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
	public static final UUID BLE_NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static Printer current;

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final ArrayDeque<byte[]> replies = new ArrayDeque<>();
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	private final List<Closeable> closeables = new CopyOnWriteArrayList<>();
	private final StringBuilder line = new StringBuilder();
	private int status = 0x00;
	private byte[] frame = {0x02, 0x40, 0x40, 0x40, 0x40, 0x03};
	private int last1 = -1;
	private int last2 = -1;
	private int packet = Integer.MAX_VALUE;
	private boolean dropped;

	/** A new printer; every Bluetooth socket and USB connection made from now on reaches it. */
	public static Printer start() {
		if (current != null) current.stop();
		ShadowBluetoothDevice.reset();
		current = new Printer();
		return current;
	}

	static Printer current() {
		return current;
	}

	/** The status byte that ESC ! ? reports. */
	public synchronized void setStatus(int status) {
		this.status = status;
	}

	/** The 6-byte frame that ESC ! S reports. */
	public synchronized void setFrame(byte... frame) {
		this.frame = frame;
	}

	/** From now on the app's reads return at most size bytes each, as a radio link's packets do. */
	public synchronized void packets(int size) {
		packet = size;
	}

	/** The Bluetooth link drops: from now on every read of the app's fails. */
	public synchronized void drop() {
		dropped = true;
	}

	/** How much one read of the app's may take; fails once the link has dropped. */
	synchronized int readLimit(int len) throws IOException {
		if (dropped) throw new IOException("link dropped");
		return Math.min(len, packet);
	}

	/** Queues the reply to the next query. */
	public synchronized void reply(String text) {
		replies.add(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Everything received, once the links have been quiet for 100 ms. */
	public byte[] received() {
		int size = -1;
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
			synchronized (this) {
				if (received.size() == size) break;
				size = received.size();
			}
		}
		synchronized (this) {
			return received.toByteArray();
		}
	}

	/** What was received, one char a byte. */
	public String text() {
		return new String(received(), StandardCharsets.ISO_8859_1);
	}

	public synchronized void clear() {
		received.reset();
	}

	/** Records data and returns what the printer answers to it (possibly nothing). */
	public synchronized byte[] receive(byte[] data, int off, int len) {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		received.write(data, off, len);
		for (int i = off; i < off + len; i++) {
			int b = data[i] & 0xFF;
			if (last2 == 0x1B && last1 == '!') {
				if (b == '?') answer.writeBytes(pending(new byte[] {(byte) status}));
				if (b == 'S') answer.writeBytes(pending(frame));
			} else if (last2 == '~' && last1 == '!') {
				answer.writeBytes(pending(new byte[0]));
			}
			if (b == '\n') {
				answer.writeBytes(answerLine(line.toString()));
				line.setLength(0);
			} else if (line.length() < 256) {
				line.append((char) b);
			}
			last2 = last1;
			last1 = b;
		}
		return answer.toByteArray();
	}

	private byte[] answerLine(String text) {
		if (text.contains("OUT \"ENDLINE\"")) return "ENDLINE\r\n".getBytes(StandardCharsets.ISO_8859_1);
		if (text.contains("~S,Check")) return pending("00\r\n".getBytes(StandardCharsets.ISO_8859_1));
		if (text.contains("~~") || text.contains("OUT ") || text.contains("NFC READ") || text.contains("DIAGNOSTIC REPORT")) return pending(new byte[0]);
		return new byte[0];
	}

	private byte[] pending(byte[] otherwise) {
		byte[] reply = replies.poll();
		return reply != null ? reply : otherwise;
	}

	/** A TCP server on 127.0.0.1:port for the WiFi link. */
	public void listenWiFi(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		closeables.add(server);
		run(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					closeables.add(client);
					InputStream in = client.getInputStream();
					OutputStream out = client.getOutputStream();
					run(() -> serve(in, out, false));
				}
			} catch (IOException e) {
				// server closed
			}
		});
	}

	/** Answers UDP_ScanPrinter's search datagram on 127.0.0.1:port, `answers` times a search. */
	public void listenDiscovery(int port, int answers) throws IOException {
		DatagramSocket udp = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		closeables.add(udp);
		run(() -> {
			try {
				byte[] buf = new byte[512];
				while (true) {
					DatagramPacket search = new DatagramPacket(buf, buf.length);
					udp.receive(search);
					if (!new String(buf, 0, search.getLength(), StandardCharsets.ISO_8859_1).startsWith("SEARCH PRINTER")) continue;
					byte[] me = "PRINTER".getBytes(StandardCharsets.ISO_8859_1);
					for (int i = 0; i < answers; i++) {
						udp.send(new DatagramPacket(me, me.length, search.getSocketAddress()));
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	/**
	 * Reads a link on its own thread, recording and answering, until it ends. A pipe is polled:
	 * its reader and a writer waiting for room wake only once a second unless notified.
	 */
	void serve(InputStream in, OutputStream out, boolean pipe) {
		byte[] buf = new byte[4096];
		try {
			int n;
			while (true) {
				if (pipe && in.available() == 0) {
					synchronized (in) {
						in.notifyAll();
					}
					Thread.sleep(2);
					continue;
				}
				if ((n = in.read(buf)) <= 0) break;
				byte[] answer = receive(buf, 0, n);
				if (answer.length > 0) {
					out.write(answer);
					out.flush();
				}
			}
		} catch (IOException | InterruptedException e) {
			// link closed, or the printer stopped
		}
	}

	void run(Runnable r) {
		Thread t = new Thread(r, "printer stand-in");
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	/** A USB printer (vendor 0x195F, product 0x0001) with bulk IN and OUT, permission granted. */
	public UsbDevice attachUsb(Context context) {
		UsbEndpoint in = new UsbEndpoint(0x81, 2, 512, 0);
		UsbEndpoint out = new UsbEndpoint(0x01, 2, 512, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
		usbInterface.setEndpoints(new Parcelable[] {in, out});
		UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
		configuration.setInterfaces(new Parcelable[] {usbInterface});
		UsbDevice device =
				new UsbDevice.Builder("/dev/bus/usb/001/002", 0x195F, 0x0001, 0, 0, 0, "maker", "printer", "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
						.build(new IUsbSerialReader.Stub() {
							@Override
							public String getSerial(String packageName) {
								return "1";
							}
						});
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/**
	 * A BLE printer at address: a GATT service with a writable and a notifying characteristic.
	 * connectGatt connects, what is written reaches this printer, and its answers come back as
	 * notifications.
	 */
	public BluetoothDevice attachBle(String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device)
				.setGattConnectionInterceptor(
						gatt -> {
							BluetoothGattService service = new BluetoothGattService(BLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
							BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BLE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
							BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BLE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
							notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
							service.addCharacteristic(write);
							service.addCharacteristic(notify);
							ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
							shadowGatt.addDiscoverableService(service);
							shadowGatt.allowCharacteristicNotification(notify);
							BluetoothGattCallback app = shadowGatt.getGattCallback();
							shadowGatt.setGattCallback(
									new BluetoothGattCallback() {
										@Override
										public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
											app.onConnectionStateChange(g, status, newState);
										}

										@Override
										public void onServicesDiscovered(BluetoothGatt g, int status) {
											app.onServicesDiscovered(g, status);
										}

										@Override
										public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
											app.onDescriptorWrite(g, d, status);
										}

										@Override
										public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
											byte[] value = c.getValue();
											byte[] answer = receive(value, 0, value.length);
											app.onCharacteristicWrite(g, c, status);
											if (answer.length > 0) {
												notify.setValue(answer);
												app.onCharacteristicChanged(g, notify);
											}
										}
									});
							shadowGatt.notifyConnection(address);
						});
		return device;
	}

	/** Ends the printer's links and threads. */
	public void stop() {
		for (Closeable c : closeables) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
		for (Thread t : threads) t.interrupt();
		if (current == this) current = null;
	}
}
