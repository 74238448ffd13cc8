package com.brivenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import standin.Printer;
import standin.ShadowPrinterUsbConnection;

/**
 * The WiFi, Bluetooth, USB and BLE links and the network search: each link carries a command and
 * the status reply.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	static final String MAC = "00:11:22:33:44:55";
	Printer printer;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		printer = Printer.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Brivenor.getMainContext(context);
	}

	@After
	public void tearDown() {
		printer.stop();
		Brivenor.Insb = false;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	void sendAndCheck() throws Exception {
		assertTrue(Brivenor.sendCommand("CLS"));
		assertEquals("00\r\n", Brivenor.CheckStatus());
		assertTrue(printer.text().startsWith("CLS\r\n~S,Check\r\n"));
		assertTrue(Brivenor.close());
	}

	@Test
	public void wifi() throws Exception {
		int port = freePort();
		printer.listenWiFi(port);
		assertTrue(Brivenor.openport("127.0.0.1:" + port, 1));
		assertTrue(Brivenor.sendCommand("TEXT é", "UTF-8"));
		assertTrue(Brivenor.writeByte(new byte[] {1, 2}));
		printer.reply("AB");
		assertTrue(Brivenor.sendCommand("~!T"));
		byte[] reply = new byte[4];
		// Two reply bytes arrive in a four-byte buffer; the next read then finds nothing left.
		assertEquals(2, Brivenor.readByte(reply));
		assertEquals('B', reply[1]);
		String[] text = new String[1];
		assertEquals(0, Brivenor.read(text));
		printer.clear();
		sendAndCheck();
		// An unknown charset makes sendCommand return false instead of throwing.
		assertFalse(Brivenor.sendCommand("X", "NO-SUCH-CHARSET"));
	}

	@Test
	public void bluetoothSecureAndInsecure() throws Exception {
		assertTrue(Brivenor.openport(MAC, 2));
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		sendAndCheck();
		assertFalse(socket.isConnected());

		printer = Printer.start();
		Brivenor.Insb = true;
		assertTrue(Brivenor.openport(MAC, 2));
		sendAndCheck();
	}

	@Test
	public void usbSplitsLongSends() throws Exception {
		printer.attachUsb(context);
		assertTrue(Brivenor.openport("", 3));
		assertTrue(Brivenor.writeByte(new byte[40000]));
		// 40000 bytes go out as 16384 + 16384 + 7232, each transfer at most 16384 bytes.
		assertEquals(Arrays.asList(16384, 16384, 7232), ShadowPrinterUsbConnection.outTransfers);
		printer.clear();
		sendAndCheck();
	}

	@Test
	public void ble() throws Exception {
		BluetoothDevice device = printer.attachBle(MAC);
		assertTrue(Brivenor.openport(MAC, 4));
		ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
		String text = "TEXT 10,10,\"3\",0,1,1,\"HELLO\"";
		assertTrue(Brivenor.sendCommand(text));
		// The 28-char command plus CR LF is 30 bytes, sent as pieces of 20 and 10. The last piece
		// written is its last 8 chars and CR LF.
		assertArrayEquals((text.substring(20) + "\r\n").getBytes(), gatt.getLatestWrittenBytes());
		printer.clear();
		sendAndCheck();
		// close must also close the GATT connection.
		assertTrue(gatt.isClosed());
	}

	@Test
	public void bleFailsWithoutConnectionOrWritableCharacteristic() {
		// An address the test never set up is expected to fail to open.
		assertFalse(Brivenor.openport("00:11:22:33:44:66", 4));
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// This device connects and offers a service whose only characteristic can notify, so no
		// writable one is found.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			BluetoothGattService service = new BluetoothGattService(Printer.BLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(Printer.BLE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).notifyConnection(MAC);
		});
		assertFalse(Brivenor.openport(MAC, 4));
		// The failed open must close its GATT connection.
		assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void wifiSearch() throws Exception {
		int port = freePort();
		System.setProperty("brivenor.scan.address", "127.0.0.1");
		System.setProperty("brivenor.scan.port", Integer.toString(port));
		assertEquals(new ArrayList<String>(), Brivenor.WiFiPrinterSearch());
		printer.listenDiscovery(port, 2);
		assertEquals(Arrays.asList("127.0.0.1"), Brivenor.WiFiPrinterSearch());
	}
}
