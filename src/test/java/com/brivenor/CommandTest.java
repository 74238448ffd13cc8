package com.brivenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import com.brivenor.Brivenor.ImageDithering;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import standin.Printer;

/** Brivenor's commands, images, fonts, status and version over the WiFi link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommandTest {
	/**
	 * A TrueType file on the host file system; the ecText calls that take a path need it there.
	 */
	public static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Printer printer;

	@Before
	public void setUp() throws Exception {
		printer = Printer.start();
		int port = LinkTest.freePort();
		printer.listenWiFi(port);
		assertTrue(Brivenor.openport("127.0.0.1:" + port, 1));
	}

	@After
	public void tearDown() throws Exception {
		Brivenor.close();
		printer.stop();
		// debug sets a static level, so it is reset here to keep debugLevelsAndVersion from
		// changing later tests' logging.
		Brivenor.debug(0);
	}

	String sent() {
		String text = printer.text();
		printer.clear();
		return text;
	}

	byte[] bytes(String text) {
		// ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so binary image data survives the
		// trip through strings.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	File file(String name, byte[] data) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), data);
		return file;
	}

	/** A white bitmap whose left `black` columns are black. */
	public static Bitmap bars(int width, int height, int black) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.WHITE);
		for (int x = 0; x < black; x++) for (int y = 0; y < height; y++) bm.setPixel(x, y, Color.BLACK);
		return bm;
	}

	@Test
	public void mediaSetupLayouts() {
		// The fourth argument picks the ^Q form: "1" puts a 0 before the fifth value, "0" sends
		// the fifth value alone, and "2" sends the fifth and sixth.
		assertTrue(Brivenor.setup("50", "10", "4", "1", "3", "2"));
		assertEquals("^Q50,0,3\r\n^H10\r\n^S4\r\n", sent());
		Brivenor.setup("50", "10", "4", "0", "3", "2");
		assertEquals("^Q50,3\r\n^H10\r\n^S4\r\n", sent());
		Brivenor.setup("50", "10", "4", "2", "3", "2");
		assertEquals("^Q50,3,2\r\n^H10\r\n^S4\r\n", sent());
		// An unsupported fourth value, "7", is expected to resend the previous call's three lines
		// rather than the new numbers.
		Brivenor.setup("60", "11", "5", "7", "1", "1");
		assertEquals("^Q50,3,2\r\n^H10\r\n^S4\r\n", sent());
	}

	@Test
	public void commandFileGoesRaw() throws Exception {
		assertTrue(Brivenor.printCmdFile(file("label.prn", bytes("SIZE 4,2\r\nPRINT 1")).getPath()));
		// The file goes out byte for byte, with no line end added.
		assertEquals("SIZE 4,2\r\nPRINT 1", sent());
	}

	@Test
	public void imageDownloads() throws Exception {
		byte[] bmp = {'B', 'M', 1, 2, 3};
		assertTrue(Brivenor.loadImage(file("logo.bmp", bmp).getPath(), "LOGO"));
		// Each download first deletes the name with ~MDELG. The extension picks ~EB for .bmp and
		// ~EP for .PCX, and CR LF follows the data.
		assertEquals("~MDELG,LOGO\r\n~EB,LOGO,5\r\nBM\1\2\3\r\n", sent());
		assertTrue(Brivenor.loadImage(file("logo.PCX", bmp).getPath(), "P"));
		assertEquals("~MDELG,P\r\n~EP,P,5\r\nBM\1\2\3\r\n", sent());

		// a 10 x 3 png, two black columns: a 1-bit BMP, rows of 2 bytes padded to 4, bottom-up
		File png = folder.newFile("logo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bars(10, 3, 2).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(Brivenor.loadImage(png.getPath(), "G"));
		String text = sent();
		String head = "~MDELG,G\r\n~Eb,G,74\r\n";
		assertTrue(text.startsWith(head + "BM"));
		byte[] image = bytes(text.substring(head.length()));
		// The 74 bytes are a 62-byte header plus 3 rows of 4 bytes: offset 10 holds 62 and offset
		// 28 the bit depth 1. The 2 extra bytes are the trailing CR LF.
		assertEquals(74 + 2, image.length);
		assertEquals(74, image[2]);
		assertEquals(62, image[10]);
		assertEquals(1, image[28]);
		// In the first row, 0x3F then 0xC0 set the 8 white columns to 1 and leave the 2 black
		// columns and the padding 0; here black is 0, unlike the Q raster.
		assertArrayEquals(new byte[] {0x3F, (byte) 0xC0, 0, 0}, Arrays.copyOfRange(image, 62, 66));

		try {
			Brivenor.loadImage(file("logo.gif", bmp).getPath(), "X");
			fail();
		} catch (FileNotFoundException e) {
			// An unknown extension throws, but only after the delete command has gone out.
			assertEquals("~MDELG,X\r\n", sent());
		}

		assertTrue(Brivenor.loadImage(png.getPath(), "D", ImageDithering.None));
		text = sent();
		assertTrue(text.startsWith("~MDELG,D\r\n~EB,D,74\nBM"));
		// With a dithering mode the PNG is sent as ~EB, with LF only and no trailing line end: 10
		// + 9 header chars plus the 74-byte BMP.
		assertEquals(10 + 9 + 74, text.length());
	}

	@Test
	public void rasterImage() {
		// 20 x 10, the left 9 columns dark: 3 bytes a row, dark pixels as 1 bits
		assertTrue(Brivenor.putImage(0, 0, bars(20, 10, 9)));
		String text = sent();
		// The header Q0,0,3,10 and LF take 10 chars; 20 pixels round up to 3 bytes a row, so 10
		// rows give 30 bytes.
		assertTrue(text.startsWith("Q0,0,3,10\n"));
		byte[] rows = bytes(text.substring(10));
		assertEquals(30, rows.length);
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0x80, 0}, Arrays.copyOf(rows, 3));

		for (ImageDithering mode : ImageDithering.values()) {
			assertTrue(Brivenor.putImage(5, 6, bars(20, 10, 9), mode));
			// Pure black and white comes out the same under every dithering mode.
			assertTrue(sent().startsWith("Q5,6,3,10\n\u00FF\u0080\0"));
		}

		// mid gray: None prints nothing, the masks a pattern of their own, diffusion about half
		Bitmap gray = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		gray.eraseColor(Color.rgb(128, 128, 128));
		String[] dots = new String[4];
		for (ImageDithering mode : ImageDithering.values()) {
			Brivenor.putImage(0, 0, gray, mode);
			// substring(10) skips the 10-char header Q0,0,2,16 and LF, leaving 16 rows of 2 bytes.
			dots[mode.ordinal()] = sent().substring(10);
		}
		assertEquals(new String(new char[32]), dots[0]);
		for (int i = 1; i < 4; i++) assertTrue(dots[i].chars().anyMatch(c -> c != 0));
		assertNotEquals(dots[1], dots[2]);

		// orange is light and prints white, blue is dark and prints black
		Bitmap colours = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
		colours.eraseColor(0xFF0080FF);
		for (int x = 0; x < 8; x++) colours.setPixel(x, 0, 0xFFFF8000);
		assertTrue(Brivenor.putImage(0, 0, colours, ImageDithering.None));
		// Pixels map to bits left to right, so the first 8 pixels fill the first byte.
		assertEquals("Q0,0,2,1\n\0\u00FF", sent());
	}

	@Test
	public void barcodes() {
		// The Readable choice becomes the field before the data: Bottom_Left gives 1, Top_Right 6,
		// None 0 and Bottom_Centered 3.
		Brivenor.Bar_1D(Brivenor.BarCodeType.ISBT, 10, 20, 2, 4, 50, 0, Brivenor.Readable.Bottom_Left, "A1");
		Brivenor.Bar_1D(Brivenor.BarCodeType.Code128_Auto, 1, 2, 3, 4, 5, 6, Brivenor.Readable.Top_Right, "B");
		assertEquals("BQI,10,20,2,4,50,0,1,A1\r\nBQ,1,2,3,4,5,6,6,B\r\n", sent());
		Brivenor.Bar_GS1Databar(Brivenor.BarGS1Type.Omnidir, 1, 2, 3, 4, 5, 0, Brivenor.Readable.None, "01");
		Brivenor.Bar_GS1Databar(Brivenor.BarGS1Type.Expanded_Stacked, 1, 2, 3, 4, 5, 0, Brivenor.Readable.Bottom_Centered, "01");
		assertEquals("B50,1,2,3,4,5,0,0,01\r\nB56,1,2,3,4,5,0,3,01\r\n", sent());
	}

	@Test
	public void twoDimensionalCodes() {
		Brivenor.Bar_PDF147(1, 2, 3, 4, 5, 6, 7, 8, "ABC");
		Brivenor.Bar_Maxicode(1, 2, 3, 4, 2, 5, "O", 6, 7, "MX");
		Brivenor.Bar_DataMatrix(1, 2, 3, "T", "DMX");
		Brivenor.Bar_QRCode(1, 2, 3, 4, "M", 0, 5, 6, "QRDATA");
		Brivenor.Bar_Aztec(1, 2, 3, 4, "F", 5, "O", "AZ");
		// For every code but Maxicode the data's length is sent as a count. It goes before the
		// last number for PDF417 and last for the others, and the data follows after LF for PDF417
		// and after CR for the rest.
		assertEquals("P1,2,3,4,5,6,7,3,8\nABC\r\nM1,2,3,4,2,5,O,6,7,MX\r\nXRB1,2,3,T,3\rDMX\r\nW1,2,3,4,M,0,5,6,6\rQRDATA\r\nZ1,2,3,4,F,5,O,2\rAZ\r\n", sent());
	}

	@Test
	public void printerFonts() throws Exception {
		Brivenor.InternalFont_TextOut(Brivenor.InternalFontID.C, 1, 2, 3, 4, 0, "TXT", "N");
		Brivenor.SoftFont_TextOut(Brivenor.DownloadFontID.B, 1, 2, 3, 4, 0, "TXT", "R");
		Brivenor.TrueTypeFont_TextOut(Brivenor.DownloadFontID.None, 1, 2, 3, 4, 0, "TXT", "N");
		Brivenor.TrueTypeFont_TextOut(Brivenor.DownloadFontID.A, 1, 2, 3, 4, 0, "TXT", "N");
		assertEquals("AC,1,2,3,4,0,TXT,N\r\nVB,1,2,3,4,0,TXT,R\r\nAT,1,2,3,4,0,TXT,0,0,N\r\nATA,1,2,3,4,0,TXTE,A,0,N\r\n", sent());
		Brivenor.AsiaFont_TextOut(Brivenor.AsianFontID.Z1, 1, 2, 1, 1, 0, "\u4E2D\u6587", "N", Brivenor.AsiaEncoding.BIG5);
		// Compared as raw bytes, so the BIG5 encoding itself is checked.
		assertArrayEquals("AZ1,1,2,1,1,0,\u4E2D\u6587,N\r\n".getBytes("BIG5"), printer.received());
	}

	@Test
	public void textDrawnOnTheDevice() {
		assertTrue(Brivenor.ecTextOut(5, 6, Typeface.DEFAULT, Typeface.NORMAL, 24, 0, false, false, false, "Hi"));
		// ecTextOut renders the text into a Q image, and qSize reads its size; 24-point text is
		// expected to be more than 20 rows tall.
		assertTrue(qSize(sent())[1] > 20);
		Brivenor.ecTextOut(5, 6, FONT, 24, 0, false, false, false, "Hi");
		int[] smallSize = qSize(sent());
		assertTrue(Brivenor.ecTextOut(5, 6, FONT, 24, 0, false, false, false, "Hi there, wide"));
		int[] wideSize = qSize(sent());
		assertTrue(wideSize[0] > smallSize[0] + 5);
		assertEquals(smallSize[1], wideSize[1]);
		// rotated by 90 the width becomes the height
		Brivenor.ecTextOut(5, 6, FONT, 24, 90, false, false, false, "Hi there, wide");
		// Width in bytes times 8 rounds up to a whole byte, hence the tolerance of 8 pixels.
		assertEquals(wideSize[1], qSize(sent())[0] * 8, 8);

		Brivenor.ecTextOutWordWrap(0, 0, FONT, 24, 100, 0, false, false, false, "one two three four");
		int[] wrapped = qSize(sent());
		// A 100-pixel width rounds up to 13 bytes a row, and the four words wrap onto more than
		// two lines.
		assertEquals(13, wrapped[0]);
		assertTrue(wrapped[1] > 2 * smallSize[1]);

		assertTrue(Brivenor.ecTextDownload(FONT, 24, 0, false, false, false, "T1", "Hi"));
		String text = sent();
		// ~Eb,T1, is 7 chars, so the declared length starts at index 7. Exactly that many BMP
		// bytes must follow the CR LF, with nothing after.
		int length = Integer.parseInt(text.substring(7, text.indexOf("\r\n")));
		assertTrue(text.startsWith("~Eb,T1,"));
		assertEquals(text.indexOf("\r\n") + 2 + length, text.length());
		assertTrue(text.substring(text.indexOf("\r\n") + 2).startsWith("BM"));
	}

	/** Bytes a row and rows of a Q image; checks that exactly that much data follows. */
	static int[] qSize(String text) {
		// substring(1) skips the Q; the third and fourth fields are bytes a row and rows.
		String[] head = text.substring(1, text.indexOf('\n')).split(",");
		int[] size = {Integer.parseInt(head[2]), Integer.parseInt(head[3])};
		assertEquals(text.indexOf('\n') + 1 + size[0] * size[1], text.length());
		return size;
	}

	@Test
	public void statusAndResolution() {
		printer.reply("04\r\n");
		assertEquals("04\r\n", Brivenor.CheckStatus());
		printer.reply("EEPROM[24]=156\r\n");
		assertEquals(300, Brivenor.getPrinterDPI());
		printer.reply("EEPROM[24]=104\r\n");
		assertEquals(203, Brivenor.getPrinterDPI());
		printer.reply("EEPROM[24]=312\r\n");
		assertEquals(600, Brivenor.getPrinterDPI());
		printer.reply("EEPROM[23]=312\r\n");
		// Only entry 24 of the EEPROM reply is accepted; another index gives -1.
		assertEquals(-1, Brivenor.getPrinterDPI());
		assertTrue(sent().contains("~~INTERNALCOMMANDM5,24\r\n"));
	}

	@Test
	public void debugLevelsAndVersion() {
		assertEquals("1.0.1", Brivenor.getVersion());
		int[][] expected = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
		// Per the expected counts, bit 0 of the level turns on one debug entry and bit 1 one error
		// entry for the CLS and writeByte pair.
		for (int level = 0; level < 4; level++) {
			Brivenor.debug(level);
			ShadowLog.clear();
			Brivenor.sendCommand("CLS");
			Brivenor.writeByte(new byte[] {1});
			assertEquals(expected[level][0], ShadowLog.getLogsForTag("Brivenor JAR").stream().filter(l -> l.type == Log.DEBUG).count());
			assertEquals(expected[level][1], ShadowLog.getLogsForTag("Brivenor JAR").stream().filter(l -> l.type == Log.ERROR).count());
		}
		// Level 9 still logs exactly one entry for a command, and the command is still sent.
		Brivenor.debug(9);
		ShadowLog.clear();
		Brivenor.sendCommand("CLS");
		assertEquals(1, ShadowLog.getLogsForTag("Brivenor JAR").size());
		assertFalse(sent().isEmpty());
	}
}
