package com.example.tscdll;

import static com.brivenor.CommandTest.FONT;
import static com.brivenor.CommandTest.bars;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import ar.com.hjg.pngj.PngReader;
import compression.lzss;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.Printer;

/**
 * Text in a font file, pictures, PNG download and the LZSS block behind the compressed BITMAP
 * commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Printer printer;
	TSCActivity tsc = new TSCActivity();

	@Before
	public void setUp() {
		printer = Printer.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		tsc.openport("00:19:0E:A0:04:E1", 0);
	}

	byte[] sent() {
		byte[] data = printer.received();
		printer.clear();
		return data;
	}

	static String text(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	String png(Bitmap bm) throws Exception {
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Decodes an LZSS block: 4096-byte window of spaces written from 4078, flag bits lowest first. */
	static byte[] unLzss(byte[] in, int from, int to) {
		byte[] window = new byte[4096];
		Arrays.fill(window, (byte) ' ');
		int r = 4078;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = from;
		while (i < to) {
			int flags = in[i++] & 0xFF;
			for (int bit = 0; bit < 8 && i < to; bit++) {
				if ((flags >> bit & 1) == 1) {
					out.write(in[i]);
					window[r++ & 4095] = in[i++];
				} else {
					int position = (in[i] & 0xFF) | (in[i + 1] & 0xF0) << 4;
					int length = (in[i + 1] & 0x0F) + 3;
					i += 2;
					for (int k = 0; k < length; k++) {
						byte b = window[(position + k) & 4095];
						out.write(b);
						window[r++ & 4095] = b;
					}
				}
			}
		}
		return out.toByteArray();
	}

	/** The rows of a compressed BITMAP command: its 16-byte header, LZSS block and CRLF. */
	static byte[] compressedRows(byte[] data, int x, int y, int bytesPerRow, int rows) {
		assertArrayEquals(new byte[] {0x21, 0x53, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) bytesPerRow, 0, (byte) rows, (byte) (rows >> 8), 0, 0, 0, 0, 0, 0}, Arrays.copyOf(data, 16));
		assertEquals("\r\n", text(Arrays.copyOfRange(data, data.length - 2, data.length)));
		byte[] rowData = unLzss(data, 16, data.length - 2);
		assertEquals(bytesPerRow * rows, rowData.length);
		return rowData;
	}

	@Test
	public void lzssBlocksDecodeToTheRows() {
		tsc.sendbitmap(3, 300, bars(20, 40, 9));
		byte[] rows = compressedRows(sent(), 3, 300, 3, 40);
		for (int row = 0; row < 40; row++) assertArrayEquals(new byte[] {0, 0x7F, (byte) 0xFF}, Arrays.copyOfRange(rows, row * 3, row * 3 + 3));

		Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Random random = new Random(7);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) noise.setPixel(x, y, random.nextBoolean() ? Color.BLACK : Color.WHITE);
		tsc.sendbitmap(0, 0, noise);
		rows = compressedRows(sent(), 0, 0, 8, 64);
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) assertEquals(noise.getPixel(x, y) == Color.WHITE, (rows[y * 8 + x / 8] & 0x80 >> x % 8) != 0);

		assertTrue(new lzss().LZSSEncoding(new byte[10000], 10000).length < 10000 / 7);
		assertEquals(0, new lzss().LZSSEncoding(new byte[10], 0).length);
	}

	@Test
	public void bitmapThresholdsAndAlpha() {
		Bitmap orange = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		orange.setPixel(0, 0, Color.rgb(200, 100, 50));
		tsc.sendbitmap(0, 0, orange);
		assertArrayEquals(new byte[] {0x7F}, compressedRows(sent(), 0, 0, 1, 1));
		tsc.sendbitmap(0, 0, orange, 120);
		assertArrayEquals(new byte[] {(byte) 0xFF}, compressedRows(sent(), 0, 0, 1, 1));

		// only alpha decides: opaque white prints, transparent does not
		Bitmap half = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 4; x++) half.setPixel(x, 0, Color.WHITE);
		tsc.sendbitmap_gray_resize(1, 2, half, 8, 1);
		assertEquals("BITMAP 1,2,1,1,0,\u000F\r\n", text(sent()));
	}

	@Test
	public void pictureFiles() throws Exception {
		String bars = png(bars(16, 2, 4));
		tsc.sendpicture(1, 2, bars);
		assertEquals("BITMAP 1,2,2,2,0,\u000F\u00FF\u000F\u00FF\r\n", text(sent()));
		tsc.sendpicture_halftone(1, 2, bars);
		assertEquals("BITMAP 1,2,2,2,0,\u000F\u00FF\u000F\u00FF\r\n", text(sent()));
		tsc.sendpicture_CPCL(1, 2, bars);
		assertEquals("EG 2 2 1 2 F000F000\r\n", text(sent()));
		tsc.sendpicture_resize(0, 0, bars, 8, 1);
		assertEquals("BITMAP 0,0,1,1,0,\u003F\r\n", text(sent()));

		// mid gray becomes two black dots in every 2 x 2 block
		Bitmap gray = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.rgb(128, 128, 128));
		tsc.sendpicture_resize_halftone(0, 0, png(gray), 8, 2);
		assertEquals("BITMAP 0,0,1,2,0,\u00AA\u0055\r\n", text(sent()));
	}

	@Test
	public void imageCalls() throws Exception {
		Bitmap bm = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		bm.setPixel(0, 0, Color.rgb(200, 200, 200));
		bm.setPixel(1, 0, Color.rgb(220, 0, 0));
		bm.setPixel(2, 0, Color.BLACK);
		Bitmap lighter = tsc.lineGrey(bm);
		assertEquals(Color.rgb(250, 250, 250), lighter.getPixel(0, 0));
		assertEquals(Color.rgb(255, 30, 30), lighter.getPixel(1, 0));
		assertEquals(Color.rgb(30, 30, 30), lighter.getPixel(2, 0));
		Bitmap binary = tsc.gray2Binary(tsc.bitmap2Gray(bm));
		assertEquals(Color.WHITE, binary.getPixel(0, 0));
		assertEquals(Color.BLACK, binary.getPixel(1, 0));
		assertEquals(Color.WHITE, tsc.gray2Binary(bm, 50).getPixel(1, 0));

		Bitmap gray = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.rgb(128, 128, 128));
		Bitmap dithered = TSCActivity.Stucki(gray);
		int black = 0;
		for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) if (dithered.getPixel(x, y) == Color.BLACK) black++;
		assertTrue(black > 150 && black < 250);
		assertEquals(Color.WHITE, TSCActivity.Stucki(bars(4, 4, 0)).getPixel(2, 2));

		assertEquals("0fa0", TSCActivity.byteArrayToHex(new byte[] {0x0F, (byte) 0xA0}));
		assertEquals("0aff", TSCActivity.getHexString(new byte[] {0x0A, -1}));
	}

	@Test
	public void windowsFonts() {
		assertEquals("-1", tsc.windowsfont(0, 0, 24, "/no/such.ttf", "Hi"));
		assertEquals("", text(sent()));

		assertEquals("1", tsc.windowsfont(300, 20, 24, FONT, "Hello"));
		byte[] data = sent();
		compressedRows(data, 300, 20, data[6], data[8]);
		assertEquals("1", tsc.windowsfont(5, 6, bars(16, 3, 4)));
		assertArrayEquals(new byte[] {0x0F, (byte) 0xFF, 0x0F, (byte) 0xFF, 0x0F, (byte) 0xFF}, compressedRows(sent(), 5, 6, 2, 3));

		// rotated 90 and aligned 2: x moves left by the width, y up by half the height
		tsc.windowsfont(500, 500, 24, FONT, "Hello", 90, 2);
		String text = text(sent());
		String[] head = text.substring(7, text.indexOf(",0,")).split(",");
		int x = Integer.parseInt(head[0]), y = Integer.parseInt(head[1]), bytes = Integer.parseInt(head[2]), rows = Integer.parseInt(head[3]);
		assertEquals(bytes, (500 - x + 7) / 8);
		assertEquals(500 - rows / 2, y);
		assertTrue(rows > 500 - x);
		assertEquals(text.indexOf(",0,") + 3 + bytes * rows + 2, text.length());
	}

	@Test
	public void pngDownload() throws Exception {
		for (boolean folder : new boolean[] {true, false}) {
			tsc.DownloadPNG(bars(40, 30, 10), 20, 15, "A.PNG", folder);
			String text = text(sent());
			String head = folder ? "DOWNLOAD \"A.PNG\"," : "DOWNLOAD F,\"A.PNG\",";
			assertTrue(text.startsWith(head));
			int start = text.indexOf(',', head.length()) + 1;
			byte[] png = text.substring(start).getBytes(StandardCharsets.ISO_8859_1);
			assertEquals(Integer.parseInt(text.substring(head.length(), start - 1)), png.length);
			PngReader reader = new PngReader(new ByteArrayInputStream(png));
			assertEquals(20, reader.imgInfo.cols);
			assertEquals(15, reader.imgInfo.rows);
			assertEquals(1, reader.imgInfo.bitDepth);
			assertTrue(reader.imgInfo.greyscale);
			reader.end();
		}
	}
}
