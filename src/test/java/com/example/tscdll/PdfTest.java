/*
 * Builds a two-page PDF in the Download folder and opens a Bluetooth port to a Printer object that
 * records every byte sent. It then checks what the TSCActivity PDF calls send: page counts, one
 * compressed raster per page, and uncompressed BITMAP commands whose bits are probed inside and
 * outside the drawn box. setUp runs before each test, so every test starts with an open port and a
 * fresh file.
 */
package com.example.tscdll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.Printer;

/** PDF pages printed over the Bluetooth link. Pages are 144 x 72 points with a black box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest {
	Printer printer;
	TSCActivity tsc = new TSCActivity();
	File download;
	File pdf;

	@Before
	public void setUp() throws Exception {
		printer = Printer.start();
		// The opens in TSCActivityTest give -1 while the adapter is off, so it is enabled before
		// the port is opened.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertEquals("1", tsc.openport_without_security("00:11:22:33:44:55"));
		download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		pdf = new File(download, "labels.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 2; i++) {
				PDPage page = new PDPage(new PDRectangle(144, 72));
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					// PDF coordinates start at the bottom left. This 36 x 18 box spans 36 to 72
					// points across and 18 to 36 up, which is 36 to 54 down from the top of the
					// 72-point page.
					content.addRect(36, 18, 36, 18);
					content.fill();
				}
			}
			doc.save(pdf);
		}
	}

	@Test
	public void printsEachPageAsCompressedRaster() {
		assertEquals(2, tsc.getPDFPageCountbyFile(pdf));
		assertEquals(2, tsc.getPDFPageCountbyPath("labels.pdf"));
		assertEquals(2, tsc.getPDFPageCountbyPath(RuntimeEnvironment.getApplication(), Uri.fromFile(pdf)));
		assertEquals("1", tsc.printPDFbyFile(pdf, 10, 20, 203));
		String sent = printer.text();
		// 144 x 72 points at 203 dpi: 406 x 203 dots, 51 bytes a row
		String header = "CLS\r\n!S\n\0\24\0\63\0\313\0\0\0\0\0\0\0";
		assertTrue(sent.startsWith(header));
		// The last header starts right after the first PRINT 1 and its CRLF (9 chars), so the
		// second page's CLS follows the first page's PRINT with nothing in between.
		assertEquals(sent.lastIndexOf(header), sent.indexOf("PRINT 1\r\n") + 9);
		assertTrue(sent.endsWith("\r\nPRINT 1\r\n"));

		printer.clear();
		assertEquals("1", tsc.printPDFbyPath("labels.pdf", 0, 0, 203, 3));
		// No labels.txt was ever written, so this call gets -1.
		assertEquals("-1", tsc.printPDFbyPath("labels.txt", 0, 0, 203));
		assertEquals("", printer.text());
	}

	/**
	 * Reads and clears the log, so each call to it sees only the bytes of the call just before.
	 */
	void boxOnly(String header) throws Exception {
		String sent = printer.text();
		printer.clear();
		assertTrue(sent.startsWith(header));
		assertTrue(sent.endsWith("\r\n"));
		// ISO-8859-1 turns each char back into the byte it came from. The expected length is 204
		// rows of 51 bytes plus the trailing CRLF.
		byte[] rows = sent.substring(header.length()).getBytes("ISO-8859-1");
		assertEquals(51 * 204 + 2, rows.length);
		// the box is 36 to 72 points across and 36 to 54 points down: 102 to 204, 102 to 153 dots
		assertEquals(0, rows[127 * 51 + 150 / 8] & (0x80 >> 150 % 8));
		assertEquals(0xFF, rows[127 * 51 + 40 / 8] & 0xFF);
		assertEquals(0xFF, rows[20 * 51 + 150 / 8] & 0xFF);
	}

	@Test
	public void grayBitmapHasTheBoxBlack() throws Exception {
		assertEquals(1, tsc.pdf_gray(0, 0, pdf).size());
		// 144 x 72 points times 72 / 25.4: 408 x 204 dots, 51 bytes a row
		String header = "BITMAP 0,0,51,204,0,";
		boxOnly(header);
		assertEquals(1, tsc.pdf_color(0, 0, pdf).size());
		boxOnly(header);
		// Instead of sending, this writes the same BITMAP text to document.txt in the public
		// Downloads folder.
		tsc.pdf_color_save(0, 0, pdf);
		assertEquals("", printer.text());
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "document.txt").toPath());
		assertTrue(new String(saved, "ISO-8859-1").startsWith(header));
	}
}
