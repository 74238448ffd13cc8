/*
 * Drives TSCActivity over a Bluetooth link to a Printer object that records every byte, answers
 * status and ~! queries, and can queue replies, split reads into packets or drop the link. Each
 * test opens a port itself and compares the exact bytes sent, after sent() has waited for the link
 * to go quiet and then cleared the log. Calls that wait for an answer run inside within(), so a
 * call that never returns fails after 10 s instead of hanging the run. setUp and tearDown give
 * each test a fresh printer and stop its threads.
 */
package com.example.tscdll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Printer;

/**
 * TSCActivity's connect, send, query, label, file, WiFi module, NFC, battery and firmware calls over
 * the Bluetooth link.
 */
@RunWith(RobolectricTestRunner.class)
public class TSCActivityTest {
	static final String MAC = "00:19:0E:A0:04:E1";
	Printer printer;
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	TSCActivity tsc = new TSCActivity();
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Printer.start stops any earlier printer and resets the shadow devices, so no bytes or
		// queued replies carry over between tests.
		printer = Printer.start();
		shadowOf(adapter).setEnabled(true);
	}

	@After
	public void tearDown() {
		// Closes the printer's links and interrupts its threads, so nothing of one test keeps
		// answering in the next.
		printer.stop();
	}

	/**
	 * Reading then clearing means each assertion compares only the bytes sent since the previous
	 * sent().
	 */
	String sent() {
		String text = printer.text();
		printer.clear();
		return text;
	}

	/**
	 * Writes into external storage's Download folder, where the name-only calls such as
	 * sendfile("a.prn") find the file. ISO-8859-1 keeps one byte per char.
	 */
	static File download(String name, String content) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	/** The call's result, or a failure if it has not returned within 10 s. */
	static <T> T within(Callable<T> call) throws Exception {
		// The call runs on its own daemon thread, so a call stuck in a read neither blocks the
		// test thread nor keeps the JVM alive. get throws TimeoutException after 10 s.
		FutureTask<T> task = new FutureTask<>(call);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void connectEveryWayAndClose() {
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("PRN");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Every open variant is tried in turn on the same TSCActivity, each followed by a close,
		// so the next variant starts with no port open.
		List<Supplier<String>> ways = Arrays.asList(() -> tsc.openport(MAC), () -> tsc.openport(MAC, 0), () -> tsc.openport_with_pair(), () -> tsc.openport_with_pair(0),
				() -> tsc.openport_without_security(MAC), () -> tsc.openport_without_security(MAC, 0));
		for (Supplier<String> open : ways) {
			assertEquals("1", open.get());
			tsc.sendcommand("CLS\r\n");
			assertEquals("1", tsc.closeport(0));
			// The CLS written before closeport still reaches the printer, so closing does not lose
			// bytes already sent.
			assertEquals("CLS\r\n", sent());
		}
		// With no port open, closeport gives -1.
		assertEquals("-1", tsc.closeport(0));

		assertEquals("Not Found", tsc.openport_onpair_btname("PRN", 0));
		tsc.clearbuffer();
		assertEquals("1", tsc.closeport());
		assertEquals("CLS\r\n", sent());

		// With Bluetooth off, every variant gives -1 and nothing at all reaches the printer.
		shadowOf(adapter).setEnabled(false);
		for (Supplier<String> open : ways) assertEquals("-1", open.get());
		assertEquals("", sent());
	}

	@Test
	public void sending() throws Exception {
		// Before any open, the byte, UTF-8 and large sends all give -1.
		assertEquals("-1", tsc.sendcommand(new byte[] {1}));
		assertEquals("-1", tsc.sendcommandUTF8("A"));
		assertEquals("-1", tsc.sendlargebyte(new byte[] {1}));
		tsc.openport(MAC, 0);
		String text = "\u4E2D\u6587";
		assertEquals("1", tsc.sendcommand("A"));
		assertEquals("1", tsc.sendcommand("B", 0));
		assertEquals("1", tsc.sendcommand(new byte[] {'C'}));
		assertEquals("1", tsc.sendcommand(new byte[] {'D'}, 0));
		assertEquals("ABCD", sent());
		// Each charset call is checked against Java's own encoder for the same two characters.
		tsc.sendcommandUTF8(text);
		assertArrayEquals(text.getBytes("UTF-8"), printer.received());
		printer.clear();
		tsc.sendcommandBig5(text);
		assertArrayEquals(text.getBytes("Big5"), printer.received());
		printer.clear();
		tsc.sendcommandGB2312(text);
		tsc.sendcommandGB2312(text, 0);
		byte[] gb = text.getBytes("GB2312");
		assertEquals(new String(gb, "ISO-8859-1") + new String(gb, "ISO-8859-1"), sent());

		// 65536 bytes: one chunk of 65535, a 6.3 s pause, then the last byte
		byte[] large = new byte[65536];
		large[65535] = 7;
		Thread sender = new Thread(() -> tsc.sendlargebyte(large));
		sender.start();
		// Two seconds in, the sender is still inside its pause, so only the first chunk of 65535
		// bytes has arrived. join then waits for the last byte.
		Thread.sleep(2000);
		assertEquals(65535, printer.received().length);
		sender.join();
		assertArrayEquals(large, printer.received());
	}

	@Test
	public void commandWithTextReply() throws Exception {
		tsc.openport(MAC, 0);
		// The printer sends this queued reply right after it reads ~!. It then answers the OUT
		// "ENDLINE" line that sendcommand_getstring appends with ENDLINE CRLF.
		printer.reply("TDM-30\r\n");
		assertEquals("TDM-30", tsc.sendcommand_getstring("~!T").trim());
		assertEquals("~!T\r\nOUT \"ENDLINE\"\r\n", sent());
		printer.reply("42\r\n");
		// For an OUT line, the queued reply answers that line. The appended OUT "ENDLINE" line
		// still gets ENDLINE, because the printer checks for it first.
		assertEquals("42", tsc.sendcommand_getstring("OUT \"N\"", 50).trim());

		// the reply comes in two packets, the second starting in the middle of ENDLINE
		printer.packets(12);
		// Traced: "LOGO.BMP\r\n" plus "ENDLINE\r\n" is 19 bytes. The first 12-byte read holds
		// "LOGO.BMP\r\nEN" and the second "DLINE\r\n", yet the result is the full line with its
		// CRLF.
		printer.reply("LOGO.BMP\r\n");
		assertEquals("LOGO.BMP\r\n", within(() -> tsc.sendcommand_getstring("~!F")));
		// Once dropped, every read throws IOException, and sendcommand_getstring reports -1 rather
		// than waiting.
		printer.drop();
		assertEquals("-1", within(() -> tsc.sendcommand_getstring("~!T")));
	}

	@Test
	public void status() {
		tsc.openport(MAC, 0);
		// Each key is the four chars the printer puts between STX and ETX in its ESC ! S frame.
		// "AAAA", which is in no row of the mapping, gives an empty message.
		String[][] table = {{"@@@@", "Ready"}, {"E@@`", "Head Open"}, {"@@@`", "Head Open"}, {"E@@H", "Ribbon Jam"}, {"E@@D", "Ribbon Empty"}, {"E@@A", "No Paper"}, {"E@@B", "Paper Jam"},
				{"C@@@", "Cutting"}, {"K@@@", "Waiting to Press Print Key"}, {"L@@@", "Waiting to Take Label"}, {"P@@@", "Printing Batch"}, {"`@@@", "Pause"}, {"E@@@", "Pause"}, {"AAAA", ""}};
		for (String[] row : table) {
			printer.setFrame(("\2" + row[0] + "\3").getBytes(StandardCharsets.ISO_8859_1));
			assertEquals(row[0], row[1], tsc.status(50));
		}
		// printer_completestatus returns the four frame chars as they are, here the "AAAA" frame
		// left from the last table row.
		assertEquals("AAAA", tsc.printer_completestatus(50));
		printer.setFrame("\2@@@@\3".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("Ready", tsc.status());
		assertEquals("@@@@", tsc.printer_completestatus());
		printer.reply("TDM-30");
		assertEquals("Ready", tsc.status(50, 50));
		printer.reply("TDM-30");
		printer.setFrame("\2A@@@\3".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("", tsc.status(50, 50));
		assertEquals("-1", tsc.status(50, 50));

		// printerstatus gives the status byte as two uppercase hex digits and queryprinter gives
		// it without a leading zero. Byte 0x06 gives an empty string from both.
		int[] bytes = {0x00, 0x05, 0x0A, 0x10, 0x80, 0x06};
		String[] padded = {"00", "05", "0A", "10", "80", ""};
		String[] plain = {"0", "5", "A", "10", "80", ""};
		for (int i = 0; i < bytes.length; i++) {
			printer.setStatus(bytes[i]);
			assertEquals(padded[i], tsc.printerstatus(50));
			assertEquals(plain[i], tsc.queryprinter(50));
			assertEquals((byte) bytes[i], tsc.printerstatus_byte(50));
		}
		printer.setStatus(0x20);
		assertEquals("20", tsc.printerstatus());
		assertEquals("20", tsc.queryprinter());
		assertEquals(0x20, tsc.printerstatus_byte());
		// Nothing was cleared in this test, so the log begins with the first status call's ESC !
		// S.
		assertTrue(sent().startsWith("\u001B!S"));
	}

	@Test
	public void printerInformationAndRestart() {
		tsc.openport(MAC, 0);
		printer.reply("TDM-30");
		assertEquals("TDM-30", tsc.printername(50).trim());
		printer.reply("4096 KB");
		assertEquals("4096 KB", tsc.printermemory(50).trim());
		printer.reply("12.5");
		assertEquals("12.5", tsc.printermileage(50).trim());
		printer.reply("8, 437");
		assertEquals("8, 437", tsc.printercodepage(50).trim());
		printer.reply("LOGO.BMP\r\nA.TTF");
		assertEquals("LOGO.BMP\r\nA.TTF", tsc.printerfile(50).trim());
		// These five queries go out as bare ~! pairs, with no CRLF and no ENDLINE line between
		// them.
		assertEquals("~!T~!A~!@~!I~!F", sent());
		// Four-byte reads split "LOGO.BMP\r\nA.TTF" into many pieces; printerfile must still join
		// them.
		printer.packets(4);
		printer.reply("LOGO.BMP\r\nA.TTF");
		assertEquals("LOGO.BMP\r\nA.TTF", tsc.printerfile(50).trim());
		// Restores reads large enough for the rest of the test. The sent() call then discards the
		// log so far.
		printer.packets(1024);
		sent();
		printer.reply("SN0001");
		assertEquals("SN0001", tsc.printerSN().trim());
		assertEquals("OUT GETSETTING$(\"SYSTEM\",\"INFORMATION\",\"SERIAL\")\r\n", sent());
		// restart is only ESC ! R, with no CRLF.
		assertEquals("1", tsc.restart());
		assertEquals("\u001B!R", sent());
	}

	@Test
	public void labelCommands() {
		// clearbuffer before any open gives -1 and sends nothing.
		assertEquals("-1", tsc.clearbuffer());
		tsc.openport(MAC, 0);
		// The arguments map to SIZE width, height, SPEED, DENSITY, then the sensor: 0 gives GAP, 1
		// gives BLINE, and 2 gives an empty line. The sixth and seventh arguments become the
		// distance and offset, so (…, 0, 2, 0) gives GAP 2 mm, 0 mm.
		tsc.setup(100, 50, 4, 8, 0, 2, 0);
		tsc.setup(60, 40, 3, 10, 1, 3, 1);
		tsc.setup(60, 40, 3, 10, 2, 3, 1);
		tsc.clearbuffer();
		tsc.barcode(10, 20, "128", 50, 1, 0, 2, 2, "AB1");
		tsc.qrcode(5, 6, "L", "4", "A", "0", "M2", "S7", "QR");
		tsc.bar("1", "2", "3", "4");
		tsc.printerfont(10, 20, "3", 0, 1, 1, "HI");
		tsc.printlabel(1, 3);
		tsc.formfeed();
		// nobackfeed sends SET TEAR OFF.
		assertEquals("1", tsc.nobackfeed());
		assertEquals("SIZE 100 mm, 50 mm\r\nSPEED 4\r\nDENSITY 8\r\nGAP 2 mm, 0 mm\r\n"
				+ "SIZE 60 mm, 40 mm\r\nSPEED 3\r\nDENSITY 10\r\nBLINE 3 mm, 1 mm\r\n"
				+ "SIZE 60 mm, 40 mm\r\nSPEED 3\r\nDENSITY 10\r\n\r\n"
				+ "CLS\r\nBARCODE 10,20 ,\"128\" ,50 ,1 ,0 ,2 ,2 ,\"AB1\"\r\nQRCODE 5,6,L,4,A,0,M2,S7,\"QR\"\r\nBAR 1,2,3,4\r\n"
				+ "TEXT 10,20 ,\"3\" ,0 ,1 ,1 ,\"HI\"\r\nPRINT 1, 3\r\nFORMFEED\r\nSET TEAR OFF\r\n", sent());
	}

	@Test
	public void files() throws Exception {
		File file = download("a.prn", "DATA");
		Uri uri = Uri.fromFile(file);
		tsc.openport(MAC, 0);
		// The three sendfile forms copy the file's bytes unchanged, with no command around them.
		tsc.sendfile("a.prn");
		tsc.sendfile("Download/", "a.prn");
		tsc.sendfile(context, uri);
		assertEquals("DATADATADATA", sent());
		String path = file.getParent() + "/";
		String[] results = {tsc.downloadfile_absolutePath(file.getPath(), "A.PRN"), tsc.downloadfile_absolutePath(file, "A.PRN"), tsc.downloadfile(path, "a.prn"), tsc.downloadfile(file, "A.PRN"),
				tsc.downloadfile_D(path, "a.prn"), tsc.downloadfile(path, "a.prn", "A.PRN"), tsc.downloadpcx("a.prn"), tsc.downloadbmp("a.prn"), tsc.downloadttf("a.prn"),
				tsc.downloadpcx(context, uri, "A.PRN"), tsc.downloadbmp(context, uri, "A.PRN"), tsc.downloadttf(context, uri, "A.PRN"), tsc.send_file_data("A.PRN", "DATA".getBytes())};
		for (String result : results) assertEquals("1", result);
		// Each of the 13 calls sends DOWNLOAD F, the quoted printer-side name, the byte count (4)
		// and the raw data. Some forms keep the local name a.prn, so the names are normalised
		// before comparing.
		assertEquals(String.join("", Collections.nCopies(13, "DOWNLOAD F,\"A.PRN\",4,DATA")), sent().replace("a.prn", "A.PRN"));
		assertArrayEquals("DATA".getBytes(), tsc.return_file_byte("Download/", "a.prn"));
		// A file that is missing gives the bytes of "ERROR" rather than null or an exception.
		assertArrayEquals("ERROR".getBytes(), tsc.return_file_byte("Download/", "none.prn"));
		assertEquals("-1", tsc.sendfile("none.prn"));
		assertEquals("-1", tsc.downloadbmp("none.bmp"));
		download("empty.prn", "");
		// within makes sure sending an empty file returns, with "1", instead of waiting for data
		// that never comes.
		assertEquals("1", within(() -> tsc.sendfile("empty.prn")));
	}

	@Test
	public void wifiModuleNfcBatteryAndFirmware() throws Exception {
		assertEquals("-1", tsc.WiFi_DHCP());
		// Unlike the string calls, NFC_Write_data returns the int 1 even before any port is open.
		assertEquals(1, tsc.NFC_Write_data("1234"));
		assertEquals("-1", tsc.SendPrinterFW(context, Uri.fromFile(download("fw.bin", "FW"))));
		tsc.openport(MAC, 0);
		// WiFi_Default is followed by ESC ! R, the same restart that restart() sends.
		tsc.WiFi_Default();
		tsc.WiFi_SSID("net");
		tsc.WiFi_WPA("secret");
		tsc.WiFi_WEP(1, "key");
		tsc.WiFi_DHCP();
		tsc.WiFi_Port(9100);
		assertEquals("1", tsc.WiFi_StaticIP("10.0.0.5", "255.255.255.0", "10.0.0.1"));
		assertEquals("WLAN DEFAULT\r\n\u001B!RWLAN SSID \"net\"\r\nWLAN WPA \"secret\"\r\nWLAN WEP 1,\"key\"\r\nWLAN DHCP\r\nWLAN PORT 9100\r\n"
				+ "WLAN IP \"10.0.0.5\",\"255.255.255.0\",\"10.0.0.1\"\r\n", sent());

		printer.reply("04A2B3C4D5E6\r\n");
		// NFC_Read_data sends NFC MODE OFF and then NFC READ, and returns the queued reply that
		// answers the READ line.
		assertTrue(tsc.NFC_Read_data(100).startsWith("04A2B3C4D5E6\r\n"));
		printer.reply("TAG:77\r\n");
		assertEquals("TAG:77", tsc.NFC_Read_data(100).trim());
		assertEquals(1, tsc.NFC_Write_data("1234"));
		assertEquals(1, tsc.NFC_Timeout(5));
		assertEquals("NFC MODE OFF\r\nNFC READ\r\nNFC MODE OFF\r\nNFC READ\r\nNFC MODE OFF\r\nNFC WRITE \"1234\"\r\nNFC TIMEOUT 5\r\n", sent());

		printer.reply("{SMBVOLTAGE|12.1}\r\n");
		// Traced: the reply "{SMBVOLTAGE|12.1}" yields the text between the bar and the closing
		// brace, "12.1".
		assertEquals("12.1", tsc.smartbattery_status(1));
		assertTrue(sent().contains("DIAGNOSTIC INTERFACE COM\r\n\r\nOUT \"ENDLINE\"\r\nDIAGNOSTIC REPORT SMBVOLTAGE\r\n"));
		// Index 9 still sends the interface lines, but no DIAGNOSTIC REPORT line, and gives -1.
		assertEquals("-1", tsc.smartbattery_status(9));
		assertEquals("DIAGNOSTIC INTERFACE COM\r\n\r\nOUT \"ENDLINE\"\r\n", sent());

		assertEquals("1", tsc.SendPrinterFW(context, Uri.fromFile(download("fw.bin", "FW"))));
		// The firmware goes out as ESC ! D followed directly by the file's bytes.
		assertEquals("\u001B!DFW", sent());
	}
}
