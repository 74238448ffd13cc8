package com.brivenor;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.StrictMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class Brivenor {
	private static final String TAG = "Brivenor JAR";
	private static boolean usbConnected;
	private static boolean socketConnected;
	private static boolean bleConnected;
	private static boolean debugEnabled;
	private static boolean verboseEnabled;

	private static String mediaCommand;

	private static Context context;

	/**
	 * Must be called before openport with type 3 or 4.
	 */
	public static void getMainContext(Context mainContext) {
		context = mainContext;
	}

	/**
	 * debug level set
	 * 0->disable all debug
	 * 1->enable debug
	 * 2->enable debug verbose
	 * 3->enable all debug
	 *
	 * @param level 0,1,2,3
	 */
	public static void debug(int level) {
		// Values outside 0..3 leave both flags unchanged. Level 2 enables only the verbose logs.
		switch (level) {
		case 0:
			debugEnabled = false;
			verboseEnabled = false;
			break;

		case 1:
			debugEnabled = true;
			verboseEnabled = false;
			break;

		case 2:
			debugEnabled = false;
			verboseEnabled = true;
			break;

		case 3:
			debugEnabled = true;
			verboseEnabled = true;
			break;
		}

		if (debugEnabled) {
			Log.d(TAG, "debug()");
		}
	}

	/**
	 * Selects insecure RFCOMM in openBT and decides which socket closeBT closes.
	 */
	public static boolean Insb = false;
	/***** Bluetooth UUID Setting ******/
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BluetoothAdapter btAdapter = null;
	private static BluetoothSocket btSocket = null;
	private static BluetoothSocket btInsecureSocket = null;

	private static Socket WFsocket = null;
	private static SocketAddress WFaddress = null;
	private static InetAddress server = null;
	private static int port = 9100;

	private static OutputStream goutStream;
	private static InputStream mmInStream;

	private static File file;
	private static FileInputStream datastream;
	private static byte[] buf;

	private static ArrayList<Byte> bmpbyteArray = null;
	private static Bluetooth_LE bluetooth_le = null;

	private static UsbManager usbManager = null;
	private static UsbDevice usbDevice = null;
	private static UsbInterface usbInterface = null;
	private static UsbDeviceConnection usbDeviceConnection = null;
	private static PendingIntent permissionIntent;
	private static UsbEndpoint USB_IN = null;
	private static UsbEndpoint USB_OUT = null;

	private LinkedHashMap<BarCodeType, String> Bar1DType = new LinkedHashMap<BarCodeType, String>() {
		{
			put(BarCodeType.Code39_Extended, "BA");
			put(BarCodeType.Code39_ExtendedCheck, "BA2");
			put(BarCodeType.Code39, "BA3");
			put(BarCodeType.Code39_Check, "BA4");
			put(BarCodeType.Code39_ExtendedCheckS, "BA5");
			put(BarCodeType.Code39_ExtendedS, "BA6");
			put(BarCodeType.Logmars, "BA7");
			put(BarCodeType.EAN8, "BB");
			put(BarCodeType.EAN8_Add2, "BC");
			put(BarCodeType.EAN8_Add5, "BD");
			put(BarCodeType.EAN13, "BE");
			put(BarCodeType.EAN13_Add2, "BF");
			put(BarCodeType.EAN13_Add5, "BG");
			put(BarCodeType.UPCA, "BH");
			put(BarCodeType.UPCA_Add2, "BI");
			put(BarCodeType.UPCA_Add5, "BJ");
			put(BarCodeType.UPCE, "BK");
			put(BarCodeType.UPCE_Add2, "BL");
			put(BarCodeType.UPCE_Add5, "BM");
			put(BarCodeType.I2of5, "BN");
			put(BarCodeType.I2of5_CheckDigit, "BN2");
			put(BarCodeType.I2of5_CheckDigitNoRead, "BN3");
			put(BarCodeType.I2of5_Standard, "BN4");
			put(BarCodeType.I2of5_Industrial, "BN5");
			put(BarCodeType.Codabar, "BO");
			put(BarCodeType.Code93, "BP");
			put(BarCodeType.Code128_Auto, "BQ");
			put(BarCodeType.Code128_Subset, "BQ2");
			put(BarCodeType.ISBT, "BQI");
			put(BarCodeType.UCC_128, "BR");
			put(BarCodeType.PostNET, "BS");
			put(BarCodeType.Plant11_13, "BS1");
			put(BarCodeType.JPPostnet, "BS2");
			put(BarCodeType.ITF14, "BT");
			put(BarCodeType.EAN128, "BU");
			put(BarCodeType.RPS128, "BV");
			put(BarCodeType.HIBC, "BX");
			put(BarCodeType.MSI_1MOD10, "BY");
			put(BarCodeType.MSI_2MOD10, "BY2");
			put(BarCodeType.MSI_1MOD1110, "BY3");
			put(BarCodeType.MSI_NoDigitCheck, "BY4");
			put(BarCodeType.I2of5_ShippingBearerBars, "BZ");
			put(BarCodeType.UCC_EAN128_KMART, "B1");
			put(BarCodeType.UCC_EAN128_RANDOM, "B2");
			put(BarCodeType.Telepen, "B3");
			put(BarCodeType.FIM, "B4");
			put(BarCodeType.Plessey, "B7");
			put(BarCodeType.GermanPost, "B001");
		}
	};

	private LinkedHashMap<String, String> Barcode_GS1 = new LinkedHashMap<String, String>() {
		{
			put("Omnidirectional", "B50");
			put("Truncated", "B51");
			put("Stacked", "B52");
			put("Stacked Omnidir", "B53");
			put("Limited", "B54");
			put("Expanded", "B55");
			put("Expanded Stacked", "B56");
		}
	};

	private LinkedHashMap<String, String> Barcode_Maxicode = new LinkedHashMap<String, String>() {
		{
			put("Mode 2", "2");
			put("Mode 3", "3");
			put("Mode 4", "4");
			put("Mode 6", "6");
		}
	};

	private HashMap<String, String> CheckTable = new HashMap<String, String>() {
		{
			put("00\r\n", "Ready");
			put("01\r\n", "Media Empty or Media Jam");
			put("02\r\n", "Media Empty or Media Jam");
			put("03\r\n", "Ribbon Empty");
			put("04\r\n", "Printhead Up ( Open )");
			put("05\r\n", "Rewinder Full");
			put("06\r\n", "File System Full");
			put("07\r\n", "File Name Not Found");
			put("08\r\n", "Duplicate Name");
			put("09\r\n", "Syntax Error");
			put("10\r\n", "Cutter JAM");
			put("11\r\n", "Extended Memory Not Found");
			put("20\r\n", "Pause");
			put("21\r\n", "In Setting Mode");
			put("22\r\n", "In Keyboard Mode");
			put("50\r\n", "Printer is Printing");
			put("60\r\n", "Data in Process");
		}
	};

	/**
	 * When using the open function, you must assign the connection method to
	 * connect to the printer. sendCommand, write, and read functions are not
	 * executable until the open function is executed
	 *
	 * @return true->open success false->open failure
	 */
	public static boolean openport(String address, int type) {

		if (debugEnabled) {
			Log.d(TAG, "open()");
		}

		// type 1 is WiFi (address "host" or "host:port"), 2 is Bluetooth RFCOMM (device address),
		// 3 is USB (address ignored) and 4 is BLE. Any other type returns false and leaves all
		// flags as they were.
		switch (type) {
		case 1:
			if (debugEnabled) {
				Log.d(TAG, "Wifi");
			}
			// Replacing the thread policy drops any policy set before, including a default that
			// kills network calls on the main thread. This one only logs, so openWiFi can connect
			// from the calling thread. The VM policy is process-wide and kills the process on a
			// leaked SQLite object.
			StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(tp);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

			socketConnected = openWiFi(address);
			usbConnected = false;
			bleConnected = false;
			return socketConnected;
		case 2:
			if (debugEnabled)
				Log.d(TAG, "Bluetooth");
			socketConnected = openBT(address);
			usbConnected = false;
			bleConnected = false;
			return socketConnected;
		case 3:
			if (debugEnabled)
				Log.d(TAG, "USB");
			usbConnected = set_USB();
			socketConnected = false;
			bleConnected = false;
			return usbConnected;
		case 4:
			if (debugEnabled)
				Log.d(TAG, "BLE");
			// BLE and USB both need the Context passed to getMainContext before openport.
			bluetooth_le = new Bluetooth_LE(context);
			bleConnected = bluetooth_le.ConnectBLE(address);
			socketConnected = false;
			usbConnected = false;
			return bleConnected;
		}
		return false;
	}

	/**
	 * Chooses the link to close by which object is non-null, in the order WiFi socket, Bluetooth
	 * socket, BLE, then USB. The streams are cleared first.
	 */
	public static boolean close() throws IOException {
		if (debugEnabled) {
			Log.d(TAG, "close()");
		}

		goutStream = null;
		mmInStream = null;

		if (WFsocket != null) {
			return closeWiFi();
		} else if (btSocket != null || btInsecureSocket != null) {
			return closeBT();
		} else if (bluetooth_le != null) {
			return closeBLE();
		} else if (usbManager != null) {
			// The USB branch needs usbManager and usbDevice from an earlier set_USB, and closes
			// the connection that sending opened, if any.
			if (usbDeviceConnection == null)
				usbDeviceConnection = usbManager.openDevice(usbDevice);
			if (usbDeviceConnection != null) {
				return closeUSB();
			}
		}
		return false;
	}

	public static ArrayList<String> WiFiPrinterSearch() {
		UDP_ScanPrinter Udp = new UDP_ScanPrinter();
		return Udp.Scan();
	}

	/**
	 * Send Command By String
	 *
	 * @param cmd The String of command
	 * @return true->send success false->send failure
	 */
	public static boolean sendCommand(String cmd) {
		if (debugEnabled) {
			Log.d(TAG, "sendCommand()");
		}

		// Appends CRLF and encodes with the platform default charset.
		return sendFunction((cmd + "\r\n").getBytes());
	}

	/**
	 * Send Command By String
	 *
	 * @param cmd The String of command
	 * @param CharsetName Ex: "BIG5", "UTF-8", etc
	 * @return true->send success false->send failure
	 */
	public static boolean sendCommand(String cmd, String CharsetName) {
		if (debugEnabled) {
			Log.d(TAG, "UTF8_2_other()");
		}

		try {
			// An unknown charset name sends nothing and returns false.
			return sendFunction((cmd + "\r\n").getBytes(CharsetName));
		} catch (UnsupportedEncodingException e) {
		}
		return false;
	}

	/**
	 * Send print data By Byte Array
	 * 
	 * @param data The byte array of data
	 * @return true->send success false->send failure
	 */
	public static boolean writeByte(byte[] data) {

		if (verboseEnabled) {
			Log.e(TAG, "send Bytes");
		}

		// Sends the bytes as given, with no line ending added.
		return sendFunction(data);
	}

	/**
	 * Read response data. After sending a command, the read method needs to be
	 * executed to get a returned String value.
	 * 
	 * @param ReadData String array
	 * @return returned bytes
	 */
	public static int read(String[] ReadData) {
		// The return counts decoded characters in the platform default charset, which can differ
		// from the byte count for non-ASCII replies. ReadData[0] is left untouched when nothing
		// arrives.
		int bytes;
		byte[] mmBuffer = ReadFunction();

		if (mmBuffer != null) {
			ReadData[0] = new String(mmBuffer, 0, mmBuffer.length);
			bytes = ReadData[0].length();
		} else {
			bytes = 0;
		}

		return bytes;
	}

	/**
	 * Read response data. After sending a command, the read method needs to be
	 * executed to get a returned byte array.
	 * 
	 * @param ReadData Byte array
	 * @return returned bytes
	 */
	public static int readByte(byte[] ReadData) {
		// ReadData must be long enough for the whole reply; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		int bytes;
		byte[] mmBuffer = ReadFunction();

		if (mmBuffer != null) {
			for (int i = 0; i < mmBuffer.length; i++) {
				ReadData[i] = mmBuffer[i];
			}
			bytes = mmBuffer.length;
		} else {
			bytes = 0;
		}

		return bytes;
	}

	/**
	 * ^Q : Media
	 * 
	 * @param m : First ^Q value
	 * @param o : ^H value
	 * @param p : ^S value
	 * @param pm : Layout of the ^Q command (0, 1 or 2)
	 * @param n : Second ^Q value
	 * @param q : Third ^Q value, used when pm is 2
	 * @return true->send success false->send failure
	 */
	public static boolean setup(String m, String o, String p, String pm, String n, String q) {
		if (debugEnabled) {
			Log.d(TAG, "setup()");
		}

		// pm selects the ^Q layout; values other than 0, 1 and 2 reuse mediaCommand from the
		// previous call. Example: pm "1", m "50", n "3", o "10", p "4" sends
		// "^Q50,0,3\r\n^H10\r\n^S4\r\n". A non-numeric pm throws NumberFormatException.
		if (Integer.parseInt(pm) == 0) {
			mediaCommand = "^Q" + m + "," + n + "\r\n" + "^H" + o + "\r\n" + "^S" + p;
		}
		if (Integer.parseInt(pm) == 1) {
			mediaCommand = "^Q" + m + ",0," + n + "\r\n" + "^H" + o + "\r\n" + "^S" + p;
		}
		if (Integer.parseInt(pm) == 2) {
			mediaCommand = "^Q" + m + "," + n + "," + q + "\r\n" + "^H" + o + "\r\n" + "^S" + p;
		}

		return sendCommand(mediaCommand);
	}

	/**
	 * @param filePath Label program file
	 * @return true->send success false->send failure
	 * @throws FileNotFoundException The exception of file not found.
	 */
	public static boolean printCmdFile(String filePath) throws FileNotFoundException {
		if (debugEnabled) {
			Log.d(TAG, "printCmdFile()");
		}

		// Sends the file raw, with no CRLF added. Only what a single read returns is sent, at most
		// 65536 bytes.
		file = new File(filePath);

		datastream = new FileInputStream(file);
		int filesize = readFileonce();
		byte[] setupdata = new byte[filesize];

		
		if(verboseEnabled) {
			Log.d( TAG , Integer.toString(filesize) );
		}

		for (int i = 0; i < filesize; i++) {
			setupdata[i] = buf[i];
		}

		return writeByte(setupdata);
	}

	/**
	 * Download a image file to BriveNor printer, the image type can be bmp/pcx/png
	 * 
	 * @param imageName Image name
	 * @param filePath Image path
	 * @return true->send success false->send failure
	 * @throws FileNotFoundException The exception of file not found.
	 */
	public static boolean loadImage(String filePath, String imageName) throws FileNotFoundException {

		if (debugEnabled) {
			Log.d(TAG, "loadImage()");
		}

		byte[] temp = null;
		// The old image is deleted first. This is sent even when the extension is unsupported and
		// the method then throws.
		sendCommand("~MDELG," + imageName);
		// Extensions match only in all lower or all upper case, so "Logo.Bmp" matches nothing.
		if (filePath.endsWith("bmp") || filePath.endsWith("BMP")) {
			temp = ImageFile(filePath);
			// The header gives the payload byte count. The data follows in a later write with a
			// closing CRLF.
			sendCommand("~EB," + imageName + "," + temp.length);
		} else if (filePath.endsWith("pcx") || filePath.endsWith("PCX")) {
			temp = ImageFile(filePath);
			sendCommand("~EP," + imageName + "," + temp.length);
		} else if (filePath.endsWith("png") || filePath.endsWith("PNG")) {
			// A PNG is turned gray, converted to a 1-bit BMP and announced with ~Eb instead of
			// ~EB.
			temp = BMPformat(setPNG(BitmapFactory.decodeFile(filePath)));
			sendCommand("~Eb," + imageName + "," + temp.length);
		}

		if (temp == null)
			throw new FileNotFoundException();

		String endCommand = "\r\n";
		byte[] endcmdByte = endCommand.getBytes();

		ByteBuffer endlength = ByteBuffer.allocate(temp.length + endcmdByte.length);
		endlength.put(temp);
		endlength.put(endcmdByte);

		temp = endlength.array();

		return writeByte(temp);
	}

	/**
	 * Dither an image file and download it to BriveNor printer as a monochrome bmp
	 * 
	 * @param imageName Image name
	 * @param filePath Image path
	 * @param imageDithering Mode
	 * @return true->send success false->send failure
	 * @throws FileNotFoundException The exception of file not found.
	 */
	public static boolean loadImage(String filePath, String imageName, ImageDithering imageDithering) throws FileNotFoundException {

		Bitmap bm = BitmapFactory.decodeFile(filePath);

		if (bm == null) {
			throw new FileNotFoundException();
		}

		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();

		int argb[] = new int[bmWidth * bmHeight];
		bm.getPixels(argb, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		// None, Cluster and Dipersed threshold each pixel on its own. Diffusion carries each
		// pixel's error to its neighbours.
		switch (imageDithering) {
		case None:
		case Cluster:
		case Dipersed:
			for (int h = 0; h < bmHeight; h++) {
				for (int w = 0; w < bmWidth; w++) {
					int index = h * bmWidth + w;
					argb[index] = GetGrayDither(argb[index], w, h, imageDithering);
				}
			}
			break;
		case Diffusion:
			// Initial quantization and quantization error
			// matrices
			int[][] err = new int[bmWidth][bmHeight];
			// Same serpentine error diffusion as putImage(x, y, bm). Keep both copies in step.
			for (int y = 0; y < bmHeight; y++) {
				if ((y & 1) == 0) {
					/* left -> right */
					for (int x = 0; x < bmWidth; x++) {
						int argbindex = y * bmWidth + x;
						int argbIn = argb[argbindex];
						int glevel = 255 - GetGrayLevel(argbIn);

						err[x][y] += glevel;

						if (err[x][y] >= 255) {
							err[x][y] = err[x][y] - 255;
							argb[argbindex] = 0xFF000000;
						} else
							argb[argbindex] = 0xFFFFFFFF;

						/* spread the error */
						err[x][y] /= 16;
						if (x < bmWidth - 1)
							err[x + 1][y] += err[x][y] * 7;
						if (y < bmHeight - 1) {
							err[x][y + 1] += err[x][y] * 5;
							if (x > 0)
								err[x - 1][y + 1] += err[x][y] * 3;
							if (x < bmWidth - 1)
								err[x + 1][y + 1] += err[x][y];
						}
					}
				} else {
					/* right -> left */
					for (int x = bmWidth - 1; x >= 0; x--) {
						int argbindex = y * bmWidth + x;
						int argbIn = argb[argbindex];
						int glevel = 255 - GetGrayLevel(argbIn);

						err[x][y] += glevel;

						if (err[x][y] >= 255) {
							err[x][y] = err[x][y] - 255;
							argb[argbindex] = 0xFF000000;
						} else
							argb[argbindex] = 0xFFFFFFFF;

						/* spread the error */
						err[x][y] /= 16;
						if (x > 0)
							err[x - 1][y] += err[x][y] * 7;
						if (y < bmHeight - 1) {
							err[x][y + 1] += err[x][y] * 5;
							if (x < bmWidth - 1)
								err[x + 1][y + 1] += err[x][y] * 3;
							if (x > 0)
								err[x - 1][y + 1] += err[x][y];
						}
					}
				}
			}
			break;
		}

		bm = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
		bm.setPixels(argb, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		byte[] temp = BMPformat(bm);

		// The delete, the ~EB header and the BMP go out in one write. This header ends with "\n"
		// only, and no CRLF follows the data.
		byte[] cmd1 = ("~MDELG," + imageName + "\r\n").getBytes();
		
		byte[] cmd2 = ("~EB," + imageName + "," + temp.length + "\n").getBytes();

		ByteBuffer cmdbyte = ByteBuffer.allocate(cmd1.length + cmd2.length + temp.length);
		cmdbyte.put(cmd1);
		cmdbyte.put(cmd2);
		cmdbyte.put(temp);

		temp = cmdbyte.array();

		return writeByte(temp);
	}

	/**
	 * Download a Bitmap data to BriveNor printer
	 * 
	 * @param x The x direction of the image
	 * @param y The y direction of the image
	 * @param bm Bitmap Image
	 * @return true->send success false->send failure
	 */
	public static boolean putImage(int x, int y, Bitmap bm) {
		int bmHeight = bm.getHeight();
		int bmWidth = bm.getWidth();
		int argb[] = new int[bmHeight * bmWidth];

		bm.getPixels(argb, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		// Initial quantization and quantization error
		// matrices
		int[][] err = new int[bmWidth][bmHeight];
		for (int h = 0; h < bmHeight; h++) {
			if ((h & 1) == 0) {
				/* left -> right */
				for (int w = 0; w < bmWidth; w++) {
					int argbindex = h * bmWidth + w;
					int argbIn = argb[argbindex];
					// GetGrayLevel maps a fully transparent 0 pixel to 255, so transparent areas
					// print white. This includes the corners added when drawText rotates a bitmap.
					int glevel = 255 - GetGrayLevel(argbIn);

					err[w][h] += glevel;

					// A pixel prints black once its darkness plus inherited error reaches 255. The
					// excess over 255 stays as error.
					if (err[w][h] >= 255) {
						err[w][h] = err[w][h] - 255;
						argb[argbindex] = 0xFF000000;
					} else
						argb[argbindex] = 0xFFFFFFFF;

					/* spread the error */
					err[w][h] /= 16;
					if (w < bmWidth - 1)
						err[w + 1][h] += err[w][h] * 7;
					if (h < bmHeight - 1) {
						err[w][h + 1] += err[w][h] * 5;
						if (w > 0)
							err[w - 1][h + 1] += err[w][h] * 3;
						if (w < bmWidth - 1)
							err[w + 1][h + 1] += err[w][h];
					}
				}
			} else {
				/* right -> left */
				for (int w = bmWidth - 1; w >= 0; w--) {
					int argbindex = h * bmWidth + w;
					int argbIn = argb[argbindex];
					int glevel = 255 - GetGrayLevel(argbIn);

					err[w][h] += glevel;

					if (err[w][h] >= 255) {
						err[w][h] = err[w][h] - 255;
						argb[argbindex] = 0xFF000000;
					} else
						argb[argbindex] = 0xFFFFFFFF;

					/* spread the error */
					err[w][h] /= 16;
					if (w > 0)
						err[w - 1][h] += err[w][h] * 7;
					if (h < bmHeight - 1) {
						err[w][h + 1] += err[w][h] * 5;
						if (w < bmWidth - 1)
							err[w + 1][h + 1] += err[w][h] * 3;
						if (w > 0)
							err[w - 1][h + 1] += err[w][h];
					}
				}
			}
		}

		// Bytes per row is the width rounded up to whole bytes: width 20 gives 3.
		int bytes = bmWidth / 8;
		if (bmWidth % 8 != 0)
			bytes++;

		ArrayList<Byte> dataByte = new ArrayList<Byte>();
		// Q header fields are x, y, bytes per row and rows, and exactly bytes * height raw bytes
		// must follow. Example: a 20 x 10 bitmap at 0,0 sends "Q0,0,3,10\n" and then 30 data
		// bytes.
		String s = "Q" + x + "," + y + "," + bytes + "," + bmHeight + "\n";
		byte[] result = s.getBytes();

		for (int i = 0; i < result.length; i++) {
			dataByte.add(result[i]);
		}

		// Pack 8 pixels per byte, MSB first; dark pixels become 1
		for (int y0 = 0; y0 < bmHeight; y0++) {
			for (int x0 = 0; x0 < bytes; x0++) {
				byte b = 0;
				for (int x2 = 0; x2 < 8; x2++) {
					b <<= 1;
					// Bits past the bitmap width stay 0, so they print nothing.
					if ((x0 * 8 + x2) < bmWidth)
						if (pixelBrightness(argb[y0 * bmWidth + x0 * 8 + x2]) < 127) {
							b |= 0x01;
						}
				}
				dataByte.add(b);
			}
		}

		byte[] tmpByte = new byte[dataByte.size()];
		for (int i = 0; i < dataByte.size(); i++) {
			tmpByte[i] = dataByte.get(i);
		}
		
		if (verboseEnabled) {
			Log.d(TAG + " putImage", Integer.toString(tmpByte.length));
		}
		return writeByte(tmpByte);
	}

	/**
	 * Download a Bitmap data to BriveNor printer
	 * 
	 * @param x The x direction of the image
	 * @param y The y direction of the image
	 * @param bm Bitmap Image
	 * @param imageDithering Mode
	 * @return true->send success false->send failure
	 */
	public static boolean putImage(int x, int y, Bitmap bm, ImageDithering imageDithering) {
		int bm_width, bm_height;

		switch (imageDithering) {
		case None:
		case Cluster:
		case Dipersed:
			bm_width = bm.getWidth();
			bm_height = bm.getHeight();

			int PixelData[] = new int[bm_height * bm_width];

			bm.getPixels(PixelData, 0, bm_width, 0, 0, bm_width, bm_height);

			for (int h = 0; h < bm_height; h++) {
				for (int w = 0; w < bm_width; w++) {
					int index = h * bm_width + w;
					PixelData[index] = GetGrayDither(PixelData[index], w, h, imageDithering);
				}
			}

			ArrayList<Byte> dataByte = new ArrayList<Byte>();
			int bytes = bm_width / 8;

			if (bm_width % 8 != 0)
				bytes++;
			String s = "Q" + x + "," + y + "," + bytes + "," + bm_height + "\n";
			byte[] result = s.getBytes();

			// Pack 8 pixels per byte, MSB first; dark pixels become 1
			for (int y0 = 0; y0 < bm_height; y0++) {
				for (int x0 = 0; x0 < bytes; x0++) {
					byte b = 0;
					for (int x2 = 0; x2 < 8; x2++) {
						b <<= 1;
						if ((x0 * 8 + x2) < bm_width)
							if (pixelBrightness(PixelData[y0 * bm_width + x0 * 8 + x2]) < 127) {
								b |= 0x01;
							}
					}
					dataByte.add(b);
				}
			}

			byte[] tmpByte = new byte[dataByte.size()];
			for (int i = 0; i < dataByte.size(); i++) {
				tmpByte[i] = dataByte.get(i);
			}
			
			// Header and pixel data go out in a single write.
			ByteBuffer the_sendcmd = ByteBuffer.allocate(result.length + tmpByte.length);
			the_sendcmd.put(result);
			the_sendcmd.put(tmpByte);

			return writeByte(the_sendcmd.array());
		case Diffusion:
			// Diffusion reuses putImage(x, y, bm), which always diffuses.
			return putImage(x, y, bm);
		}

		return false;
	}

	/**
	 * Draw bar code data
	 * 
	 * @param eType Bar code type
	 * @param nXPos X-- Coordinate value, unit: pixel
	 * @param nYPos Y -- Coordinate value, unit: pixel
	 * @param nNarrow Narrow bar width, unit: pixel
	 * @param nWide Wide bar width, unit: pixel
	 * @param nBarHeight Bar height, unit: pixel
	 * @param nOrientation Orientation (Bit 7, 6 of the command D), rotation angle (Clockwise)
	 * @param eReadable Readable text position (Bit 5, 4, 3 of the command D)
	 * @param szData Bar code data
	 */
	public static void Bar_1D(BarCodeType eType, int nXPos, int nYPos, int nNarrow, int nWide, int nBarHeight, int nOrientation, Readable eReadable, String szData) {
		// The prefix comes from the enum constant. eReadable is sent as its ordinal, so the order
		// of Readable constants is part of the command format.
		String cmd = eType.getType() + "," + nXPos + "," + nYPos + "," + nNarrow + "," + nWide + "," + nBarHeight + "," + nOrientation + "," + eReadable.ordinal() + "," + szData;

		sendCommand(cmd);
	}

	/**
	 * Draw GS1 Databar data
	 * 
	 * @param eType GS1 type
	 * @param nXPos X-- Coordinate value, unit: pixel
	 * @param nYPos Y -- Coordinate value, unit: pixel
	 * @param nNarrow Narrow bar width, unit: pixel
	 * @param nWide Wide bar width, unit: pixel
	 * @param nBarHeight Bar height, unit: pixel
	 * @param nOrientation Orientation (Bit 7, 6 of the command D), rotation angle (Clockwise)
	 * @param eReadable Readable text position (Bit 5, 4, 3 of the command D)
	 * @param szData Bar code data
	 */
	public static void Bar_GS1Databar(BarGS1Type eType, int nXPos, int nYPos, int nNarrow, int nWide, int nBarHeight, int nOrientation, Readable eReadable, String szData) {
		// "B5" plus the ordinal gives B50 to B56, so BarGS1Type must keep its declared order.
		String cmd = "B5" + eType.ordinal() + "," + nXPos + "," + nYPos + "," + nNarrow + "," + nWide + "," + nBarHeight + "," + nOrientation + "," + eReadable.ordinal() + "," + szData;

		sendCommand(cmd);
	}

	/**
	 * Draw PDF417 data
	 * 
	 * @param nCellWidth_X First command value
	 * @param nCellWidth_Y Second command value
	 * @param nCellHeight Third command value
	 * @param nCellAspect Fourth command value
	 * @param nLevel Security level
	 * @param nColumns Number of columns to encode
	 * @param nRows Number of rows to encode
	 * @param nXPos Value sent after the data length
	 * @param szData 2D PDF417 code data
	 */
	public static void Bar_PDF147(int nCellWidth_X, int nCellWidth_Y, int nCellHeight, int nCellAspect, int nLevel, int nColumns, int nRows, int nXPos, String szData) {
		// The length counts bytes in the platform default charset, the same encoding
		// sendCommand(String) uses. The count therefore matches the bytes actually sent.
		String cmd = "P" + nCellWidth_X + "," + nCellWidth_Y + "," + nCellHeight + "," + nCellAspect + "," + nLevel + "," + nColumns + "," + nRows + "," + szData.getBytes().length + "," + nXPos + "\n" + szData;

		sendCommand(cmd);
	}

	/**
	 * Draw MAXICODE data
	 * 
	 * @param nCellWidth_X First command value
	 * @param nCellWidth_Y Second command value
	 * @param nCellHeight Third command value
	 * @param nOrientation Fourth command value
	 * @param nMode Fifth command value
	 * @param nXPos Sixth command value
	 * @param szOption Option field
	 * @param nYPos Value sent after the option field
	 * @param nRows Value sent before the data
	 * @param szData 2D MAXICODE code data
	 */
	public static void Bar_Maxicode(int nCellWidth_X, int nCellWidth_Y, int nCellHeight, int nOrientation, int nMode, int nXPos, String szOption, int nYPos, int nRows, String szData) {
		String cmd = "M" + nCellWidth_X + "," + nCellWidth_Y + "," + nCellHeight + "," + nOrientation + "," + nMode + "," + nXPos + "," + szOption + "," + nYPos + "," + nRows + "," + szData;

		sendCommand(cmd);
	}

	/**
	 * Draw Data Matrix data
	 * 
	 * @param nCellWidth_X First command value
	 * @param nCellWidth_Y Second command value
	 * @param nCellHeight Third command value
	 * @param szTypeNo 2D code type
	 * @param szData 2D DataMatix code data
	 */
	public static void Bar_DataMatrix(int nCellWidth_X, int nCellWidth_Y, int nCellHeight, String szTypeNo, String szData) {
		// The data follows a bare CR after its byte length.
		String cmd = "XRB" + nCellWidth_X + "," + nCellWidth_Y + "," + nCellHeight + "," + szTypeNo + "," + szData.getBytes().length + "\r" + szData;

		sendCommand(cmd);
	}

	/**
	 * Draw QR Code data
	 * 
	 * @param nCellWidth_X First command value
	 * @param nCellWidth_Y Second command value
	 * @param nCellHeight Third command value
	 * @param nCellAspect Fourth command value
	 * @param szOptions :
	 *            H -- Level H High Reliability
	 *            Q -- Level Q High Reliability
	 *            M -- Level M Standard
	 *            L -- Level L High Density
	 * @param nMode Value sent after szOptions
	 * @param nXPos Value sent after nMode
	 * @param nYPos Value sent after the data length
	 * @param szData 2D QR code data
	 */
	public static void Bar_QRCode(int nCellWidth_X, int nCellWidth_Y, int nCellHeight, int nCellAspect, String szOptions, int nMode, int nXPos, int nYPos, String szData) {
		// As in Bar_DataMatrix, the byte length precedes nYPos and a bare CR separates the data.
		String cmd = "W" + nCellWidth_X + "," + nCellWidth_Y + "," + nCellHeight + "," + nCellAspect + "," + szOptions + "," + nMode + "," + nXPos + "," + szData.getBytes().length + "," + nYPos + "\r" + szData;

		sendCommand(cmd);
	}

	/**
	 * Draw AZTEC Code data
	 * 
	 * @param nCellWidth_X First command value
	 * @param nCellWidth_Y Second command value
	 * @param nCellHeight Third command value
	 * @param nCellAspect Fourth command value
	 * @param szModeFull Mode field
	 * @param nLayers AZTEC layers
	 * @param szOption Option field sent before the data length
	 * @param szData 2D AZTEC code data
	 */
	public static void Bar_Aztec(int nCellWidth_X, int nCellWidth_Y, int nCellHeight, int nCellAspect, String szModeFull, int nLayers, String szOption, String szData) {
		String cmd = "Z" + nCellWidth_X + "," + nCellWidth_Y + "," + nCellHeight + "," + nCellAspect + "," + szModeFull + "," + nLayers + "," + szOption + "," + szData.getBytes().length + "\r" + szData;

		sendCommand(cmd);
	}

	/**
	 * Printer status check
	 * 
	 * @return Status message
	 */
	public static String CheckStatus() {
		// Returns the raw reply including its line ending. It returns null when the send fails or
		// a socket gets no reply, and "" for an empty USB reply.
		String[] ReadStr = new String[1];
		String ReadData = null;
		int bytes = 0;
		if (sendCommand("~S,Check")) {
			bytes = read(ReadStr);
			if(verboseEnabled) {
				Log.d(TAG, Integer.toString(bytes));
			}
			ReadData = ReadStr[0];
		}
		return ReadData;
	}

	/**
	 * Print internal text data
	 * 
	 * @param eFontID Internal font name
	 * @param nXPos X-- Coordinate value, unit: pixel
	 * @param nYPos Y -- Coordinate value, unit: pixel
	 * @param nXMul Width multiplier
	 * @param nYMul Height multiplier
	 * @param nOrientation Orientation (Bit 7, 6 of the command D), rotation angle (Clockwise)
	 * @param szData Printer data
	 * @param szReversal true->Reverse false->Normal
	 */
	public static void InternalFont_TextOut(InternalFontID eFontID, int nXPos, int nYPos, int nXMul, int nYMul, int nOrientation, String szData, String szReversal) {
		String cmd = "A" + eFontID.toString() + "," + nXPos + "," + nYPos + "," + nXMul + "," + nYMul + "," + nOrientation + "," + szData + "," + szReversal;

		sendCommand(cmd);
	}

	/**
	 * Print Asian text data
	 * 
	 * @param eFontID Asian font name
	 * @param nXPos X-- Coordinate value, unit: pixel
	 * @param nYPos Y -- Coordinate value, unit: pixel
	 * @param nXMul Width multiplier
	 * @param nYMul Height multiplier
	 * @param nOrientation Orientation (Bit 7, 6 of the command D), rotation angle (Clockwise)
	 * @param szData Printer data
	 * @param szReversal true->Reverse false->Normal
	 * @param eCoding Charset used to encode the command
	 */
	public static void AsiaFont_TextOut(AsianFontID eFontID, int nXPos, int nYPos, int nXMul, int nYMul, int nOrientation, String szData, String szReversal, AsiaEncoding eCoding) {
		String cmd = "A" + eFontID.toString() + "," + nXPos + "," + nYPos + "," + nXMul + "," + nYMul + "," + nOrientation + "," + szData + "," + szReversal;

		// The charset name is the enum constant's name.
		sendCommand(cmd, eCoding.toString());
	}

	/**
	 * Print soft font text data
	 * 
	 * @param eSoftID Download soft font name
	 * @param nXPos X-- Coordinate value, unit: pixel
	 * @param nYPos Y -- Coordinate value, unit: pixel
	 * @param nXMul Width multiplier
	 * @param nYMul Height multiplier
	 * @param nOrientation Orientation (Bit 7, 6 of the command D), rotation angle (Clockwise)
	 * @param szData Printer data
	 * @param szReversal true->Reverse false->Normal
	 */
	public static void SoftFont_TextOut(DownloadFontID eSoftID, int nXPos, int nYPos, int nXMul, int nYMul, int nOrientation, String szData, String szReversal) {
		String cmd = "V" + eSoftID.toString() + "," + nXPos + "," + nYPos + "," + nXMul + "," + nYMul + "," + nOrientation + "," + szData + "," + szReversal;

		sendCommand(cmd);
	}

	/**
	 * Print TrueType font text data
	 * 
	 * @param eTTID Download TrueType font name. If you use it as a bitmap space then set to none.
	 * @param nXPos X-- Coordinate value, unit: pixel
	 * @param nYPos Y -- Coordinate value, unit: pixel
	 * @param nXMul Width multiplier
	 * @param nYMul Height multiplier
	 * @param nOrientation Orientation (Bit 7, 6 of the command D), rotation angle (Clockwise)
	 * @param szData Printer data
	 * @param szReversal true->Reverse false->Normal
	 */
	public static void TrueTypeFont_TextOut(DownloadFontID eTTID, int nXPos, int nYPos, int nXMul, int nYMul, int nOrientation, String szData, String szReversal) {
		String cmd = "";

		// None is matched by name. It sends "AT" with no font letter and "0,0" in the two fields
		// where a named font sends "E" after the data and then its name again.
		if (eTTID.toString().equals("None"))
			cmd = "AT" + "," + nXPos + "," + nYPos + "," + nXMul + "," + nYMul + "," + nOrientation + "," + szData + "," + "0" + "," + "0" + "," + szReversal;
		else
			cmd = "AT" + eTTID.toString() + "," + nXPos + "," + nYPos + "," + nXMul + "," + nYMul + "," + nOrientation + "," + szData + "E" + "," + eTTID.toString() + "," + "0" + "," + szReversal;

		sendCommand(cmd);
	}

	/**
	 * Draw the encoded text and download to the image cache input point for printing
	 * 
	 * @param posX X-- Coordinate value, unit: pixel
	 * @param posY Y -- Coordinate value, unit: pixel
	 * @param font Typeface
	 * @param style Typeface style
	 * @param textSize Text size
	 * @param rotation Rotation angle in degrees
	 * @param reversal true -> Reverse , false -> Unreverse
	 * @param underln true -> On , false -> Off
	 * @param strikeThru true -> On , false -> Off
	 * @param szData Printer data
	 * @return true->send success false->send failure
	 */
	public static boolean ecTextOut(int posX, int posY, Typeface font, int style, int textSize, int rotation, boolean reversal, boolean underln, boolean strikeThru, String szData) {

		Typeface tf = Typeface.create(font, style);

		return putImage(posX, posY, drawText(tf, textSize, rotation, reversal, underln, strikeThru, szData));
	}

	/**
	 * Draw the encoded text and download to the image cache input point for printing
	 * 
	 * @param posX X-- Coordinate value, unit: pixel
	 * @param posY Y -- Coordinate value, unit: pixel
	 * @param fontpath Font path
	 * @param textSize Text size
	 * @param rotation Rotation angle in degrees
	 * @param reversal true -> Reverse , false -> Unreverse
	 * @param underln true -> On , false -> Off
	 * @param strikeThru true -> On , false -> Off
	 * @param szData Printer data
	 * @return true->send success false->send failure
	 */
	public static boolean ecTextOut(int posX, int posY, String fontpath, int textSize, int rotation, boolean reversal, boolean underln, boolean strikeThru, String szData) {

		Typeface tf = Typeface.createFromFile(fontpath);

		return putImage(posX, posY, drawText(tf, textSize, rotation, reversal, underln, strikeThru, szData));
	}

	/**
	 * Draw the encoded text and download it to the printer as an image
	 * 
	 * @param font Typeface
	 * @param style Typeface style
	 * @param textSize Text size
	 * @param rotation Rotation angle in degrees
	 * @param reversal true -> Reverse , false -> Unreverse
	 * @param underln true -> On , false -> Off
	 * @param strikeThru true -> On , false -> Off
	 * @param szImageName Image name
	 * @param szData Printer data
	 * @return true->send success false->send failure
	 */
	public static boolean ecTextDownload(Typeface font, int style, int textSize, int rotation, boolean reversal, boolean underln, boolean strikeThru, String szImageName, String szData) {

		Typeface tf = Typeface.create(font, style);

		byte[] temp = BMPformat(drawText(tf, textSize, rotation, reversal, underln, strikeThru, szData));

		// The header goes through sendCommand with CRLF. The BMP bytes follow in a separate write
		// with no closing CRLF.
		sendCommand("~Eb," + szImageName + "," + temp.length);

		return writeByte(temp);
	}

	/**
	 * Draw the encoded text and download it to the printer as an image
	 * 
	 * @param fontpath Font path
	 * @param textSize Text size
	 * @param rotation Rotation angle in degrees
	 * @param reversal true -> Reverse , false -> Unreverse
	 * @param underln true -> On , false -> Off
	 * @param strikeThru true -> On , false -> Off
	 * @param szImageName Image name
	 * @param szData Printer data
	 * @return true->send success false->send failure
	 */
	public static boolean ecTextDownload(String fontpath, int textSize, int rotation, boolean reversal, boolean underln, boolean strikeThru, String szImageName, String szData) {

		Typeface tf = Typeface.createFromFile(fontpath);

		byte[] temp = BMPformat(drawText(tf, textSize, rotation, reversal, underln, strikeThru, szData));

		sendCommand("~Eb," + szImageName + "," + temp.length);

		return writeByte(temp);
	}

	/**
	 * Draw the encoded text and download to the image cache input point for printing
	 * 
	 * @param posX X-- Coordinate value, unit: pixel
	 * @param posY Y -- Coordinate value, unit: pixel
	 * @param font Typeface
	 * @param style Typeface style
	 * @param textSize Text size
	 * @param textWidth Text width base
	 * @param rotation Rotation angle in degrees
	 * @param reversal true -> Reverse , false -> Unreverse
	 * @param underln true -> On , false -> Off
	 * @param strikeThru true -> On , false -> Off
	 * @param szData Printer data
	 * @return true->send success false->send failure
	 */
	public static boolean ecTextOutWordWrap(int posX, int posY, Typeface font, int style, int textSize, int textWidth, int rotation, boolean reversal, boolean underln, boolean strikeThru, String szData) {

		Typeface tf = Typeface.create(font, style);

		return putImage(posX, posY, drawText_WordWrap(tf, textSize, textWidth, rotation, reversal, underln, strikeThru, szData));
	}

	/**
	 * Draw the encoded text and download to the image cache input point for printing
	 * 
	 * @param posX X-- Coordinate value, unit: pixel
	 * @param posY Y -- Coordinate value, unit: pixel
	 * @param fontpath Font path
	 * @param textSize Text size
	 * @param textWidth Text width base
	 * @param rotation Rotation angle in degrees
	 * @param reversal true -> Reverse , false -> Unreverse
	 * @param underln true -> On , false -> Off
	 * @param strikeThru true -> On , false -> Off
	 * @param szData Printer data
	 * @return true->send success false->send failure
	 */
	public static boolean ecTextOutWordWrap(int posX, int posY, String fontpath, int textSize, int textWidth, int rotation, boolean reversal, boolean underln, boolean strikeThru, String szData) {

		Typeface tf = Typeface.createFromFile(fontpath);

		return putImage(posX, posY, drawText_WordWrap(tf, textSize, textWidth, rotation, reversal, underln, strikeThru, szData));
	}

	/**
	 * Get Printer Driver DPI
	 * 
	 * @return Printer Driver DPI
	 */
	public static int getPrinterDPI() {
		// -1 means the send failed, no reply came, or the reply lacks "EEPROM[24]=". The number
		// after '=' must be one of the TPHWidth values.
		int result = -1;

		if (sendCommand("~~INTERNALCOMMANDM5,24")) {
			String[] ReadStr = new String[1];
			if (read(ReadStr) != 0 && ReadStr[0].contains("EEPROM[24]=")) {
				String tmpStr = ReadStr[0].substring(ReadStr[0].indexOf("=") + 1).replace("\r\n", "").trim();
				TPHWidth eWidth = TPHWidth.GetByValue(Integer.parseInt(tmpStr));
				switch (eWidth) {
				case TPH_8INCH_300:
				case TPH_4INCH_300:
				case TPH_2INCH_300:
					result = 300;
					break;
				case TPH_8INCH_200:
				case TPH_4INCH_200_104:
				case TPH_4INCH_200:
				case TPH_2INCH_200:
					// All 200-series heads report 203.
					result = 203;
					break;
				case TPH_4INCH_600:
					result = 600;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Builds a 1-bit BMP in memory: a 14-byte file header, a 40-byte info header, a two-entry
	 * palette, then the rows bottom-up, each padded to a multiple of 4 bytes. Bit value 1 means
	 * brighter than 127 and maps to the white palette entry. This is the reverse of the Q bitmap
	 * built in putImage, where 1 means dark.
	 */
	private static byte[] BMPformat(Bitmap mBitmap) {
		int w = 0;
		int h = 0;
		byte b1 = 0x00;

		w = mBitmap.getWidth();
		h = mBitmap.getHeight();

		int j = w / 8;
		int m = w % 8;

		int y = (j + (m == 0 ? 0 : 1));
		// z is the padding that rounds each row up to 4 bytes. Example: w = 100 gives j = 12, m =
		// 4, y = 13 pixel bytes, z = 3 and ew = 16.
		int z = y % 4 == 0 ? 0 : 4 - y % 4;
		int ew = (j + (m == 0 ? 0 : 1) + z);

		int tempImageData[] = new int[w * h];
		mBitmap.getPixels(tempImageData, 0, w, 0, 0, w, h);

		for (int y2 = 0; y2 < h; y2++) {
			for (int x = 0; x < w; x++) {
				int ThisPixel = y2 * w + x;
				tempImageData[ThisPixel] = pixelBrightness(tempImageData[ThisPixel]) > 127 ? 1 : 0;
			}
		}

		bmpbyteArray = new ArrayList<Byte>();
		// 62 is 14 + 40 header bytes plus 8 palette bytes. With ew = 16 and h = 50 the file is 862
		// bytes.
		int filesize = 62 + (ew * h);

		// Written little-endian, so the file starts with 'B' then 'M'.
		addShortBytes((short) 0x4D42);

		addIntBytes(filesize);

		addIntBytes(0);
		addIntBytes(62); // offset
		addIntBytes(40); // infosize
		addIntBytes(w);
		addIntBytes(h);

		// One plane, one bit per pixel.
		addShortBytes((short) 0x0001);
		addShortBytes((short) 0x0001);
		addIntBytes(0); // compression
		addIntBytes((ew) * h); // image size

		addIntBytes(0);
		addIntBytes(0);
		addIntBytes(0);
		addIntBytes(0);

		// Palette entry 0 is black and entry 1 (0x00FFFFFF) is white, each stored as blue, green,
		// red, reserved.
		addIntBytes(0);
		addIntBytes(16777215);
		

		// BMP rows are stored bottom-up, so the last bitmap row is written first.
		for (int y2 = h - 1; y2 >= 0; y2--) {
			for (int x = 0; x < j; x++) {
				byte b = 0x00;
				for (int s = 0; s < 8; s++) {
					int ThisPixel = y2 * w + x * 8 + s;

					b <<= 1;
					b |= tempImageData[ThisPixel];
				}
				bmpbyteArray.add(b);
			}
			// The leftover m pixels fill the high bits of one extra byte. Its low 8 - m bits stay
			// 0, which is the black palette entry.
			if (m != 0) {
				b1 = 0x00;
				for (int s = 0; s < m; s++) {
					int ThisPixel = y2 * w + j * 8 + s;

					b1 |= tempImageData[ThisPixel] << 7 - s;
				}
				bmpbyteArray.add(b1);
			}
			if (z != 0)
				for (int p = 0; p < z; p++)
					bmpbyteArray.add((byte) 0x00);
		}

		byte[] bytecode = new byte[bmpbyteArray.size()];

		for (int p = 0; p < bmpbyteArray.size(); p++) {
			bytecode[p] = bmpbyteArray.get(p);
		}
		return bytecode;
	}

	/**
	 * Appends little-endian bytes to bmpbyteArray. BMPformat resets that list before the header,
	 * so these helpers only make sense inside that call.
	 */
	private static void addShortBytes(short s) {
		bmpbyteArray.add((byte) (s & 0x00FF));
		bmpbyteArray.add((byte) ((s >> 8) & 0x00FF));
	}

	private static void addIntBytes(int i) {
		bmpbyteArray.add((byte) (i & 0xFF));
		bmpbyteArray.add((byte) ((i >> 8) & 0xFF));
		bmpbyteArray.add((byte) ((i >> 16) & 0xFF));
		bmpbyteArray.add((byte) ((i >> 24) & 0xFF));
	}

	private static boolean openWiFi(String address) {
		try {
			// Only an address with exactly one colon sets the port; any other form uses 9100.
			// Example: "printer-host:6101" connects to port 6101. The port is static and persists
			// between calls.
			String[] seg = address.split(":");

			if (seg.length == 2)
				port = Integer.parseInt(seg[1]);
			else
				port = 9100;

			server = InetAddress.getByName(seg[0]);

			if (verboseEnabled)
				Log.e(TAG, "InetAddress:" + server);

		} catch (IOException e) {
			if (verboseEnabled)
				Log.e(TAG, " Socket creation failed.", e);
			e.printStackTrace();
			if (verboseEnabled)
				Log.e(TAG, "+++ WifiAdapter.getDefaultAdapter +++");
			return false;
		}
		try {

			if (verboseEnabled)
				Log.e(TAG, "+ ABOUT TO SAND SOMETHING TO SERVER +");

			WFsocket = new Socket();
			WFsocket.setSendBufferSize(1024);
			WFsocket.connect(new InetSocketAddress(server, port));

			if (verboseEnabled)
				Log.e(TAG, "Socket to " + address + " is created");
		} catch (IOException e) {
			if (verboseEnabled)
				Log.e(TAG, "Socket creation failed.", e);
			try {
				closeWiFi();
			} catch (IOException e2) {
			}
			return false;
		}

		try {

			goutStream = WFsocket.getOutputStream();
			mmInStream = WFsocket.getInputStream();
		} catch (IOException e) {
			if (verboseEnabled)
				Log.e(TAG, "ON RESUME: Output&Input stream creation failed.", e);
			return false;
		}
		if (debugEnabled)
			Log.d(TAG, "Output&Input stream are created.");

		return true;
	}

	private static boolean openBT(String address) {
		String BTaddress;
		if (btAdapter != null)
			btAdapter = null;
		BTaddress = address;

		if (verboseEnabled)
			Log.e(TAG, "Bluetooth address: " + BTaddress);

		if (verboseEnabled)
			Log.e(TAG, "+++ BluetoothAdapter.getDefaultAdapter +++");

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = btAdapter.getRemoteDevice(BTaddress);

		if (verboseEnabled)
			Log.e(TAG, "+ ABOUT TO SAND SOMETHING TO SERVER +");

		try {
			// Insb selects the insecure RFCOMM socket, stored in btInsecureSocket instead of
			// btSocket. Keep Insb unchanged until close, because closeBT picks the socket by it.
			if (Insb == true)
				btInsecureSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			else
				btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);

		} catch (IOException e) {
			if (verboseEnabled)
				Log.e(TAG, " Socket creation failed.", e);

			return false;
		}

		// Discovery is cancelled before connecting because an ongoing scan slows down RFCOMM
		// connections.
		btAdapter.cancelDiscovery();

		try {
			if (Insb == true) {
				btInsecureSocket.connect();
				if (verboseEnabled)
					Log.e(TAG, "InscureBT connection established, data transfer link open.");
			} else {
				btSocket.connect();
				if (verboseEnabled)
					Log.e(TAG, "BT connection established, data transfer link open.");
			}

		} catch (IOException e) {
			if (verboseEnabled)
				Log.e(TAG, "Unable to create socket during connection failure", e);
			try {
				closeBT();
			} catch (IOException e2) {
			}
			return false;
		}

		try {
			if (Insb == true) {
				goutStream = btInsecureSocket.getOutputStream();
				mmInStream = btInsecureSocket.getInputStream();
			} else {
				goutStream = btSocket.getOutputStream();
				mmInStream = btSocket.getInputStream();
			}

		} catch (IOException e) {
			if (debugEnabled)
				Log.e(TAG, "ON RESUME: Output&Input stream creation failed.", e);
			return false;
		}
		if (debugEnabled)
			Log.d(TAG, "Output&Input stream are created.");
		return true;
	}

	/**
	 * Takes the first device with the product and vendor ids below, then an interface and its bulk
	 * endpoints. It returns true even when permission is still pending, because requestPermission
	 * only asks asynchronously.
	 */
	private static boolean set_USB() {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			if (verboseEnabled)
				Log.d(TAG, "USB Manager is null");
			return false;
		}

		// Set usbDevice
		HashMap<String, UsbDevice> usbHashMap = usbManager.getDeviceList();

		if (!usbHashMap.isEmpty()) {
			if (verboseEnabled)
				Log.d(TAG, "USB HashMap has Key & Value");

			for (UsbDevice device : usbHashMap.values()) {
				if (device.getProductId() == 0x0001 && device.getVendorId() == 0x195F) {
					usbDevice = device;

					if (verboseEnabled)
						Log.d(TAG, "Get The Device");
					break;
				}
			}
		}

		// Set usbInterface
		if (usbDevice != null) {
			// If no interface matches the printer class, subclass 1, protocol 2, the loop leaves
			// usbInterface on the last interface.
			for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
				usbInterface = usbDevice.getInterface(i);
				if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && usbInterface.getInterfaceSubclass() == 1 && usbInterface.getInterfaceProtocol() == 2) {
					break;
				}
			}

			if (verboseEnabled)
				Log.d(TAG, "Found the Interface");

			if (!usbManager.hasPermission(usbDevice)) {
				permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
				usbManager.requestPermission(usbDevice, permissionIntent);
			}

			// Set USB_IN & USB_OUT
			if (usbInterface != null) {
				for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
					UsbEndpoint ep = usbInterface.getEndpoint(j);
					// If several bulk endpoints exist, the last IN and the last OUT win.
					if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
							USB_IN = ep;
						}
						if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
							USB_OUT = ep;
						}
					}
				}

				if (USB_IN != null && USB_OUT != null) {
					if (verboseEnabled)
						Log.d(TAG, "Endpoint set success");
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	private static boolean closeWiFi() throws IOException {
		try {
			if (debugEnabled) {
				Log.d(TAG, "closeWiFi");
			}

			WFsocket.close();
			WFsocket = null;
			socketConnected = false;

		} catch (IOException e) {
			if (debugEnabled) {
				Log.e(TAG, "ON RESUME: Output stream creation failed.", e);
			}
			return false;
		}
		return true;
	}

	private static boolean closeBT() throws IOException {

		try {
			if (debugEnabled) {
				Log.d(TAG, "close Bluetooth");
			}

			if (Insb == true) {
				btInsecureSocket.close();
			} else {

				btSocket.close();
			}
			btAdapter = null;
			btSocket = btInsecureSocket = null;
			socketConnected = false;

		} catch (IOException e) {
			if (verboseEnabled) {
				Log.e(TAG, "ON RESUME: Output stream creation failed.", e);
			}
			return false;
		}

		return true;
	}

	/**
	 * Clears all USB state so that the next openport with type 3 repeats discovery.
	 */
	private static boolean closeUSB() {

		usbDeviceConnection.close();

		if (usbDeviceConnection != null) {
			usbDeviceConnection = null;
		}
		if (usbDevice != null) {
			usbDevice = null;
		}
		if (usbInterface != null) {
			usbInterface = null;
		}
		if (usbManager != null) {
			usbManager = null;
		}
		if (usbConnected) {
			usbConnected = false;
		}
		return true;
	}

	private static boolean closeBLE() {
		bluetooth_le.DisconnectBLE();
		bluetooth_le = null;
		bleConnected = false;
		return true;
	}

	/**
	 * Routes by flag in a fixed order: socket (WiFi or Bluetooth), then USB, then BLE. openport
	 * clears the other two flags, so only the most recently opened link is used.
	 */
	private static boolean sendFunction(byte[] SendData) {
		if (socketConnected) {
			try {
				goutStream.write(SendData);
			} catch (IOException e) {
				if (verboseEnabled)
					Log.e(TAG, "ON RESUME: Exception during write.", e);
				return false;
			}
			return true;
		} else if (usbConnected) {
			// The USB connection is opened on the first send and reused afterwards.
			if (usbDeviceConnection == null) {
				usbDeviceConnection = usbManager.openDevice(usbDevice);
			}

			// If claiming the interface fails, nothing is sent and false is returned.
			if (usbDeviceConnection.claimInterface(usbInterface, true)) {
				// --- USB Send Data !!------------------------------
				// ---- USB Max Package is limited to 16KBytes -----------
				if (SendData.length > USB_Max_Size) {
					int multiToSend = SendData.length / USB_Max_Size;
					int modifyToSend = SendData.length % USB_Max_Size;

					for (int i = 0; i <= multiToSend; i++) {
						byte[] tmpSendData;

						if (i != multiToSend) {
							tmpSendData = new byte[USB_Max_Size];
							for (int j = USB_Max_Size * i, z = 0; j < (USB_Max_Size * i) + USB_Max_Size; j++, z++) {
								tmpSendData[z] = SendData[j];
							}
						} else { // last modify chunk
							if (i == multiToSend && modifyToSend > 0) {
								tmpSendData = new byte[modifyToSend];
								for (int j = USB_Max_Size * i, z = 0; j < (USB_Max_Size * i) + modifyToSend; j++, z++) {
									tmpSendData[z] = SendData[j];
								}
							} else {
								return true;
							}
						}
						usbDeviceConnection.bulkTransfer(USB_OUT, tmpSendData, tmpSendData.length, 300);
					}
				} else {
					usbDeviceConnection.bulkTransfer(USB_OUT, SendData, SendData.length, 300);
				}
				// Returns true once the interface is claimed, whatever bulkTransfer reports within
				// its 300 ms timeout.
				return true;
			}
		} else if (bleConnected) {
			return bluetooth_le.BLESend(SendData);
		}
		return false;
	}

	/**
	 * Does one read into a fresh 64 KiB static buf, closes the stream and returns the count. The
	 * count can be smaller than the file, and is 0 for an empty file or on an I/O error.
	 */
	private static int readFileonce() {
		try {
			buf = new byte[65536];
			return Math.max(datastream.read(buf), 0);
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				datastream.close();
			} catch (IOException e) {
			}
		}
	}

	/***************************************** Image Dithering ****************************************/
	private static int GetGrayLevel(int argb) {
		// Plain average of red, green and blue in 0..255. Alpha is ignored, except that the
		// all-zero pixel counts as white.
		int gLevel = 0;

		if (argb == 0)
			return 255;

		gLevel = (((argb & 0x00FF0000) >> 16) + ((argb & 0x0000FF00) >> 8) + ((argb & 0x000000FF))) / 3;

		return gLevel <= 255 ? gLevel : 255;
	}

	/**
	 * The mask table is used to compute if a pixel shall be printed as 1 or 0.
	 * The idea is to select a spot in a grid of size (w,h) and get the color
	 * level of that spot and compare it to the mapped greyscale
	 * of the pixel.
	 */
	static float[][] ClusterMask = { { 115, 144, 129, 107, 79, 93 }, { 159, 239, 222, 66, 8, 18 }, { 175, 190, 206, 53, 41, 29 },
			{ 100, 73, 86, 122, 152, 137 }, { 59, 3, 13, 167, 247, 230 }, { 47, 35, 23, 183, 198, 214 } };

	static float[][] DispersMask = {
			{ 3, 231, 44, 212, 5, 216, 34, 198 }, { 113, 51, 175, 105, 118, 55, 161, 93 },
			{ 25, 184, 13, 250, 28, 188, 16, 236 }, { 148, 81, 130, 66, 152, 85, 135, 70 }, { 8, 221, 37, 202,
			1, 226, 41, 207 }, { 122, 58, 166, 97, 109, 48, 170, 101 }, { 31, 193, 19, 240, 22, 179, 10, 245 },
			{ 157, 89, 139, 73, 143, 77, 126, 62 } };

	/**
	 * Returns an opaque gray pixel. For None, Cluster and Dipersed the level is thresholded to 0
	 * or 255; for Diffusion the level is returned as is. A fully transparent 0 pixel becomes
	 * white.
	 */
	private static int GetGrayDither(int argb, int x, int y, ImageDithering type) {
		int intlev = 0;
		float gLevel = 0;
		int grayPixel = 0;

		if (argb == 0)
			return 0xFFFFFFFF;

		double R = 0.299 * ((argb & 0x00FF0000) >> 16);
		double G = 0.587 * ((argb & 0x0000FF00) >> 8);
		double B = 0.114 * (argb & 0x000000FF);

		// The 0.5 rounds to nearest when the float is later cast to int.
		gLevel = (float) (R + G + B + 0.5);

		switch (type) {
		case None:
			gLevel = gLevel >= 127.5f ? 255 : 0;
			break;
		case Cluster:
			// The masks hold thresholds in 0..255 and tile the image by x and y modulo the mask
			// size (6 for Cluster, 8 for Dipersed). A flat gray area therefore becomes a repeating
			// dot pattern.
			gLevel = gLevel >= ClusterMask[y % 6][x % 6] ? 255 : 0;
			break;
		case Dipersed:
			gLevel = gLevel >= DispersMask[y % 8][x % 8] ? 255 : 0;
			break;
		case Diffusion:
			break;
		default:
			break;
		}
		intlev = (int) gLevel;

		// Copies the level into red, green and blue.
		grayPixel = intlev | (intlev << 16);
		grayPixel = grayPixel | (intlev << 8);

		return grayPixel | 0xFF000000;
	}

	private static int pixelBrightness(int r, int g, int b) {
		return ((r + g + b) / 3);
	}

	private static int pixelBrightness(int argb) {
		return ((((argb & 0x00FF0000) >> 16) + ((argb & 0x0000FF00) >> 8) + ((argb & 0x000000FF))) / 3);
	}

	/**
	 * Largest payload sendFunction passes to a single bulkTransfer.
	 */
	private static final int USB_Max_Size = 16384;

	/**
	 * Collects one reply from the active link. Over a socket, an empty reply yields null. Over USB
	 * the result is always an array, possibly empty. BLE is delegated.
	 */
	private static byte[] ReadFunction() {
		byte[] ReadBuffer = new byte[65536]; // 64K
		byte[] mmBuffer = null;

		byte[] tmpBuffer = new byte[0];
		int numRead = 0;

		if (socketConnected) {
			try {
				// Stop after five 200 ms waits in a row without new data
				int suspend = 0;
				for (;;) {

					while ((numRead = mmInStream.available()) > 0) {
						
						Log.d( TAG , Integer.toString(numRead) );
						
						byte[] buf2 = new byte[numRead];
						mmInStream.read(buf2);
						// --- Put the result to tmpBuffer ---
						ByteBuffer mmTmp = ByteBuffer.allocate(tmpBuffer.length + numRead);
						mmTmp.put(tmpBuffer);
						mmTmp.put(buf2);
						tmpBuffer = mmTmp.array();
						// New data resets the idle count, so a reply that keeps trickling in
						// extends the wait. The call returns at least about 1 s after the last
						// byte arrives.
						suspend = 0;
					}
					Thread.sleep(200);
					if (++suspend >= 5) {
						break;
					}
				}
			} catch (IOException e) {
				// On an I/O error or interrupt, anything gathered so far is dropped and null is
				// returned.
				return mmBuffer;
			} catch (InterruptedException e) {
				return mmBuffer;
			}
			if (tmpBuffer.length != 0) {
				mmBuffer = tmpBuffer;
			}
		} else if (usbConnected) {
			if (usbDeviceConnection.claimInterface(usbInterface, true)) {
				// --- Bulk Transfer Receive Data ! ---
				ArrayList<Byte> tmpByte = new ArrayList<Byte>();

				for (;;) {
					// Reads until bulkTransfer returns a negative value (timeout or error), so
					// every USB read blocks at least 2 s after the last data. A zero-length packet
					// does not end the loop.
					numRead = usbDeviceConnection.bulkTransfer(USB_IN, ReadBuffer, ReadBuffer.length, 2000);
					if (numRead > -1) {
						for (int i = 0; i < numRead; i++) {
							tmpByte.add(ReadBuffer[i]);
						}
					} else {
						break;
					}
				}

				// ArrayList To Byte[]
				byte[] tmpUSBbytes = new byte[tmpByte.size()];
				for (int i = 0; i < tmpByte.size(); i++) {
					tmpUSBbytes[i] = tmpByte.get(i);
				}
				return tmpUSBbytes;
			}
		} else if (bleConnected) {
			return bluetooth_le.BLERead();
		}

		return mmBuffer;
	}

	/**
	 * Convert png pixels to opaque grayscale, fully transparent black becoming white
	 */
	private static Bitmap setPNG(Bitmap bm) {
		Bitmap bmp = null;
		int argb[] = new int[bm.getHeight() * bm.getWidth()];

		bm.getPixels(argb, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

		for (int i = 0; i < bm.getHeight(); i++) {
			for (int j = 0; j < bm.getWidth(); j++) {
				// Only the exact 0 pixel becomes white. Partly transparent pixels keep their RGB
				// and lose their alpha.
				if (argb[bm.getWidth() * i + j] == 0) {
					argb[bm.getWidth() * i + j] = 0xFFFFFFFF;
				}
				int gray = 0;
				int gLevel = 0;
				int grayPixel = 0;

				gLevel = ((argb[bm.getWidth() * i + j] & 0x00FF0000) >> 16) + ((argb[bm.getWidth() * i + j] & 0x0000FF00) >> 8)
						+ (argb[bm.getWidth() * i + j] & 0x000000FF);
				gLevel /= 3;
				gray = gLevel;

				grayPixel = gray | (gray << 16);
				grayPixel = grayPixel | (gray << 8);

				grayPixel |= 0xFF000000;

				argb[bm.getWidth() * i + j] = grayPixel;
			}
		}

		bmp = Bitmap.createBitmap(argb, 0, bm.getWidth(), bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

		return bmp;
	}

	private static byte[] ImageFile(String filePath) throws FileNotFoundException {
		byte[] temp = null;

		try {
			datastream = new FileInputStream(new File(filePath));
			int filesize = readFileonce();
			temp = new byte[filesize];
			for (int i = 0; i < filesize; i++) {
				temp[i] = buf[i];
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		return temp;
	}

	/**
	 * Renders one line into a bitmap just large enough for it: the width from measureText and the
	 * height as ascent plus descent, both truncated to int. An empty string gives width 0, and
	 * Bitmap.createBitmap rejects that.
	 */
	private static Bitmap drawText(Typeface font, int textSize, int rotation, boolean Reversal, boolean Underln, boolean StrikeThru, String szData) {
		Paint paint = new Paint();

		paint.setColor(Reversal ? Color.WHITE : Color.BLACK);
		paint.setTypeface(font);
		paint.setTextSize(textSize);
		paint.setUnderlineText(Underln);
		paint.setStrikeThruText(StrikeThru);

		Paint.FontMetrics fm = paint.getFontMetrics();

		float w = paint.measureText(szData);
		float h = (Math.abs(fm.ascent) + Math.abs(fm.descent));
		float x = 0;
		float y = Math.abs(fm.ascent);

		Bitmap tmp2;
		Bitmap data;
		data = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(data);

		// With Reversal, white text is drawn on black.
		canvas.drawColor(Reversal ? Color.BLACK : Color.WHITE);

		canvas.drawText(szData, x, y, paint);

		Matrix matrix = new Matrix();
		if (rotation != 0)
			matrix.setRotate(rotation);

		// A non-zero angle rotates the bitmap. For angles that are not multiples of 90 the bitmap
		// grows, and the new corners are transparent, which the dithering prints white.
		tmp2 = Bitmap.createBitmap(data, 0, 0, data.getWidth(), data.getHeight(), matrix, true);
		tmp2.setHasAlpha(true);
		return tmp2;
	}

	private static Bitmap drawText_WordWrap(Typeface font, int textSize, int MaxWidth, int rotation, boolean Reversal, boolean Underln, boolean StrikeThru, String szData) {
		TextPaint textPaint = new TextPaint();
		Bitmap tmp2;
		Bitmap b;
		textPaint.setColor(Reversal ? Color.WHITE : Color.BLACK);
		textPaint.setTypeface(font);
		textPaint.setTextSize(textSize);
		textPaint.setUnderlineText(Underln);
		textPaint.setStrikeThruText(StrikeThru);

		// Lines break at MaxWidth pixels with line spacing 1.0 and no extra padding. The bitmap
		// width is MaxWidth.
		StaticLayout sl = new StaticLayout(szData, textPaint, MaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, false);

		b = Bitmap.createBitmap(sl.getWidth(), sl.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Reversal ? Color.BLACK : Color.WHITE);
		sl.draw(c);

		Matrix matrix = new Matrix();
		if (rotation != 0)
			matrix.setRotate(rotation);

		tmp2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

		return tmp2;
	}

	public static String getVersion() {
		return "1.0.1";
	}

	/*****************************************
	 * Internal Enum
	 ****************************************/
	/**
	 * Internal font name
	 * 
	 */
	public enum InternalFontID {
		A, B, C, D, E, F, G, H, I, J
	}

	/**
	 * Asian font name
	 * 
	 */
	public enum AsianFontID {
		Z1, Z2, Z3, Z4
	}

	/**
	 * AsianEncoding
	 */
	public enum AsiaEncoding {
		BIG5, GB2312, SJIS, EUC_KR
	}

	/**
	 * Download soft font name
	 * 
	 */
	public enum DownloadFontID {
		None, A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z
	}

	/**
	 * Bar code type; each constant carries the command prefix sent to the printer
	 */
	public enum BarCodeType {
		Code39_Extended("BA"), Code39_ExtendedCheck("BA2"), Code39("BA3"), Code39_Check("BA4"), Code39_ExtendedCheckS("BA5"), Code39_ExtendedS("BA6"), Logmars("BA7"), EAN8("BB"), EAN8_Add2("BC"), EAN8_Add5("BD"), EAN13("BE"), EAN13_Add2("BF"), EAN13_Add5("BG"), UPCA("BH"), UPCA_Add2("BI"), UPCA_Add5("BJ"), UPCE("BK"), UPCE_Add2("BL"), UPCE_Add5(
				"BM"), I2of5("BN"), I2of5_CheckDigit("BN2"), I2of5_CheckDigitNoRead("BN3"), I2of5_Standard("BN4"), I2of5_Industrial("BN5"), Codabar("BO"), Code93("BP"), Code128_Auto("BQ"), Code128_Subset("BQ2"), ISBT("BQI"), UCC_128("BR"), PostNET("BS"), Plant11_13("BS1"), JPPostnet(
				"BS2"), ITF14("BT"), EAN128("BU"), RPS128("BV"), HIBC("BX"), MSI_1MOD10("BY"), MSI_2MOD10("BY2"), MSI_1MOD1110("BY3"), MSI_NoDigitCheck("BY4"), I2of5_ShippingBearerBars("BZ"), UCC_EAN128_KMART("B1"), UCC_EAN128_RANDOM("B2"), Telepen("B3"), FIM("B4"), Plessey(
				"B7"), GermanPost("B001");

		private String prefix;

		BarCodeType(String s) {
			prefix = s;
		}

		public String getType() {
			return prefix;
		}
	}

	/**
	 * Bar code readable type
	 * 
	 */
	public enum Readable {
		None, Bottom_Left, Top_Left, Bottom_Centered, Top_Centered, Bottom_Right, Top_Right
	}

	/**
	 * Bar code GS1 type
	 * 
	 */
	public enum BarGS1Type {
		Omnidir, Truncated, Stacked, Stacked_Omnidir, Limited, Expanded, Expanded_Stacked
	}

	/**
	 * Values are matched against the number the printer reports; getPrinterDPI maps each one to a
	 * resolution.
	 */
	private enum TPHWidth {
		TPH_8INCH_300(324), TPH_8INCH_200(216), TPH_4INCH_600(312), TPH_4INCH_300(156), TPH_4INCH_200(108), TPH_4INCH_200_104(104), TPH_2INCH_300(84), TPH_2INCH_200(54);

		private int value;

		private TPHWidth(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static TPHWidth GetByValue(int value) {
			for (TPHWidth width : TPHWidth.values()) {
				if (width.getValue() == value) {
					return width;
				}
			}
			return null;
		}
	}

	public enum ImageDithering {
		None, Cluster, Dipersed, Diffusion
	}
}
