/*
 * Finds printers on the network by sending one search datagram and collecting the sender address
 * of every reply that arrives before a two-second deadline. Any failure ends the search early and
 * returns whatever was gathered so far.
 */
package com.brivenor;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Network search for printers. Scan sends one UDP datagram holding the plain text
 * "SEARCH PRINTER\r\n" to the discovery port, and every printer that answers with any datagram
 * within the scan window is listed once by its IP address, the form openport(address, 1) takes.
 *
 * The target comes from the system properties brivenor.scan.address (default the LAN broadcast
 * address 255.255.255.255) and brivenor.scan.port (default 22368), read on each Scan.
 */
public class UDP_ScanPrinter {
	private static final String TAG = "Brivenor UDP";
	private static final String SEARCH = "SEARCH PRINTER\r\n";
	private static final String BROADCAST_ADDRESS = "255.255.255.255";
	private static final int DISCOVERY_PORT = 22368;
	private static final int SCAN_TIME = 2000;

	public ArrayList<String> Scan() {
		ArrayList<String> printers = new ArrayList<String>();
		DatagramSocket udpSocket = null;

		try {
			InetAddress target = InetAddress.getByName(System.getProperty("brivenor.scan.address", BROADCAST_ADDRESS));
			int port = Integer.parseInt(System.getProperty("brivenor.scan.port", Integer.toString(DISCOVERY_PORT)));
			byte[] search = SEARCH.getBytes();

			udpSocket = new DatagramSocket();
			// Allows sending to the broadcast address, which is the default target.
			udpSocket.setBroadcast(true);
			udpSocket.send(new DatagramPacket(search, search.length, target, port));

			// Replies are gathered until the scan window closes.
			long end = System.currentTimeMillis() + SCAN_TIME;
			// Reused for every reply; only the sender's address is read, so reply contents are
			// never looked at.
			byte[] buf = new byte[1024];
			for (;;) {
				long left = end - System.currentTimeMillis();
				// Tested before setSoTimeout because a timeout of 0 would let receive block
				// without limit.
				if (left <= 0)
					break;
				// Each receive gets only the time left, so a run of replies can't stretch the scan
				// past its window.
				udpSocket.setSoTimeout((int) left);
				DatagramPacket reply = new DatagramPacket(buf, buf.length);
				try {
					udpSocket.receive(reply);
				} catch (SocketTimeoutException e) {
					break;
				}
				String ip = reply.getAddress().getHostAddress();
				if (!printers.contains(ip))
					printers.add(ip);
			}
		} catch (IOException | NumberFormatException e) {
			Log.e(TAG, "Scan failed", e);
		} finally {
			if (udpSocket != null)
				udpSocket.close();
		}

		return printers;
	}
}
