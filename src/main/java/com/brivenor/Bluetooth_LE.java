/*
 * Gives blocking calls on top of Android's asynchronous GATT callbacks. The callback runs on
 * another thread: it sets the connected, discovered and written flags and appends notification
 * bytes to received, always while holding lock, and then wakes every waiter. ConnectBLE and
 * BLESend block in waitFor until the flag they need turns true or the time runs out, and BLERead
 * drains received. ConnectBLE must succeed before BLESend sends anything, and DisconnectBLE
 * releases the connection.
 */
package com.brivenor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * BLE link behind Brivenor.openport(address, 4). Commands go to the first writable
 * characteristic of the printer's services, in pieces of the default 20-byte link size, and
 * replies come back as notifications of the first characteristic that can notify.
 */
public class Bluetooth_LE {
	private static final String TAG = "Brivenor BLE";
	/**
	 * Standard client characteristic configuration descriptor; writing to it is what turns
	 * notifications on at the device side.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int PIECE_SIZE = 20;
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int WRITE_TIMEOUT = 2000;

	private final Context context;
	/**
	 * Guards the three flags and received between the callback thread and the caller, and is also
	 * the monitor that waitFor waits on.
	 */
	private final Object lock = new Object();
	private BluetoothGatt gatt = null;
	private BluetoothGattCharacteristic writeCharacteristic = null;
	private boolean connected = false;
	private boolean discovered = false;
	private boolean written = false;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			synchronized (lock) {
				// A failure status or any other new state, a disconnect included, leaves connected
				// false, so a waiting ConnectBLE keeps waiting until its timeout.
				connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
				lock.notifyAll();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			synchronized (lock) {
				discovered = true;
				lock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (lock) {
				written = true;
				lock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// Each notification is appended whole; BLERead hands out everything gathered since its
			// last drain.
			byte[] value = characteristic.getValue();
			if (value != null) {
				synchronized (lock) {
					received.write(value, 0, value.length);
				}
			}
		}
	};

	public Bluetooth_LE(Context context) {
		this.context = context;
	}

	/**
	 * Connects to the device, discovers its services and picks the characteristics.
	 *
	 * @return true when connected with a writable characteristic
	 */
	public boolean ConnectBLE(String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		gatt = device.connectGatt(context, false, callback);

		// connectGatt only starts the connection and the result arrives in
		// onConnectionStateChange, so the caller waits up to five seconds for it.
		if (!waitFor(() -> connected, CONNECT_TIMEOUT)) {
			Log.e(TAG, "No connection to " + address);
			gatt.close();
			gatt = null;
			return false;
		}

		BluetoothGattCharacteristic notifyCharacteristic = null;
		if (gatt.discoverServices()) {
			// Whether discovery finished in time is not tested; with no services listed, the
			// search below finds no writable characteristic and the connect fails.
			waitFor(() -> discovered, CONNECT_TIMEOUT);
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					int properties = characteristic.getProperties();
					// Only the first match in service and characteristic order is kept, for
					// writing and for notifying alike, and one characteristic can fill both roles.
					if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
						writeCharacteristic = characteristic;
					if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
						notifyCharacteristic = characteristic;
				}
			}
		}

		if (writeCharacteristic == null) {
			Log.e(TAG, "No writable characteristic on " + address);
			gatt.disconnect();
			gatt.close();
			gatt = null;
			return false;
		}

		// Notifications need both the local switch and the descriptor write on the device. Without
		// a notifying characteristic the link still opens, but BLERead never gets data.
		if (notifyCharacteristic != null && gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
			BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
		return true;
	}

	public void DisconnectBLE() {
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		connected = false;
	}

	/**
	 * Writes the data in 20-byte pieces, each after the one before is confirmed.
	 *
	 * @return true when every piece went
	 */
	public boolean BLESend(byte[] data) {
		if (gatt == null || writeCharacteristic == null)
			return false;

		// Example: 45 bytes go as pieces of 20, 20 and 5.
		for (int start = 0; start < data.length; start += PIECE_SIZE) {
			byte[] piece = Arrays.copyOfRange(data, start, Math.min(start + PIECE_SIZE, data.length));
			synchronized (lock) {
				// Cleared before the write so that only this piece's confirmation can end the wait
				// below.
				written = false;
				writeCharacteristic.setValue(piece);
				// A refused write ends the send at once, and the earlier pieces have already been
				// delivered.
				if (!gatt.writeCharacteristic(writeCharacteristic))
					return false;
			}
			if (!waitFor(() -> written, WRITE_TIMEOUT)) {
				Log.e(TAG, "Write not confirmed");
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns what notifications brought since the last read, once no more has come for five
	 * 200 ms waits in a row; null when nothing came.
	 */
	public byte[] BLERead() {
		// size starts at -1 so the first pass always records the current size; any growth seen
		// later sets the count of quiet waits back to zero.
		int suspend = 0;
		int size = -1;
		try {
			for (;;) {
				synchronized (lock) {
					if (received.size() != size) {
						size = received.size();
						suspend = 0;
					}
				}
				Thread.sleep(200);
				// The shortest read therefore takes five sleeps, about one second, and a steady
				// stream of notifications keeps it waiting.
				if (++suspend >= 5)
					break;
			}
		} catch (InterruptedException e) {
			// On interrupt the gathered bytes stay in received for the next read.
			return null;
		}

		synchronized (lock) {
			if (received.size() == 0)
				return null;
			byte[] data = received.toByteArray();
			received.reset();
			return data;
		}
	}

	/**
	 * Waits until done holds, or the timeout passes.
	 */
	private boolean waitFor(BooleanSupplier done, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		synchronized (lock) {
			while (!done.getAsBoolean()) {
				// The deadline is fixed before the loop, so wakeups for other flags don't stretch
				// the total wait. Testing left first matters, because wait(0) would wait without
				// end.
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}
}
