/*
 * Keeps one Bluetooth RFCOMM link to a label printer and wraps the printer's text and byte
 * commands as methods of an Android activity. Every openport variant stores the new socket and its
 * streams in shared fields. The send, query, upload and image methods then write to OutStream, and
 * the query methods sleep and drain InStream into the static readBuf; closeport closes the socket.
 * Images from files, PDF pages, font-rendered text or callers are reduced to 1-bit rows and sent
 * as BITMAP commands, either raw or LZSS-compressed behind a 16-byte header. The buttons post
 * their open, command and close steps to one background thread. Most methods report success as "1"
 * and failure as "-1" in a String.
 */
package com.example.tscdll;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import com.jepson.platesync.R;

import compression.lzss;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Connection state (btSocket, OutStream, InStream, IsConnected) belongs to each instance, while
 * receive_data and readBuf are static and so are shared by all instances. The methods expect to be
 * called one at a time, as the worker Handler does for the buttons; nothing in the class
 * synchronizes the streams or buffers.
 */
public class TSCActivity extends Activity {
	private static final String TAG = "THINBTCLIENT";
	/**
	 * Gates the lifecycle log lines. It is a compile-time true constant, so each if(D) test is
	 * taken.
	 */
	private static final boolean D = true;

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Text gathered by ReadStream_judge and returned by sendcommand_getstring. Being static, it
	 * holds only the most recent reply of any instance.
	 */
	private static String receive_data = "";
	/**
	 * Shared reply buffer. Most query methods swap in a fresh 1024-byte array and then read into
	 * it, so a reply stays here only until the next query. printerstatus_byte and printerstatus
	 * read into the existing array without clearing it first.
	 */
	private static byte[] readBuf = new byte[1024];
	/**
	 * Service record UUID passed to both the secure and the insecure RFCOMM socket factory by the
	 * openport variants.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static String address = "00:19:0E:A0:04:E1";

	/**
	 * Socket from the most recent openport call that got as far as creating one; closeport checks
	 * and closes this socket.
	 */
	private BluetoothSocket btSocket = null;
	/**
	 * Assigned only after connect() succeeds. Most send and query methods take OutStream and
	 * InStream both being non-null as the sign that a port has been opened.
	 */
	private OutputStream OutStream = null;
	private InputStream InStream = null;
	/**
	 * Read chunk used by printerfile; other methods declare a local named buffer that hides this
	 * field.
	 */
	private byte[] buffer = new byte[1024];
	/**
	 * Status label built by the status variants. It is reset to "" at the start of each call, so a
	 * reply that matches no frame yields "".
	 */
	private String printerstatus = "";
	/**
	 * Set true as soon as the adapter is found enabled, before any socket exists, and false when
	 * the adapter is disabled or closeport closes the socket. A failed connect leaves it true.
	 */
	public boolean IsConnected = false;
	private int write_success = 0;
	private int readlength=0;
	/**
	 * Line terminator appended to text commands by setup, the PDF methods and smartbattery_status.
	 */
	private String CRLF = "\r\n";
	private TextView titleView;

	private Button statusButton;
	private Button nfcWriteButton;
	private Button closeButton;
	/** Runs the buttons' printer work, one tap after another, off the UI thread. */
	private Handler worker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		titleView= this.findViewById(R.id.ALT);

		statusButton = findViewById(R.id.BOTTOM_END);
		nfcWriteButton = findViewById(R.id.BOTTOM_START);
		closeButton = findViewById(R.id.CTRL);
		// One background looper thread named printer. Runnables posted to worker run on it one at
		// a time in posting order, so one tap's open, command and close finish before the next
		// tap's work starts, and the blocking connect and sleeps stay off the UI thread.
		HandlerThread workerThread = new HandlerThread("printer");
		workerThread.start();
		worker = new Handler(workerThread.getLooper());

		statusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				worker.post(new Runnable() {
					@Override
					public void run() {
						// Opens the fixed device with openport's 100 ms pause, sends the
						// status-byte query with a 300 ms reply wait, then closeport waits 2000 ms
						// before closing. The status string is discarded.
						openport("00:19:0E:A0:94:5D");
						printerstatus(300);
						closeport(2000);
					}
				});
			}
		});

		nfcWriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				worker.post(new Runnable() {
					@Override
					public void run() {
						// The delay overload makes the post-connect pause an explicit 100 ms.
						// NFC_Write_data sends two command lines, and closeport(700) waits 700 ms
						// after them before closing.
						openport("00:0C:BF:12:13:E6",100);
						NFC_Write_data("1234");
						closeport(700);
					}
				});
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				worker.post(new Runnable() {
					@Override
					public void run() {
						// Closes whatever socket the last open left behind; with none connected,
						// closeport returns "-1" after its 500 ms wait.
						closeport(500);
					}
				});
			}
		});
	}
	/** Called when the activity is about to become visible. */
	@Override
	public void onStart() {
		super.onStart();
		if(D) Log.e(TAG, "++ ON START ++");
	}
	
	/** Called when the activity has become visible. */
	@Override
	public void onResume() {
		super.onResume();
		if(D) Log.e(TAG, "+ ON RESUME +");
		if(D) Log.e(TAG, "+ ABOUT TO ATTEMPT CLIENT CONNECT +");
	}
	
	/** Called when another activity is taking focus. */  
	@Override
	public void onPause() {
		super.onPause();
		if(D) Log.e(TAG, "- ON PAUSE -");
		// Only flushes. The socket stays open across pause and stop, and none of the lifecycle
		// methods closes it.
		if (OutStream != null) {
			try { OutStream.flush(); } catch (IOException e) {
				if(D) Log.e(TAG, "ON PAUSE: Couldn't flush output stream.", e); }
		}
	}
	/** Called when the activity is no longer visible. */  
	@Override
	public void onStop() {
		super.onStop();
		if(D) Log.e(TAG, "-- ON STOP --");
	}
	
	/** Called just before the activity is destroyed. */  
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(D) Log.e(TAG, "--- ON DESTROY ---");
		// quitSafely lets messages already due run and then ends the printer thread; Runnables
		// posted to worker after that are not run.
		if (worker != null) worker.getLooper().quitSafely();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Each byte becomes two lowercase hex digits: adding 0x100 forces a three-digit result whose
	 * leading 1 substring(1) drops. For 0x0A, 10 + 256 = 266 prints as "10a" and "0a" is kept; for
	 * (byte)0xF0, & 0xff keeps 240, giving "1f0" and then "f0". An empty array gives "".
	 */
	public static String getHexString(byte[] b) throws Exception {  
		  String result = "";  
		  for (int i=0; i < b.length; i++) {
			  result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );  
		  }  
		  return result;  
	} 

	/**
	 * Only logs. Each caller sets IsConnected false and returns "-1" itself.
	 */
	private void detect_bluetooth(){
		Log.e(TAG, "Bluetooth not Enable" );
	}

	/**
	 * Returns "1" after connect plus a fixed 100 ms pause, and "-1" when the adapter is disabled,
	 * the socket cannot be created or connect fails. getRemoteDevice throws
	 * IllegalArgumentException for a malformed MACid, and nothing here catches it. connect blocks
	 * the calling thread, so callers run this off the UI thread, as the buttons do.
	 */
	public String openport(String MACid){
		// This local adapter hides the mBluetoothAdapter field, which stays null.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter.isEnabled()){
			IsConnected = true;
		}else{
			detect_bluetooth();
			IsConnected = false;
			return "-1";
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACid);
		try {
			// The secure factory authenticates the remote device and encrypts the link;
			// openport_without_security uses the insecure factory instead.
			btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IOException e) {
			return "-1";
		}

		// Discovery is resource intense.  Make sure it isn't going on
		// when you attempt to connect and pass your message.
		mBluetoothAdapter.cancelDiscovery();

		// Establish the connection.  This will block until it connects.
		try {
			// On a connect failure the new socket is closed and the method returns "-1" with the
			// old OutStream and InStream still in place, so the null checks elsewhere can pass for
			// a socket that is no longer current.
			btSocket.connect();
			// The streams are fetched only after connect returns, so at the moment they are
			// assigned they belong to a connected socket.
			OutStream = btSocket.getOutputStream();
			InStream = btSocket.getInputStream();
		} catch (IOException e2) {
			try {btSocket.close();} catch (IOException e3) {}
			return "-1";
		}
		// The pause is fixed at 100 ms here; openport(String,int) takes it as a parameter.
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		return "1";
	}

	/**
	 * Same flow as openport(String), with delay milliseconds of pause after a successful connect;
	 * the NFC button passes 100.
	 */
	public String openport(String MACid,int delay){
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if(mBluetoothAdapter.isEnabled()){	
	    	IsConnected = true;
	    }else{
	    	detect_bluetooth();
	    	IsConnected = false;
	    	return "-1";
	    }
	    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACid);
	    try {  
	    	btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);  
	    } catch (IOException e) { 
	    	return "-1";
	    }

		// Discovery is resource intense.  Make sure it isn't going on
		// when you attempt to connect and pass your message.
	    mBluetoothAdapter.cancelDiscovery();

		// Establish the connection.  This will block until it connects.
	    try {
	    	btSocket.connect();
	    	OutStream = btSocket.getOutputStream();
	    	InStream = btSocket.getInputStream();
	    } catch (IOException e2) {
	    	try {btSocket.close();} catch (IOException e3) {}
	    	return "-1";
	    }
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
	    return "1";
	}
	
	/**
	 * Connects to the first entry of the bonded-device set. That set has no defined order, so with
	 * several paired devices the choice is not fixed. Unlike openport(String), it returns right
	 * after connect with no pause.
	 */
	public String openport_with_pair() {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	    String MACid="";
		    for (BluetoothDevice device : pairedDevices) {
		    	MACid = device.getAddress();
		    	break;
	    	}
		    if(mBluetoothAdapter.isEnabled()){	
		    	IsConnected = true;
		    }else{
		    	detect_bluetooth();
		    	IsConnected = false;
		    	return "-1";
		    }
	    	BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACid);
		    try {  
		    	btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);  
		    } catch (IOException e) { 
		    	return "-1";
		    }

			// Discovery is resource intense.  Make sure it isn't going on
			// when you attempt to connect and pass your message.
		    mBluetoothAdapter.cancelDiscovery();

			// Establish the connection.  This will block until it connects.
		    try {
		    	btSocket.connect();
		    	OutStream = btSocket.getOutputStream();
		    	InStream = btSocket.getInputStream();
		    } catch (IOException e2) {
		    	try {btSocket.close();} catch (IOException e3) {}
		    	return "-1";
		    }
		    return "1";	    
	}
	/**
	 * Same as openport_with_pair(), plus delay milliseconds of pause after a successful connect.
	 */
	public String openport_with_pair(int delay) {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	    String MACid="";
		    for (BluetoothDevice device : pairedDevices) {
		    	MACid = device.getAddress();
		    	break;
	    	}
		    if(mBluetoothAdapter.isEnabled()){	
		    	IsConnected = true;
		    }else{
		    	detect_bluetooth();
		    	IsConnected = false;
		    	return "-1";
		    }
	    	BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACid);
		    try {  
		    	btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);  
		    } catch (IOException e) { 
		    	return "-1";
		    }

			// Discovery is resource intense.  Make sure it isn't going on
			// when you attempt to connect and pass your message.
		    mBluetoothAdapter.cancelDiscovery();

			// Establish the connection.  This will block until it connects.
		    try {
		    	btSocket.connect();
		    	OutStream = btSocket.getOutputStream();
		    	InStream = btSocket.getInputStream();
		    } catch (IOException e2) {
		    	try {btSocket.close();} catch (IOException e3) {}
		    	return "-1";
		    }
			try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		    return "1";	    
	}
	/**
	 * Opens a port for each paired device whose name equals btname; equals against a null device
	 * name is false. Each match goes through openport(String) and overwrites the shared socket
	 * fields, so when several devices share the name the last one opened holds the port.
	 * openport's own "1" or "-1" is not passed back.
	 */
	public String openport_onpair_btname(String btname) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();	    
		    for (BluetoothDevice device : pairedDevices) {
		    	if(btname.equals(device.getName())){
		    		openport(device.getAddress());
		    	}
	    	}
		    return "Not Found";
		 
	}
	/**
	 * Same search, passing delay on to openport(String,int) for each match.
	 */
	public String openport_onpair_btname(String btname,int delay) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();	    
		    for (BluetoothDevice device : pairedDevices) {
		    	if(btname.equals(device.getName())){
		    		openport(device.getAddress(),delay);
		    	}
	    	}
		    return "Not Found";
		 
	}
	
	/**
	 * Insecure RFCOMM variant: the socket does not require an authenticated, encrypted link. No
	 * pause follows connect.
	 */
	public String openport_without_security(String MACid) {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if(mBluetoothAdapter.isEnabled()){	
	    	IsConnected = true;
	    }else{
	    	detect_bluetooth();
	    	IsConnected = false;
	    	return "-1";
	    }
	    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACid);
	    try {  
	    	btSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);  
	    } catch (IOException e) { 
	    	return "-1";
	    }

		// Discovery is resource intense.  Make sure it isn't going on
		// when you attempt to connect and pass your message.
	    mBluetoothAdapter.cancelDiscovery();

		// Establish the connection.  This will block until it connects.
	    try {
	    	btSocket.connect();
	    	OutStream = btSocket.getOutputStream();
	    	InStream = btSocket.getInputStream();
	    } catch (IOException e2) {
	    	try {btSocket.close();} catch (IOException e3) {}
	    	return "-1";
	    }
	    return "1";	    
    
	}
	/**
	 * Insecure variant with delay milliseconds of pause after a successful connect.
	 */
	public String openport_without_security(String MACid,int delay) {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if(mBluetoothAdapter.isEnabled()){	
	    	IsConnected = true;
	    }else{
	    	detect_bluetooth();
	    	IsConnected = false;
	    	return "-1";
	    }
	    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MACid);
	    try {  
	    	btSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);  
	    } catch (IOException e) { 
	    	return "-1";
	    }

		// Discovery is resource intense.  Make sure it isn't going on
		// when you attempt to connect and pass your message.
	    mBluetoothAdapter.cancelDiscovery();

		// Establish the connection.  This will block until it connects.
	    try {
	    	btSocket.connect();
	    	OutStream = btSocket.getOutputStream();
	    	InStream = btSocket.getInputStream();
	    } catch (IOException e2) {
	    	try {btSocket.close();} catch (IOException e3) {}
	    	return "-1";
	    }
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
	    return "1";	    
    
	}

	public String sendcommand(String command) {
		// Encodes with the platform default charset. Before openport it returns "-1".
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] msgBuffer = command.getBytes();
		try {
			OutStream.write(msgBuffer);
			// Each write here is flushed; the delayed String overload and the byte[] overloads
			// write without flushing.
			OutStream.flush();
		} catch (IOException e) {
			return "-1";
		}
		return "1";
	}
	/**
	 * Round trip for commands that answer with text. It sends the command, a CRLF, then an OUT
	 * command that prints ENDLINE, and returns what arrived ahead of that marker. The marker can
	 * bound the reply only because it is sent after the command. Unlike sendcommand, it has no
	 * open-port check.
	 */
	public String sendcommand_getstring(String command) {
		// Cleared here, but ReadStream_judge allocates a new array for each read, so readBuf ends
		// as the last chunk read.
		readBuf = new byte[1024];
		boolean judge = false;
		byte[] msgBuffer = command.getBytes();
		String newLine = "\r\n";
		byte[] newLine_cb=newLine.getBytes();
		String endline_CMD = "OUT \"ENDLINE\"\r\n";
		byte[] endline_cmd = endline_CMD.getBytes();
		try {
			OutStream.write(msgBuffer);
			OutStream.write(newLine_cb);
			OutStream.write(endline_cmd);
		} catch (IOException e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
			return "-1";
		}
		
		try {
			// When a read throws IOException, ReadStream_judge returns false and "-1" is returned.
			judge = ReadStream_judge();
			if(! judge){
				return "-1";}
		} catch (Exception e) {
			Log.e(TAG, "Failed to read Judge\r\n");
			e.printStackTrace();
			return "-1";
		}
		return receive_data;
	}
	/**
	 * Same as sendcommand_getstring(String), with delay replacing the 300 ms sleep before each
	 * poll.
	 */
	public String sendcommand_getstring(String command,int delay) {
		readBuf = new byte[1024];
		boolean judge = false;
		byte[] msgBuffer = command.getBytes();
		String newLine = "\r\n";
		byte[] newLine_cb=newLine.getBytes();
		String endline_CMD = "OUT \"ENDLINE\"\r\n";
		byte[] endline_cmd = endline_CMD.getBytes();
		try {
			OutStream.write(msgBuffer);
			OutStream.write(newLine_cb);
			OutStream.write(endline_cmd);
		} catch (IOException e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
			return "-1";
		}
		
		try {
			judge = ReadStream_judge(delay);
			if(! judge){
				return "-1";}
		} catch (Exception e) {
			Log.e(TAG, "Failed to read Judge\r\n");
			e.printStackTrace();
			return "-1";
		}
		return receive_data;
	}
	

	/**
	 * Sleeps delay milliseconds before the write, not after, and does not flush.
	 */
	public String sendcommand(String command,int delay) {
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] msgBuffer = command.getBytes();
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			OutStream.write(msgBuffer);
		} catch (IOException e) {
			return "-1";
		}
		return "1";
	}

	/**
	 * Every Java platform must support UTF-8, so the catch below is not reached in practice and
	 * msgBuffer is set.
	 */
	public String sendcommandUTF8(String command) {
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] msgBuffer = null;
		try {
			msgBuffer = command.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			OutStream.write(msgBuffer);
		} catch (IOException e) {
			return "-1";
		}	
		return "1";
	}

	/**
	 * Encodes with the Big5 charset and sends the bytes as one unflushed write.
	 */
	public String sendcommandBig5(String command) {
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] msgBuffer = null;
		try {
			msgBuffer = command.getBytes("big5");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			OutStream.write(msgBuffer);
		} catch (IOException e) {
			return "-1";
		}	
		return "1";
	}
	
	/**
	 * GB2312 encoding; otherwise the same as sendcommandBig5.
	 */
	public String sendcommandGB2312(String command) {
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] msgBuffer = null;
		try {
			msgBuffer = command.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			OutStream.write(msgBuffer);
		} catch (IOException e) {
			return "-1";
		}	
		return "1";
	}
	/**
	 * Encodes first, then sleeps delay milliseconds, then writes without flushing.
	 */
	public String sendcommandGB2312(String command,int delay) {
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] msgBuffer = null;
		try {
			msgBuffer = command.getBytes("GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }	
		try {
			OutStream.write(msgBuffer);
		} catch (IOException e) {
			return "-1";
		}	
		return "1";
	}
	

	public String sendlargebyte(byte[] buffer1) {
		if (OutStream == null || InStream == null){
			return "-1";}	
			
		try {
			// offset is where the next chunk starts. Data goes out in chunks of at most 65535
			// bytes. For 150000 bytes the chunks are 65535, 65535 and 18930.
			int offset=0;
			int length= buffer1.length;
			do {
				int limit;
				// A chunk is 65535 bytes while at least that many remain, otherwise the remainder.
				// An empty array makes one zero-length write, sleeps 0 ms and returns "1".
				if(length-offset >= 65535){
					limit= 65535;
				}else{
					limit= buffer1.length-offset;
				}
				byte[] buffer2;
				int start = offset;
				offset = offset+limit;
				buffer2 = Arrays.copyOfRange(buffer1, start, offset);
				OutStream.write(buffer2);
				// After the last chunk it sleeps limit/10 ms: a final chunk of 18930 bytes gives
				// 1893 ms, and an input of exactly 65535 bytes ends after one chunk and 6553 ms.
				if(length - offset <= 0){
					try { Thread.sleep(limit/10); } catch (InterruptedException e) { e.printStackTrace(); }
					break;
				}
				// Between chunks it waits 6300 ms. Input that reaches this line has at least 65536
				// bytes, so the test holds whenever a next chunk follows; 150000 bytes spend 6300
				// + 6300 + 1893 ms asleep.
				if(buffer1.length >= 65535){
					try { Thread.sleep(6300); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}while(true);
		} catch (IOException e) {
			return "-1";
		}
		return "1";	
	}
	
	/**
	 * Writes the bytes in one call with no chunking, pause or flush; the image methods use it for
	 * their LZSS payloads.
	 */
	public String sendcommand(byte[] buffer) {
		if (OutStream == null || InStream == null){
			return "-1";}		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		return "1";
	}

	/**
	 * Sleeps delay milliseconds, then writes in one call without flushing.
	 */
	public String sendcommand(byte[] buffer,int delay) {
		if (OutStream == null || InStream == null){
			return "-1";}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		return "1";
	}

	/**
	 * Sends the three-byte status query, waits 300 ms, drains InStream into readBuf and matches a
	 * six-byte frame to a label. Returns "-1" when no port is open or I/O fails, and "" when the
	 * reply matches none of the frames.
	 */
	public String status() {
		printerstatus = "";
		if (OutStream == null || InStream == null){
			if(OutStream == null)
				Log.e(TAG, "OutputStream is null\r\n");
			else if(InStream == null)
				Log.e(TAG, "InputStream is null\r\n");
			return "-1";
		}
		readBuf = new byte[1024];
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x53 };
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
			return "-1";
		}		
		try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			// Each read fills readBuf from index 0, so when the reply comes in several reads the
			// buffer starts with the last one, and bytes from a longer earlier read stay behind
			// it.
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception during read\r\n");
			e.printStackTrace();
			return "-1";
		}

		// The outer test needs byte 0 to be 0x02 and byte 5 to be 0x03. The loop then tries
		// six-byte windows starting at offsets 0 to 7, reading index 12 at most, and the first
		// window and test that match set the label; for example, 02 45 40 40 48 03 gives Ribbon
		// Jam.
		if(readBuf[0] == 0x02 && readBuf[5] == 0x03){
			for(int i=0;i<=7;i++){
				if(readBuf[i] == 0x02 && readBuf[i+1] == 0x40 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
					printerstatus = "Ready";
					// readBuf is replaced after each match, so a later printerstatus_byte call,
					// which does not clear it, does not see this frame.
					readBuf = new byte[1024];
					break;
				}else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x60 && readBuf[i+5] == 0x03){
					printerstatus = "Head Open";
					readBuf = new byte[1024];
					break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x40 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x60 && readBuf[i+5] == 0x03){
		        	printerstatus = "Head Open";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x48 && readBuf[i+5] == 0x03){
		        	printerstatus = "Ribbon Jam";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x44 && readBuf[i+5] == 0x03){
		        	printerstatus = "Ribbon Empty";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x41 && readBuf[i+5] == 0x03){
		            printerstatus = "No Paper";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x42 && readBuf[i+5] == 0x03){
		            printerstatus = "Paper Jam";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x41 && readBuf[i+5] == 0x03){
		            printerstatus = "Paper Empty";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x43 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Cutting";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x4B && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Waiting to Press Print Key";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x4C && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Waiting to Take Label";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x50 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Printing Batch";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x60 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Pause";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Pause";
		            readBuf = new byte[1024];
		            break;
		        }
			}
		}
		return printerstatus;
	}
	/**
	 * Same as status(), with delay replacing the 300 ms wait. Here each read gets a fresh array,
	 * so readBuf ends holding only the last chunk, zero-filled after it.
	 */
	public String status(int delay) {
		printerstatus = "";
		if (OutStream == null || InStream == null){
			if(OutStream == null)
				Log.e(TAG, "OutputStream is null\r\n");
			else if(InStream == null)
				Log.e(TAG, "InputStream is null\r\n");
			return "-1";
		}
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x53 };
		readBuf = new byte[1024];
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
			return "-1";
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				readBuf = new byte[1024];
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception during read\r\n");
			e.printStackTrace();
			return "-1";
		}

		if(readBuf[0] == 0x02 && readBuf[5] == 0x03){
			for(int i=0;i<=7;i++){
				if(readBuf[i] == 0x02 && readBuf[i+1] == 0x40 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
					printerstatus = "Ready";
					readBuf = new byte[1024];
					break;
				}else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x60 && readBuf[i+5] == 0x03){
					printerstatus = "Head Open";
					readBuf = new byte[1024];
					break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x40 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x60 && readBuf[i+5] == 0x03){
		        	printerstatus = "Head Open";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x48 && readBuf[i+5] == 0x03){
		        	printerstatus = "Ribbon Jam";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x44 && readBuf[i+5] == 0x03){
		        	printerstatus = "Ribbon Empty";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x41 && readBuf[i+5] == 0x03){
		            printerstatus = "No Paper";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x42 && readBuf[i+5] == 0x03){
		            printerstatus = "Paper Jam";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x41 && readBuf[i+5] == 0x03){
		            printerstatus = "Paper Empty";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x43 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Cutting";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x4B && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Waiting to Press Print Key";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x4C && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Waiting to Take Label";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x50 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Printing Batch";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x60 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Pause";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Pause";
		            readBuf = new byte[1024];
		            break;
		        }
			}
		}
		return printerstatus;
	}
	/**
	 * First checks that the printer answers the name query: printername(name_delay) is trimmed,
	 * and fewer than 3 characters returns "-1". trim() strips the NUL padding of the 1024-byte
	 * reply, so silence gives "" and fails, as does the "-1" that printername returns when it
	 * cannot write or read.
	 */
	public String status(int name_delay,int delay) {
		printerstatus = "";
		if (OutStream == null || InStream == null){
			if(OutStream == null)
				Log.e(TAG, "OutputStream is null\r\n");
			else if(InStream == null)
				Log.e(TAG, "InputStream is null\r\n");
			return "-1";
		}
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x53 };
		readBuf = new byte[1024];
		String mname=printername(name_delay).trim();

		if( mname.length()<3){
			Log.e(TAG, "Cannot get printername for validate\r\n");
			return "-1";}
		// Unlike status(), a failed write here is only logged, and the method goes on to wait and
		// read.
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				readBuf = new byte[1024];
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception during read\r\n");
			e.printStackTrace();
			return "-1";
		}

		if(readBuf[0] == 0x02 && readBuf[5] == 0x03){
			for(int i=0;i<=7;i++){
				if(readBuf[i] == 0x02 && readBuf[i+1] == 0x40 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
					printerstatus = "Ready";
					readBuf = new byte[1024];
					break;
				}else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x60 && readBuf[i+5] == 0x03){
					printerstatus = "Head Open";
					readBuf = new byte[1024];
					break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x40 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x60 && readBuf[i+5] == 0x03){
		        	printerstatus = "Head Open";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x48 && readBuf[i+5] == 0x03){
		        	printerstatus = "Ribbon Jam";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x44 && readBuf[i+5] == 0x03){
		        	printerstatus = "Ribbon Empty";
		        	readBuf = new byte[1024];
		        	break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x41 && readBuf[i+5] == 0x03){
		            printerstatus = "No Paper";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x42 && readBuf[i+5] == 0x03){
		            printerstatus = "Paper Jam";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x41 && readBuf[i+5] == 0x03){
		            printerstatus = "Paper Empty";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x43 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Cutting";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x4B && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Waiting to Press Print Key";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x4C && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Waiting to Take Label";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x50 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Printing Batch";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x60 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Pause";
		            readBuf = new byte[1024];
		            break;
		        }else if(readBuf[i] == 0x02 && readBuf[i+1] == 0x45 && readBuf[i+2] == 0x40 && readBuf[i+3] == 0x40 && readBuf[i+4] == 0x40 && readBuf[i+5] == 0x03){
		            printerstatus = "Pause";
		            readBuf = new byte[1024];
		            break;
		        }
			}
		}
		return printerstatus;
	}
	
	/**
	 * Sends the status query and waits 300 ms, then loops on available() with no sleep and no time
	 * limit until a byte is waiting. One read follows.
	 */
	public String printer_completestatus() {		
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x53 };
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() <= 0){}
			readBuf = new byte[1024];
			if(InStream.read(readBuf) > 0){
				// Four bytes starting at index 1 are decoded with the default charset, skipping
				// the first byte. The result has four characters even if fewer bytes arrived, the
				// rest being NUL from the fresh buffer.
				return new String(readBuf,1,4);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return "-1";
	}
	
	/**
	 * Same as printer_completestatus(), with delay replacing the 300 ms wait.
	 */
	public String printer_completestatus(int delay) {		
		if (OutStream == null || InStream == null){
			return "-1";}
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x53 };
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() <= 0){}
			readBuf = new byte[1024];
			if(InStream.read(readBuf) > 0){
				return new String(readBuf,1,4);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return "-1";
	}

	private String batch() {
    	String command = "~HS";
		byte[] buffer1 = command.getBytes();
		byte[] reply = new byte[8];
		String st="";
    	if (OutStream != null && InStream != null) {
        	try {OutStream.write(buffer1);} catch (IOException e) {Log.e(TAG, "ON RESUME: Exception during write.", e);}
        	try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        	try {
				while(InStream.available() > 0){
					readBuf = new byte[1024];
					InStream.read(readBuf);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	//字串陣列的索引值0=0x02時，告知讀取到資料了
        	if (readBuf[0] == 0x02){
        		System.arraycopy(readBuf, 55, reply, 0, 8);
        		String RAW_number = new String(reply);
        		st = Integer.toString(Integer.parseInt(RAW_number));   
        	}
        	return st;
		}
    	return "-1";
	}

	/**
	 * Collects text until the marker shows up: each pass sleeps 300 ms, then appends everything
	 * currently available. There is no pass limit; the loop ends only when ENDLINE\r\n is in
	 * receive_data or a read throws. replace then strips every copy of the marker, so
	 * "OK\r\nENDLINE\r\n" leaves "OK\r\n".
	 */
	private boolean ReadStream_judge() {
		receive_data="";
	    do
	        {
	        	try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
		        try {
					while(InStream.available() > 0){
						readBuf = new byte[1024];
						// Only the bytes this read returned are decoded, so a marker split across
						// reads is joined whole.
						int n = InStream.read(readBuf);
						// Each chunk is decoded on its own with the default charset, so a
						// multi-byte character split across two reads is decoded as two halves.
						String str_data = new String(readBuf, 0, n);
						receive_data = receive_data+str_data;
					}
				} catch (IOException e) {
					Log.e(TAG, "Exception during read\r\n");
					e.printStackTrace();
					return false;
				}
	        }while(!receive_data.contains("ENDLINE\r\n"));
	    	receive_data = receive_data.replace("ENDLINE\r\n", "");
	        return true;	
	}
	/**
	 * Same as ReadStream_judge(), with delay replacing the 300 ms sleep between polls.
	 */
	private boolean ReadStream_judge(int delay) {
		receive_data="";
	    do
	        {
	        	try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		        try {
					while(InStream.available() > 0){
						readBuf = new byte[1024];
						int n = InStream.read(readBuf);
						String str_data = new String(readBuf, 0, n);
						receive_data = receive_data+str_data;
					}
				} catch (IOException e) {
					Log.e(TAG, "Exception during read\r\n");
					e.printStackTrace();
					return false;
				}
	        }while(!receive_data.contains("ENDLINE\r\n"));
	    	receive_data = receive_data.replace("ENDLINE\r\n", "");
	        return true;	
	}
	
	/**
	 * Sends ~!T, waits a fixed 1000 ms, drains into a cleared readBuf and returns all 1024 bytes
	 * as a string. Unused tail bytes decode as NUL characters, so callers trim the result, as
	 * status(int,int) does.
	 */
	public String printername() {
		
		byte[] buffer = "~!T".getBytes();
		// readBuf is cleared before the open check, so even a "-1" return wipes the previous
		// reply.
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	/**
	 * Same as printername(), with delay replacing the 1000 ms wait.
	 */
	public String printername(int delay) {
		byte[] buffer = "~!T".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	
	/**
	 * Same query pattern as printername, sending ~!A: a fixed 1000 ms wait and a 1024-character
	 * result that includes NUL padding.
	 */
	public String printermemory() {
		
		byte[] buffer = "~!A".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	
	/**
	 * Same as printermemory(), with delay replacing the 1000 ms wait.
	 */
	public String printermemory(int delay) {
		
		byte[] buffer = "~!A".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	
	/**
	 * Same query pattern as printername, sending ~!@, with a 1000 ms wait and a 1024-character
	 * padded result.
	 */
	public String printermileage() {
		
		byte[] buffer = "~!@".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	/**
	 * Same as printermileage(), with delay replacing the 1000 ms wait.
	 */
	public String printermileage(int delay) {
		
		byte[] buffer = "~!@".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	
	/**
	 * Same query pattern as printername, sending ~!I, with a 1000 ms wait and a 1024-character
	 * padded result.
	 */
	public String printercodepage() {
		
		byte[] buffer = "~!I".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	/**
	 * Same as printercodepage(), with delay replacing the 1000 ms wait.
	 */
	public String printercodepage(int delay) {
		
		byte[] buffer = "~!I".getBytes();
		readBuf = new byte[1024];
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		return new String(readBuf);
	}
	
	/**
	 * Sends ~!F, waits 2000 ms, then gathers every available chunk into verify_buffer, which grows
	 * only when needed. Reads of 700 and then 600 bytes size it to max(1024, 700) = 1024 and then
	 * max(1024, 1300) = 1300, with the second chunk copied at offset 700. A reply under 1024 bytes
	 * is zero-padded, and no reply returns 1024 NUL characters.
	 */
	public String printerfile() {
		readBuf = new byte[1024];
		buffer = new byte[1024];
		int all = 0;
		byte[] verify_buffer = new byte[1024];
		byte[] command = "~!F".getBytes();
		
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(command);
		} catch (IOException e) {
			return "-1";
		}	
		try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
	    try {
			while(InStream.available() > 0){
				// Each read lands in a fresh buffer and is appended after the bytes so far.
				int a = InStream.read(buffer);
				if( a>=0 ) {
					verify_buffer = Arrays.copyOf(verify_buffer, Math.max(verify_buffer.length, all + a));
					System.arraycopy(buffer, 0, verify_buffer, all,a);
				}
				buffer = new byte[1024];
				// readBuf is pointed at the growing array, so after the call it holds the whole
				// reply, not just the last chunk.
				readBuf = verify_buffer;
				all += a;
			}
		} catch (IOException e) {
			return "-1";
		}
	    return new String(readBuf);
	}
    
	/**
	 * Same as printerfile(), with delay replacing the 2000 ms wait.
	 */
	public String printerfile(int delay) {
		readBuf = new byte[1024];
		buffer = new byte[1024];
		int all = 0;
		byte[] verify_buffer = new byte[1024];
		byte[] command = "~!F".getBytes();
		
		if (OutStream == null || InStream == null){
			return "-1";}
			
		try {
			OutStream.write(command);
		} catch (IOException e) {
			return "-1";
		}	
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
	    try {
			while(InStream.available() > 0){
				int a = InStream.read(buffer);
				if( a>=0 ) {
					verify_buffer = Arrays.copyOf(verify_buffer, Math.max(verify_buffer.length, all + a));
					System.arraycopy(buffer, 0, verify_buffer, all,a);
				}
				buffer = new byte[1024];
				readBuf = verify_buffer;
				all += a;
			}
		} catch (IOException e) {
			return "-1";
		}
	    return new String(readBuf);
	}
	
	/**
	 * Sends a three-byte command and returns "1" once it is written; no reply is read.
	 * WiFi_Default sends the same bytes after its own command.
	 */
	public String restart() {
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x52 };
		if (OutStream == null || InStream == null){
			return "-1";}
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return "-1";
		}
		return "1";
	}
	
	/**
	 * Returns the first reply byte to the status query after 1000 ms, or -1 when no port is open,
	 * the write fails or a read throws. A reply byte of 0xFF is also -1 as a Java byte. readBuf is
	 * not cleared first, so with no reply the result is whatever byte 0 an earlier call left
	 * there.
	 */
	public byte printerstatus_byte() {
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x3F };
		if (OutStream == null || InStream == null){
			return -1;}
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return -1;
		}
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			// An IOException stores -1 in readBuf[0], so the return below reports the failure.
			readBuf[0] = -1;
		}	
		return readBuf[0];
	}
	
	/**
	 * Same as printerstatus_byte(), with delay replacing the 1000 ms wait.
	 */
	public byte printerstatus_byte(int delay) {
		byte[] buffer = new byte[]{ 0x1B, 0x21, 0x3F };
		if (OutStream == null || InStream == null){
			return -1;}
		try {
			OutStream.write(buffer);
		} catch (IOException e) {
			return -1;
		}
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			readBuf[0] = -1;
		}	
		return readBuf[0];
	}
	
	/**
	 * Turns the first reply byte into a two-character hex label for the fifteen listed values, and
	 * into "" for any other. i keeps the count of the last read; when nothing was available it
	 * stays 0 and "" comes back before readBuf is looked at.
	 */
	public String printerstatus() {
		byte[] buffer1 = new byte[]{ 0x1B, 0x21, 0x3F };
		String result = "";
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer1);
		} catch (IOException e) {
			return "-1";
		}	
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			int i = 0;
			while(InStream.available() > 0){
				i = InStream.read(readBuf);
			}
			if(i == 0){
				return "";
			}
		} catch (IOException e) {
			return "-1";
		}	
		// Byte 0x0C gives "0C", while 0x06 is not listed and gives "". The last test casts 0x80 to
		// byte because a Java byte holding 0x80 is -128 and would never equal the int 128.
		if(readBuf[0] == 0x00){result = "00";}
		else if(readBuf[0] == 0x01){result = "01";}
		else if(readBuf[0] == 0x02){result = "02";}
		else if(readBuf[0] == 0x03){result = "03";}
		else if(readBuf[0] == 0x04){result = "04";}
		else if(readBuf[0] == 0x05){result = "05";}
		else if(readBuf[0] == 0x08){result = "08";}
		else if(readBuf[0] == 0x09){result = "09";}
		else if(readBuf[0] == 0x0A){result = "0A";}
		else if(readBuf[0] == 0x0B){result = "0B";}
		else if(readBuf[0] == 0x0C){result = "0C";}
		else if(readBuf[0] == 0x0D){result = "0D";}
		else if(readBuf[0] == 0x10){result = "10";}
		else if(readBuf[0] == 0x20){result = "20";}
		else if(readBuf[0] == (byte)0x80){result = "80";}
		else{result = "";}
		return result;
	}
	
	/**
	 * Same mapping after delay milliseconds, but without the read-count check, so with no reply it
	 * maps whatever readBuf[0] already held.
	 */
	public String printerstatus(int delay) {
		byte[] buffer1 = new byte[]{ 0x1B, 0x21, 0x3F };
		String result = "";
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer1);
		} catch (IOException e) {
			return "-1";
		}	
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}
		if(readBuf[0] == 0x00){result = "00";}
		else if(readBuf[0] == 0x01){result = "01";}
		else if(readBuf[0] == 0x02){result = "02";}
		else if(readBuf[0] == 0x03){result = "03";}
		else if(readBuf[0] == 0x04){result = "04";}
		else if(readBuf[0] == 0x05){result = "05";}
		else if(readBuf[0] == 0x08){result = "08";}
		else if(readBuf[0] == 0x09){result = "09";}
		else if(readBuf[0] == 0x0A){result = "0A";}
		else if(readBuf[0] == 0x0B){result = "0B";}
		else if(readBuf[0] == 0x0C){result = "0C";}
		else if(readBuf[0] == 0x0D){result = "0D";}
		else if(readBuf[0] == 0x10){result = "10";}
		else if(readBuf[0] == 0x20){result = "20";}
		else if(readBuf[0] == (byte)0x80){result = "80";}
		else{result = "";}
		return result;
	}
	
	/**
	 * Like printerstatus(), but it clears readBuf first and drops the leading zero below 0x10:
	 * 0x0A gives "A", while 0x10 still gives "10". With no reply the cleared buffer reads as 0x00,
	 * so the result is "0".
	 */
	public String queryprinter() {
		byte[] buffer1 = new byte[]{ 0x1B, 0x21, 0x3F };
		String result = "";
		readBuf = new byte[1024];
		
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer1);
		} catch (IOException e) {
			return "-1";
		}	
		try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		if(readBuf[0] == 0x00){result = "0";}
		else if(readBuf[0] == 0x01){result = "1";}
		else if(readBuf[0] == 0x02){result = "2";}
		else if(readBuf[0] == 0x03){result = "3";}
		else if(readBuf[0] == 0x04){result = "4";}
		else if(readBuf[0] == 0x05){result = "5";}
		else if(readBuf[0] == 0x08){result = "8";}
		else if(readBuf[0] == 0x09){result = "9";}
		else if(readBuf[0] == 0x0A){result = "A";}
		else if(readBuf[0] == 0x0B){result = "B";}
		else if(readBuf[0] == 0x0C){result = "C";}
		else if(readBuf[0] == 0x0D){result = "D";}
		else if(readBuf[0] == 0x10){result = "10";}
		else if(readBuf[0] == 0x20){result = "20";}
		else if(readBuf[0] == (byte)0x80){result = "80";}
		else{result = "";}
		return result;
	}
	
	/**
	 * Same as queryprinter(), with delay replacing the 1000 ms wait.
	 */
	public String queryprinter(int delay) {
		byte[] buffer1 = new byte[]{ 0x1B, 0x21, 0x3F };
		String result = "";
		readBuf = new byte[1024];
		
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {
			OutStream.write(buffer1);
		} catch (IOException e) {
			return "-1";
		}	
		try { Thread.sleep(delay); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}	
		if(readBuf[0] == 0x00){result = "0";}
		else if(readBuf[0] == 0x01){result = "1";}
		else if(readBuf[0] == 0x02){result = "2";}
		else if(readBuf[0] == 0x03){result = "3";}
		else if(readBuf[0] == 0x04){result = "4";}
		else if(readBuf[0] == 0x05){result = "5";}
		else if(readBuf[0] == 0x08){result = "8";}
		else if(readBuf[0] == 0x09){result = "9";}
		else if(readBuf[0] == 0x0A){result = "A";}
		else if(readBuf[0] == 0x0B){result = "B";}
		else if(readBuf[0] == 0x0C){result = "C";}
		else if(readBuf[0] == 0x0D){result = "D";}
		else if(readBuf[0] == 0x10){result = "10";}
		else if(readBuf[0] == 0x20){result = "20";}
		else if(readBuf[0] == (byte)0x80){result = "80";}
		else{result = "";}
		return result;
	}

	public String closeport(){
		// The 1500 ms sleep runs first on every call, even when there is no socket to close. Only
		// a connected socket is closed; OutStream and InStream keep their old values afterwards.
		try {Thread.sleep(1500);} catch (InterruptedException e5) {}
		// btSocket is null until some openport call has created it; closeport then returns "-1".
		if (btSocket != null && btSocket.isConnected()) {
			// IsConnected is cleared before close, so it reads false even when close throws and
			// "-1" is returned.
			try {IsConnected = false; btSocket.close();} catch (IOException e3) {return "-1";}
			try {Thread.sleep(100);} catch (InterruptedException e4) {}
			return "1";
		}else
			return "-1";
	}
	
	/**
	 * Same as closeport(), with delay replacing the 1500 ms wait.
	 */
	public String closeport(int delay){
		try {Thread.sleep(delay);} catch (InterruptedException e5) {e5.printStackTrace();}
		if (btSocket != null && btSocket.isConnected()) {
			try {IsConnected = false; btSocket.close();} catch (IOException e3) {return "-1";}
			try {Thread.sleep(100);} catch (InterruptedException e5) {e5.printStackTrace();}
			return "1";
		}else
			return "-1";
	}
	
    /**
     * Builds four setup lines and sends them in one write. setup(50, 30, 4, 8, 0, 2, 0) sends SIZE
     * 50 mm, 30 mm, then SPEED 4, DENSITY 8 and GAP 2 mm, 0 mm, each followed by CRLF.
     */
    public String setup(int width, int height, int speed, int density, int sensor, int vertical, int offset) {
		String cmd1 = "SIZE " + width + " mm, " + height + " mm";
		String cmd2 = "SPEED " + speed;
		String cmd3 = "DENSITY " + density;
		String cmd4 = "";
		if (sensor == 0) {
			cmd4 = "GAP " + vertical + " mm, " + offset + " mm";
		} else if (sensor == 1) {
			cmd4 = "BLINE " + vertical + " mm, " + offset + " mm";
		}
		// A sensor other than 0 or 1 leaves cmd4 empty, so a bare CRLF is sent as the fourth line.
		cmd1 = cmd1 + CRLF + cmd2 + CRLF + cmd3 + CRLF + cmd4 + CRLF;
		byte[] msgBuffer = cmd1.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}
    	return "1";
    }
    /**
     * Sends CLS. The PDF printing methods use the order CLS, drawing commands, PRINT 1, and
     * printlabel sends the PRINT line for labels built by hand.
     */
    public String clearbuffer() {
		String cmd = "CLS\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}
    	return "1";
    }
    /**
     * Fields are joined with " ,", and codetype and content are quoted as given, without escaping.
     * barcode(10, 20, "128", 50, 1, 0, 2, 2, "ABC") sends BARCODE 10,20 ,"128" ,50 ,1 ,0 ,2 ,2
     * ,"ABC" and CRLF.
     */
    public String barcode(int x, int y, String codetype, int height, int humanread, int rotation, int narrow, int wide, String content) {
		String cmd0 = x + "," + y;
		String cmd1 = "\"" + codetype + "\"";
		String cmd2 = "" + height;
		String cmd3 = "" + humanread;
		String cmd4 = "" + rotation;
		String cmd5 = "" + narrow;
		String cmd6 = "" + wide;
		String cmd7 = "\"" + content + "\"";
		String cmd = "BARCODE " + cmd0 + " ," + cmd1 + " ," + cmd2 + " ," + cmd3 + " ," + cmd4 + " ," + cmd5 + " ," + cmd6 + " ," + cmd7 + "\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}		
    	return "1";
    }
    /**
     * ecclevel, cellwidth, mode, rotation, model and mask are inserted as given with no quotes, so
     * callers pass them in command form; only content is quoted. qrcode(10, 10, "L", "4", "A",
     * "0", "M2", "S7", "123") sends QRCODE 10,10,L,4,A,0,M2,S7,"123" and CRLF.
     */
    public String qrcode(int x, int y, String ecclevel, String cellwidth, String mode, String rotation, String model, String mask, String content) {
		String cmd = "QRCODE " + x + "," + y + "," + ecclevel + "," + cellwidth + "," + mode + "," + rotation + "," + model + "," + mask + ",\"" + content + "\"" + "\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}			
    	return "1";
    }
    /**
     * All four values are strings placed as given: bar("10", "20", "300", "4") sends BAR
     * 10,20,300,4 and CRLF.
     */
    public String bar(String x, String y, String width, String height) {
		String cmd = "BAR " + x + "," + y + "," + width + "," + height +"\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}	
    	return "1";
    }
    /**
     * printerfont(20, 40, "3", 0, 1, 1, "Hi") sends TEXT 20,40 ,"3" ,0 ,1 ,1 ,"Hi" and CRLF;
     * fonttype and content are quoted without escaping.
     */
    public String printerfont(int x, int y, String fonttype, int rotation, int xmul, int ymul, String content) {
		String cmd0 = x + "," + y;
		String cmd1 = "\"" + fonttype + "\"";
		String cmd2 = rotation + "";
		String cmd3 = "" + xmul;
		String cmd4 = "" + ymul;
		String cmd5 = "\"" + content + "\"";
		String cmd = "TEXT " + cmd0 + " ," + cmd1 + " ," + cmd2 + " ," + cmd3 + " ," + cmd4 + " ," + cmd5 + "\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}	
    	return "1";
    }
    /**
     * printlabel(2, 3) sends PRINT 2, 3 and CRLF.
     */
    public String printlabel(int set, int copy) {
		String cmd = "PRINT " + set + ", " + copy + "\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}
    	return "1";
    }
    /**
     * Sends FORMFEED as its own line; no reply is read.
     */
    public String formfeed() {
		String cmd = "FORMFEED\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}
    	return "1";
    }
    /**
     * Sends SET TEAR OFF. Like the other one-line senders, it returns "1" once the bytes are
     * written, not when the printer acts on them.
     */
    public String nobackfeed() {
		String cmd = "SET TEAR OFF\r\n";
		byte[] msgBuffer = cmd.getBytes();
		if (OutStream == null || InStream == null){
			return "-1";}
		
		try {OutStream.write(msgBuffer);} catch (IOException e) {return "-1";}
    		return "1";
    }
    /**
     * Sends a file from the Download folder of external storage as raw bytes, with no DOWNLOAD
     * header in front, unlike the downloadfile methods. The buffer is sized by available(). There
     * is no open-port check: a null OutStream throws NullPointerException inside the try, and the
     * catch of Exception turns it into "-1".
     */
    public String sendfile(String file_name) {
        FileInputStream fin;
		try {
			String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ file_name;
			fin = new FileInputStream(fin_filePath);
	        int tmp_file_length = fin.available();
	        byte[] buffer2 = new byte[tmp_file_length];
	        while((fin.read(buffer2)) > 0)  {};
	        fin.close();
	        // The write comes only after the file is read and closed, so a read failure returns
	        // "-1" before any byte reaches the printer.
	        OutStream.write(buffer2);
		} catch (Exception e) {
			return "-1";			
		}
        return "1";
    }
    /**
     * The path is joined as storage + "/" + path + file_name with no separator before file_name,
     * so path must end in one: ("labels/", "a.prn") reads labels/a.prn under external storage.
     */
    public String sendfile(String path,String file_name) {
		String storagePath = Environment.getExternalStorageDirectory().getPath();
        FileInputStream fin;
		try {
			String fin_filePath = storagePath + "/"+path+ file_name;
			fin = new FileInputStream(fin_filePath);
			
	        int tmp_file_length = fin.available();
	        byte[] buffer2 = new byte[tmp_file_length];
	        while((fin.read(buffer2)) > 0)  {}
	        fin.close();
	        OutStream.write(buffer2);
		} catch (Exception e) {
			return "-1";			
		}
        return "1";
    }
    /**
     * Same raw send, reading through the content resolver from a Uri.
     */
    public String sendfile(Context context,Uri file_uri) {
		try {
	    	InputStream fin = context.getContentResolver().openInputStream(file_uri);
	        int tmp_file_length = fin.available();
	        byte[] buffer2 = new byte[tmp_file_length];
	        while((fin.read(buffer2)) > 0)  {};
	        fin.close();
	        OutStream.write(buffer2);
		} catch (Exception e) {
			return "-1";			
		}
        return "1";
    }
    /**
     * Returns the file's bytes from one read into a buffer sized by available(). If the open
     * fails, buffer2 still holds the five ASCII bytes of ERROR, and those are returned.
     */
    public byte[] return_file_byte(String path,String file_name) {
    	byte[] buffer2 = "ERROR".getBytes();
		try {
        FileInputStream fin;
			String storagePath = Environment.getExternalStorageDirectory().getPath();
			String fin_filePath = storagePath + "/"+path+ file_name;
			fin = new FileInputStream(fin_filePath);
	        int tmp_file_length = fin.available();
	        buffer2 = new byte[tmp_file_length];
	        fin.read(buffer2);
	        fin.close();
		} catch (Exception e) {
			return buffer2;			
		}
        return buffer2;
    } 
    /**
     * Uploads caller data as a printer file: send_file_data("A.BMP", three bytes) sends DOWNLOAD
     * F,"A.BMP",3, followed directly by the three bytes, with no CRLF after them. There is no
     * open-port check; a null OutStream ends in the catch and "-1".
     */
    public String send_file_data(String file_name, byte[] file_data) {
		try {
	    	int file_length=file_data.length;
			byte[] startbuff = ("DOWNLOAD F,\"" + file_name + "\"," + file_length + ",").getBytes();
			OutStream.write(startbuff);
			OutStream.write(file_data);	
			OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		// The 100 ms pause follows the flush, before "1" is returned.
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		
        return "1";
    }
    /**
     * Reads the file at AbsolutePath and stores it on the printer under file_name. The DOWNLOAD
     * header carries the length from available(), taken before the read, and the bytes follow and
     * are flushed. There is no open-port check; a null OutStream ends in the catch and "-1".
     */
    public String downloadfile_absolutePath(String AbsolutePath,String file_name) {
        FileInputStream fin;
		try {
			fin = new FileInputStream(AbsolutePath);
	        int tmp_file_length = fin.available();
	        byte[] buffer2 = new byte[tmp_file_length];			
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin.read(buffer2)) > 0)  {} ;
	        fin.close();
	        OutStream .write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }
    /**
     * Same DOWNLOAD F upload from a File, with the open-port check first.
     */
    public String downloadfile_absolutePath(File file,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			fin_file = new FileInputStream(file);	
	        int tmp_file_length = fin_file.available();
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  {};
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }
    /**
     * path and file_name are joined with no separator, so path must end in one: ("dir/", "A.PCX")
     * reads dir/A.PCX and stores it on the printer as A.PCX.
     */
    public String downloadfile(String path,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			fin_file = new FileInputStream(path+file_name);
	        int tmp_file_length = fin_file.available();

	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  {};
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }
    /**
     * Same upload from a File object, stored on the printer under file_name.
     */
    public String downloadfile(File file,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			fin_file = new FileInputStream(file);
	        int tmp_file_length = fin_file.available();
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  {};
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }
    /**
     * Same steps as downloadfile(String,String).
     */
    public String downloadfile_D(String path,String file_name){
		if (OutStream == null || InStream == null){
			return "-1";}
		
        FileInputStream fin_file;
		try {
			fin_file = new FileInputStream(path+file_name);
	        int tmp_file_length = fin_file.available();
	        
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();

	        while((fin_file.read(buffer2)) > 0)  {};
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }
    /**
     * Reads path+inside_name locally but stores the data on the printer as file_name, so the two
     * names may differ.
     */
    public String downloadfile(String path,String inside_name,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			fin_file = new FileInputStream(path+inside_name);
	        int tmp_file_length = fin_file.available();


	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  {  }	;	        
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();


		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }

    /**
     * Reads file_name from the Download folder and uploads it unchanged under the same name.
     * downloadbmp and downloadttf run the identical steps, so the method name does not change the
     * bytes sent.
     */
    public String downloadpcx(String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ file_name;
			fin_file = new FileInputStream(fin_filePath);
	        int tmp_file_length = fin_file.available();

	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  { }	;	        
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }

    /**
     * Identical to downloadpcx(String).
     */
    public String downloadbmp(String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ file_name;
			fin_file = new FileInputStream(fin_filePath);
	        int tmp_file_length = fin_file.available();
	        
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();

	        while((fin_file.read(buffer2)) > 0)  {  }	;	        
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }
    /**
     * Identical to downloadpcx(String).
     */
    public String downloadttf(String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
        FileInputStream fin_file;
		try {
			String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ file_name;
			fin_file = new FileInputStream(fin_filePath);
	        int tmp_file_length = fin_file.available();

			
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  {  }	;	        
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        return "1";
    }

    /**
     * Reads through the content resolver and stores the data on the printer as file_name; the Uri
     * variants of downloadbmp and downloadttf do the same.
     */
    public String downloadpcx(Context context,Uri file_uri,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
       InputStream fin_file;
		try {
			fin_file = context.getContentResolver().openInputStream(file_uri);
	        int tmp_file_length = fin_file.available();
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();
	        while((fin_file.read(buffer2)) > 0)  {  }	;
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
       return "1";
   }
    /**
     * Identical to downloadpcx(Context,Uri,String).
     */
    public String downloadbmp(Context context,Uri file_uri,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
       InputStream fin_file;
		try {
			fin_file = context.getContentResolver().openInputStream(file_uri);
	        int tmp_file_length = fin_file.available();
	        
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();

	        while((fin_file.read(buffer2)) > 0)  {  }	;	        
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
       return "1";
   }
    
    /**
     * Identical to downloadpcx(Context,Uri,String).
     */
    public String downloadttf(Context context,Uri file_uri,String file_name) {
		if (OutStream == null || InStream == null){
			return "-1";}
       InputStream fin_file;
		try {
			fin_file = context.getContentResolver().openInputStream(file_uri);
	        int tmp_file_length = fin_file.available();
	        
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] startbuff=("DOWNLOAD F,\"" + file_name + "\"," + tmp_file_length + ",").getBytes();

	        while((fin_file.read(buffer2)) > 0)  {  }	;	        
	        fin_file.close();
	        OutStream.write(startbuff);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			return "-1";
		}	
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
       return "1";
    }
    
    /**
     * Prints text in a font loaded from a file path: the text is drawn black on white, reduced to
     * black and white, packed one bit per pixel and sent LZSS-compressed at (x, y). Returns "-1"
     * when the font file does not exist or the bitmap cannot be created.
     */
    public String windowsfont(int x, int y, int fontsize, String fontname, String content) {
    	Bitmap bmp = null;
    	File fontFile = new File(fontname);
    	if(!fontFile.exists()){
    		return "-1";
    	}
    	Paint pFont = new Paint();
	    pFont.setStyle(Paint.Style.FILL);
	    pFont.setColor(Color.BLACK);  // 填充顏色
	    pFont.setAntiAlias(true);
	    pFont.setTypeface(Typeface.createFromFile(fontname));
	    pFont.setTextSize(fontsize);
	    int bitmap_width = 832;
	    int bitmap_height = 2378;
    	TextPaint textPaint = new TextPaint(pFont);
    	// The layout wraps at 832 px, while the bitmap width below comes from the unwrapped
    	// single-line width plus 8 px; the height is the wrapped layout height, capped at 2378
    	// rows.
    	StaticLayout staticLayout = new StaticLayout(content, textPaint,bitmap_width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    	int height = staticLayout.getHeight();
    	int width = (int) Layout.getDesiredWidth(content, textPaint);
    	
    	if(height > bitmap_height) {height = bitmap_height;}

    	try {
    		// RGB_565 has no alpha, and the white fill makes every pixel the text leaves alone
    		// white. An invalid size or a failed allocation ends the method with "-1".
    		bmp = Bitmap.createBitmap(width+8, height, Bitmap.Config.RGB_565);
    		Canvas c = new Canvas(bmp);
    		c.drawColor(Color.WHITE); // 填充背景顏色
        	c.translate(0, 0);
        	staticLayout.draw(c);
    	} catch (IllegalArgumentException | OutOfMemoryError e) {return "-1";}
    	Bitmap a = gray2Binary(bitmap2Gray(bmp));
		int width1, height1, left;
		// Bytes per row round up: a 100 px wide image needs (100 + 7) / 8 = 13 bytes, and the last
		// 4 bits of each row are padding.
		width1 = (a.getWidth() + 7) / 8;
		height1 = a.getHeight();
		left = 0;
		// Generate raster image header
		String header = "BITMAP " + Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width1) + "," + Integer.toString(height1) + "," + Integer.toString(left) + ",";
		byte[] bitmap;
		
		bitmap = new byte[width1 * height1];
		width1 = (a.getWidth() + 7) / 8;
		int width2 = a.getWidth();
		int height2 = a.getHeight();
		
		// Loop to initialize image data.
		for (int i = 0; i < height2 * width1; i++) {
			// Every bit starts at 1, which the packing treats as white; padding bits past the
			// image width stay 1.
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < height2; i++) {
			for (int j = 0; j < width2; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				// gray2Binary leaves only pure black or white, so gray == 0 selects exactly the
				// black pixels. XOR clears that pixel's bit, most significant bit first: pixel j =
				// 10 in row i changes byte width1 * i + 1 with mask 0x80 >> 2 = 0x20.
				if (gray == 0) {
					bitmap[width1 * i + j / 8] ^= (byte) (0x80 >> j % 8);					
				}
			}
		}
		// 16-byte compressed bitmap header followed by LZSS data
		byte [] compressedHeader = {0x21,0x53,(byte)(x%256),(byte)(x/256),(byte)(y%256),(byte)(y/256),(byte)(width1%256),(byte)(width1/256),(byte)(height1%256),(byte)(height1/256),(byte)(0%256),(byte)(0/256),(byte)0,(byte)0,(byte)0,(byte)0};
		// Each header value is split into a low byte and then a high byte with %256 and /256, so x
		// = 300 becomes 44, 1; the two-byte fields hold 0 to 65535. The two bytes after the height
		// are zero, and four more zero bytes fill the header to 16.
		lzss lzss_object = new lzss();
		// The whole packed bitmap is compressed in one call and sent with the header and a closing
		// CRLF as one write. The method returns "1" whatever sendcommand reports.
		byte[] compressed = lzss_object.LZSSEncoding(bitmap,bitmap.length);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(compressedHeader,0, compressedHeader.length);
        outputStream.write(compressed,0,compressed.length);
        outputStream.write("\r\n".getBytes(),0,2);
        sendcommand(outputStream.toByteArray());
		return "1";
    }

    /**
     * Renders like the five-argument windowsfont, then rotates by 0, 90, 180 or 270 degrees (any
     * other value acts as 0) and moves the anchor for the chosen alignment. It sends an
     * uncompressed BITMAP as three writes: header, raw rows and CRLF.
     */
    public String windowsfont(int x, int y, int fontsize, String fontname, String content ,int rotation,int x_align) {
    	Bitmap bmp = null;
    	File file_font = new File(fontname);
    	if(!file_font.exists()){
    		return "-1";
    	}
    	Paint pFont = new Paint();
	    pFont.setStyle(Paint.Style.FILL);
	    pFont.setColor(Color.BLACK);  // 填充顏色
	    pFont.setAntiAlias(true);
	    pFont.setTypeface(Typeface.createFromFile(fontname));
	    pFont.setTextSize(fontsize);
	    int bitmap_width = 832;
	    int bitmap_height = 2378;
    	TextPaint textPaint = new TextPaint(pFont);
    	StaticLayout staticLayout = new StaticLayout(content, textPaint,bitmap_width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    	int height = staticLayout.getHeight();
    	int width = (int) Layout.getDesiredWidth(content, textPaint);
    	
    	if(height > bitmap_height) {height = bitmap_height;}

    	try {
    		bmp = Bitmap.createBitmap(width+8, height, Bitmap.Config.RGB_565);
    		Canvas c = new Canvas(bmp);
    		c.drawColor(Color.WHITE); // 填充背景顏色
        	c.translate(0, 0);
        	staticLayout.draw(c);
    	} catch (IllegalArgumentException | OutOfMemoryError e) {return "-1";}
		switch (rotation){
		case 0:    	
			// Rotation happens before binarization, so the smoothed edges that rotateBitmap
			// produces are thresholded along with the rest.
			bmp = rotateBitmap(bmp, 0);
		break;
		case 90:
			bmp = rotateBitmap(bmp, 90);
		break;
		case 180:
			bmp = rotateBitmap(bmp, 180);
		break;
		case 270:
			bmp = rotateBitmap(bmp, 270);
		break;
		default:
			bmp = rotateBitmap(bmp, 0);
		break;
		}
		
    	Bitmap a = gray2Binary(bitmap2Gray(bmp));
    	// x_align 2 and 3 move the anchor by half or all of the rotated image's size. With
    	// rotation 0 and a 200 px wide image at x = 400, x_align 2 sends it at x = 300 and x_align
    	// 3 at x = 200.
    	switch(x_align){
    	case 2:
    		switch(rotation){
    		case 0:
    			x=x-bmp.getWidth()/2;
    			break;
    		case 90:
    			y=y-bmp.getHeight()/2;
    			x=x-bmp.getWidth();
    			break;
    		case 180:
    			x=x-bmp.getWidth()/2;
    			y=y-bmp.getHeight();
    			break;
    		case 270:
    			y=y-bmp.getHeight()/2;
    			break;
    		default:
    			x=x-bmp.getWidth()/2;
    			break;
    		}    		
    	break;
    	case 3:
    		switch(rotation){
    		case 0:
    			x=x-bmp.getWidth();
    			break;
    		case 90:
    			x=x-bmp.getWidth();
    			y=y-bmp.getHeight();
    			break;
    		case 180:
    			y=y-bmp.getHeight();
    			break;
    		case 270:
    			break;
    		default:
    			x=x-bmp.getWidth();
    			break;
    		}
    	break;
    	default:
    		// For any other x_align, rotation 0 keeps (x, y); rotation 90 subtracts the width, 180
    		// subtracts both sizes, and 270 subtracts the height.
    		switch(rotation){
    		case 90:
    			x=x-bmp.getWidth();
    			break;
    		case 180:
    			x=x-bmp.getWidth();
    			y=y-bmp.getHeight();
    			break;
    		case 270:
    			y=y-bmp.getHeight();
    			break;
    		}
    		break;
    	}
		// Header fields are x, y, bytes per row, row count and 0, the value the other methods name
		// compress.
		String header = "BITMAP "+Integer.toString(x)+","+Integer.toString(y)+","+Integer.toString((a.getWidth()+7)/8)+","+Integer.toString(a.getHeight())+","+Integer.toString(0)+",";
		byte [] bitmap = new byte[(a.getWidth()+7)/8*a.getHeight()];
		int byte_per_line=(a.getWidth()+7)/8;
		int width1=a.getWidth();
		int height1=a.getHeight();

		for (int i=0;i<height1*byte_per_line;i++){
			bitmap[i] = (byte) 0xFF;
		}
		for (int i=0;i<height1;i++){
			for (int j=0;j<width1;j++){
					int pixel = a.getPixel(j,i);
					int blue = Color.blue(pixel);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int gray = (red+blue+green)/3;
				if(gray==0){
					bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
				}
			}
		}
		sendcommand(header);
		// The raw rows go out in one write, not through sendlargebyte's chunking.
		sendcommand(bitmap);
		sendcommand("\r\n");
		return "1";
    }
    /**
     * Rotates about the origin; createBitmap with a matrix sizes the result to the rotated bounds,
     * so 90 and 270 swap width and height. Filtering set to true smooths the result, so edges can
     * pick up gray values.
     */
    private Bitmap rotateBitmap(Bitmap originalBitmap, float degrees) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.preRotate(degrees);

        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Packs a caller's bitmap the way windowsfont does after rendering:
     * gray2Binary(bitmap2Gray(...)), then the LZSS-compressed form. The caller's bitmap is only
     * read, since both conversions draw into new bitmaps.
     */
    public String windowsfont(int x, int y, Bitmap bitmap_image) {
    	Bitmap a = gray2Binary(bitmap2Gray(bitmap_image));
		int width1 = (a.getWidth() + 7) / 8;
		int height1 = a.getHeight();
		byte[] bitmap = new byte[width1 * height1];
		int width2 = a.getWidth();
		int height2 = a.getHeight();

		// Loop to initialize image data.
		for (int i = 0; i < height2 * width1; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < height2; i++) {
			for (int j = 0; j < width2; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (gray == 0) {
					bitmap[width1 * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		// 16-byte compressed bitmap header followed by LZSS data
		byte [] compressedHeader = {0x21,0x53,(byte)(x%256),(byte)(x/256),(byte)(y%256),(byte)(y/256),(byte)(width1%256),(byte)(width1/256),(byte)(height1%256),(byte)(height1/256),(byte)(0%256),(byte)(0/256),(byte)0,(byte)0,(byte)0,(byte)0};
		lzss lzss_object = new lzss();
		byte[] compressed = lzss_object.LZSSEncoding(bitmap,bitmap.length);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(compressedHeader,0, compressedHeader.length);
        outputStream.write(compressed,0,compressed.length);
        outputStream.write("\r\n".getBytes(),0,2);
        sendcommand(outputStream.toByteArray());
		return "1";
    }

	/**
	 * Decodes an image file, reduces it to black and white, and sends it as an uncompressed BITMAP
	 * at (x, y). For a 100 x 50 image at (10, 20) the header is BITMAP 10,20,13,50,0, and 650
	 * bytes of rows and a CRLF follow.
	 */
	public void sendpicture(int x, int y, String filename){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The conversion chain below replaces the decoded bitmap with a pure black-and-white copy.
		Bitmap a = BitmapFactory.decodeFile(filename, options);
		a = gray2Binary(bitmap2Gray(a));
		int width, height, left;
		width = (a.getWidth() + 7) / 8;
		height = a.getHeight();
		left = 0;
		// Generate raster image header
		String header = "BITMAP " + Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width) + "," + Integer.toString(height) + "," + Integer.toString(left) + ",";
		byte[] bitmap;
		// With only black and white left, the 128 threshold sorts pixels exactly as gray == 0
		// would.
		int threshold = 128;
		
		bitmap = new byte[width * height];
		width = (a.getWidth() + 7) / 8;
		int widthBits = a.getWidth();
		int heightBits = a.getHeight();
		
		// Loop to initialize image data.
		for (int i = 0; i < heightBits * width; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < heightBits; i++) {
			for (int j = 0; j < widthBits; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (gray < threshold) {
					bitmap[width * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		sendcommand(header);
		// The raw rows go through sendlargebyte, so a bitmap of 65536 bytes or more is split into
		// 65535-byte chunks with pauses between them.
		sendlargebyte(bitmap);
		sendcommand("\r\n");
	}
    /**
     * Uses a threshold of 128.
     */
    public void sendbitmap(int x, int y, Bitmap a) {
    	sendbitmap(x, y, a, 128);
    }
    /**
     * Packs and sends a bitmap without binarizing it first: a pixel prints black when its
     * luminance 0.3 R + 0.59 G + 0.11 B is below threshold. Pure red (255, 0, 0) scores 76 and
     * prints black at 128. Alpha is not read, so a transparent pixel whose colour bits are all
     * zero also prints black.
     */
    public void sendbitmap(int x, int y, Bitmap a,int threshold) {
		byte[] bitmap;
		bitmap = new byte[(a.getWidth()+7)/8 * a.getHeight()];
		//columns是bytesperline
		int columns = (a.getWidth() + 7) / 8;
		int width1 = a.getWidth();
		int height1 = a.getHeight();

		// Loop to initialize image data.
		for (int i = 0; i < height1 * columns; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < height1; i++) {
			for (int j = 0; j < width1; j++) {
				int pixel = a.getPixel(j, i);
				float n1 = Color.red(pixel);
				float n2 = Color.green(pixel);
				float n3 = Color.blue(pixel);
				int gray = (int) (n1 * 0.3 + n2 * 0.59 + n3 * 0.11);
				if (gray < threshold) {
					bitmap[columns * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		// Same 16-byte header and LZSS payload as windowsfont, with columns as the bytes per row.
		// The PDF printing methods send each page through this method.
		byte [] compressedHeader = {0x21,0x53,(byte)(x%256),(byte)(x/256),(byte)(y%256),(byte)(y/256),(byte)(columns%256),(byte)(columns/256),(byte)(height1%256),(byte)(height1/256),(byte)(0%256),(byte)(0/256),(byte)0,(byte)0,(byte)0,(byte)0};
		lzss lzss_object = new lzss();
		byte[] compressed = lzss_object.LZSSEncoding(bitmap,bitmap.length);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(compressedHeader,0, compressedHeader.length);
        outputStream.write(compressed,0,compressed.length);
        outputStream.write("\r\n".getBytes(),0,2);
        sendcommand(outputStream.toByteArray());
	}

    private void sendbitmap_resize(int x, int y, Bitmap a, int re_W, int re_H) {
    	sendbitmap_resize(x, y, a, re_W, re_H, 128);    	
    }
    private void sendbitmap_resize(int x, int y, Bitmap a, int re_W, int re_H,int threshold) {
		byte[] bitmap;
		a=Bitmap.createScaledBitmap(a, re_W, re_H, false);
				
		bitmap = new byte[(a.getWidth()+7) / 8 * a.getHeight()];
		int bytes_per_line = (a.getWidth() + 7) / 8;
		int width1 = a.getWidth();
		int height1 = a.getHeight();
		// Loop to initialize image data.
		for (int i = 0; i < height1 * bytes_per_line; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < height1; i++) {
			for (int j = 0; j < width1; j++) {
				int pixel = a.getPixel(j, i);
				float n1 = Color.red(pixel);
				float n2 = Color.green(pixel);
				float n3 = Color.blue(pixel);
				int gray = (int) (n1 * 0.3 + n2 * 0.59 + n3 * 0.11);
				if (gray < threshold) {
					bitmap[bytes_per_line * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		byte [] compressedHeader = {0x21,0x53,(byte)(x%256),(byte)(x/256),(byte)(y%256),(byte)(y/256),(byte)(bytes_per_line%256),(byte)(bytes_per_line/256),(byte)(height1%256),(byte)(height1/256),(byte)(0%256),(byte)(0/256),(byte)0,(byte)0,(byte)0,(byte)0};
		lzss lzss_object = new lzss();
		byte[] compressed = lzss_object.LZSSEncoding(bitmap,bitmap.length);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(compressedHeader,0, compressedHeader.length);
        outputStream.write(compressed,0,compressed.length);
        outputStream.write("\r\n".getBytes(),0,2);
        sendcommand(outputStream.toByteArray());
	}
    
    /**
     * Scales the bitmap to re_W by re_H without filtering and sends it as an uncompressed BITMAP
     * through sendlargebyte.
     */
    public void sendbitmap_gray_resize(int x, int y, Bitmap a, int re_W, int re_H) {
    	a=Bitmap.createScaledBitmap(a, re_W, re_H, false);
    	String x_byte  =Integer.toString(x);
    	String y_byte  =Integer.toString(y);
    	String bytes_per_line = Integer.toString((a.getWidth()+7)/8);
    	String high = Integer.toString(a.getHeight());
    	String compress = Integer.toString(0);
		String header = "BITMAP "+x_byte+","+y_byte+","+bytes_per_line+","+high+","+compress+",";
		byte [] bitmap = new byte[(a.getWidth()+7)/8 * a.getHeight()];
		int byte_per_line=(a.getWidth()+7)/8;
		int width=a.getWidth();
		int height=a.getHeight();

		for (int i=0;i<height*byte_per_line;i++){
			bitmap[i] = (byte) 0xFF;
		}
		for (int i=0;i<height;i++){
			for (int j=0;j<width;j++){
				int pixel = a.getPixel(j,i);
				int opacity = (pixel >> 24) & 0xFF;
				int gray = (Color.red(pixel)+Color.green(pixel)+Color.blue(pixel))/3;
				// Only alpha decides: any pixel with nonzero alpha clears its bit whatever its
				// colour, and only fully transparent pixels stay white.
				if(opacity != 0){
					bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
				}
			}
		}
		sendcommand(header);
		sendlargebyte(bitmap);
		sendcommand("\r\n");
	}

	// Stucki error-diffusion dithering to black and white.
	public static Bitmap Stucki(Bitmap src) {
		// The error buffer is indexed error[x][y] and starts at zero. Each pixel's gray 0.21 R +
		// 0.72 G + 0.07 B plus the error it has gathered becomes black below 128 and white
		// otherwise, and the source alpha is kept.
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		int width = src.getWidth();
		int height = src.getHeight();
		int[][] error = new int[width][height];
		int[] pixels = new int[width * height];
		int[] result = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = y * width + x;
				int pixel = pixels[index];
				int alpha = Color.alpha(pixel);
				int gray = (int) (Color.red(pixel) * 0.21 + Color.green(pixel) * 0.72 + Color.blue(pixel) * 0.07);
				int[] column = error[x];
				int err = column[y];
				int value = 255;
				int diff;
				// diff is the quantization error, what the pixel asked for minus what it got. A
				// pixel at 100 with no gathered error turns black and passes on 100; one at 200
				// turns white and passes on -55.
				if (gray + err < 128) {
					diff = gray + err;
					value = 0;
				} else {
					diff = gray + err - 255;
				}
				// The error spreads to twelve later neighbours, with weights 7 and 5 to the right,
				// 2, 4, 8, 4, 2 on the next row and 1, 2, 4, 2, 1 on the row after, out of 42.
				// Integer division truncates toward zero, so a diff of 5 sends 35 / 42 = 0 to the
				// right. Neighbours outside the image are skipped.
				if (x < width - 1) {
					error[x + 1][y] += diff * 7 / 42;
				}
				if (x < width - 2) {
					error[x + 2][y] += diff * 5 / 42;
				}
				if (x > 1 && y < height - 1) {
					error[x - 2][y + 1] += diff * 2 / 42;
				}
				if (x > 0 && y < height - 1) {
					error[x - 1][y + 1] += diff * 4 / 42;
				}
				if (y < height - 1) {
					column[y + 1] += diff * 8 / 42;
				}
				if (x < width - 1 && y < height - 1) {
					error[x + 1][y + 1] += diff * 4 / 42;
				}
				if (x < width - 2 && y < height - 1) {
					error[x + 2][y + 1] += diff * 2 / 42;
				}
				if (x > 1 && y < height - 2) {
					error[x - 2][y + 2] += diff * 1 / 42;
				}
				if (x > 0 && y < height - 2) {
					error[x - 1][y + 2] += diff * 2 / 42;
				}
				if (y < height - 2) {
					column[y + 2] += diff * 4 / 42;
				}
				if (x < width - 1 && y < height - 2) {
					error[x + 1][y + 2] += diff * 2 / 42;
				}
				if (x < width - 2 && y < height - 2) {
					error[x + 2][y + 2] += diff * 1 / 42;
				}
				dst.setPixel(x, y, Color.argb(alpha, value, value, value));
				result[index] = Color.argb(alpha, value, value, value);
			}
		}
		dst.setPixels(result, 0, width, 0, 0, width, height);
		return dst;
	}

    /**
     * Scales the bitmap without filtering, dithers it into a 1-bit grayscale PNG and uploads it:
     * folder true sends DOWNLOAD "name",length, and false sends DOWNLOAD F,"name",length, and then
     * the PNG bytes follow through sendlargebyte. Exceptions are printed and swallowed, and
     * nothing is returned.
     */
    public void DownloadPNG(Bitmap a, int re_W, int re_H,String filename,boolean folder) {
    	a=Bitmap.createScaledBitmap(a, re_W, re_H, false);
    	try {
    	    int width = a.getWidth();
    	    int height = a.getHeight();
    	    int[] error = new int[width * height];    
			int[] pixels = new int[width * height];
			// Save the PNG image to output stream.
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			a.getPixels(pixels, 0, width, 0, 0, width, height); 
			// ImageInfo(cols, rows, 1, false, true, false) means 1 bit per sample, no alpha,
			// grayscale and not indexed, so each scanline entry is 0 for black or 1 for white.
			PngWriter pngw = new PngWriter(outstr,new ImageInfo(re_W, re_H,1,false,true,false));
			int p;
    	    ImageLineInt li = new ImageLineInt(pngw.imgInfo);
			// Floyd-Steinberg dithering into a 1-bit grayscale PNG.
			for (int i=0; i<height; i++){
				for (int j=0; j<width; j++){
					p = i * width+ j;
					int pixel = pixels[p];
					// Luminance with integer weights 21, 72 and 7 out of 100: (255, 255, 255)
					// gives 255 and (0, 0, 0) gives 0.
					int b = (Color.red(pixel) * 21 + Color.green(pixel) * 72 + Color.blue(pixel) * 7) / 100;
					// error holds the diffused error for every pixel, in row-major order like
					// pixels. It starts at zero and is only ever added to from pixels already
					// processed.
					b += error[p];
					if (b < 128) {
						li.getScanline()[j] = 0;
					} else {
						// b becomes the error: 200 turns white and leaves -55, while 100 turns
						// black and keeps 100.
						b += -255;
						li.getScanline()[j] = 1;
					}
					
					// Floyd–Steinberg weights of 7, 3, 5 and 1 sixteenths, truncated toward zero:
					// an error of 100 sends 43 to the right, 18 below-left, 31 below and 6
					// below-right.
					if (j < width - 1) {
						error[j + i * width + 1] += b * 7 / 16;
					}
					if (j > 0 && i < height - 1) {
						error[j - 1 + (i + 1) * width] += b * 3 / 16;
					}
					if (i < height - 1) {
						error[j + (i + 1) * width] += b * 5 / 16;
					}
					if (j < width - 1 && i < height - 1) {
						error[j + 1 + (i + 1) * width] += b * 1 / 16;
					}
				}
				// One scanline object is reused; each row is written as soon as it is filled, and
				// all its entries are set again for the next row.
				pngw.writeRow(li,i);
			}
			pngw.end();
    		outstr.flush();
			outstr.close();
			byte[] png_data = outstr.toByteArray();
			// A 1200-byte PNG named A.PNG with folder true gives DOWNLOAD "A.PNG",1200, ahead of
			// the data.
			if(folder == true) sendcommand("DOWNLOAD "+"\""+filename+"\""+","+png_data.length+",");
			else sendcommand("DOWNLOAD F,"+"\""+filename+"\""+","+png_data.length+",");
			sendlargebyte(png_data);
			a.recycle();
    	}catch (Exception e) {
    		e.printStackTrace();
        }
	}
    
	/**
	 * Like sendpicture, but gray2halftone replaces the single threshold, so 2x2 dot patterns are
	 * printed. Their black pixels are transparent black, whose RGB average of 0 is below 128.
	 */
	public void sendpicture_halftone(int x, int y, String filename){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap a = BitmapFactory.decodeFile(filename, options);
		a = gray2halftone(bitmap2Gray(a));
		int width, height, left;
		width = (a.getWidth() + 7) / 8;
		height = a.getHeight();
		left = 0;
		// Generate raster image header
		String header = "BITMAP " + Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width) + "," + Integer.toString(height) + "," + Integer.toString(left) + ",";
		byte[] bitmap;
		int threshold = 128;
		
		bitmap = new byte[width * height];
		width = (a.getWidth() + 7) / 8;
		int widthBits = a.getWidth();
		int heightBits = a.getHeight();
		
		// Loop to initialize image data.
		for (int i = 0; i < heightBits * width; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < heightBits; i++) {
			for (int j = 0; j < widthBits; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (gray < threshold) {
					bitmap[width * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		sendcommand(header);
		sendlargebyte(bitmap);
		sendcommand("\r\n");
	}
    


    /**
     * Sends the image as an EG command: EG, bytes per row, rows, x and y separated by spaces, then
     * the rows as uppercase hex text and a CRLF. The bit sense is the reverse of the BITMAP
     * senders: bytes start at 0x00 and black sets the bit, so a row that opens with one black and
     * seven white pixels begins with "80".
     */
    public void sendpicture_CPCL(int x, int y, String filename){

    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	Bitmap a = BitmapFactory.decodeFile(filename, options);
    	a = gray2Binary(bitmap2Gray(a));
		int columns, height, thres;
		columns = (a.getWidth() + 7) / 8;
		height = a.getHeight();
		thres = 0;
		// Generate raster image header
		String width_str=Integer.toString(columns);
		String height_str=Integer.toString(height);
		String x_str=Integer.toString(x);
		String y_str=Integer.toString(y);
		String mode_str=Integer.toString(thres);	
		String header="EG "+width_str+" "+height_str+" "+x_str+" "+y_str+" ";	
		byte[] bitmap;
		bitmap = new byte[columns * height];
		int widthBits = a.getWidth();
		int heightBits = a.getHeight();
		// Loop to initialize image data.
		for (int i = 0; i < heightBits * columns; i++) {
			bitmap[i] = (byte) 0x00;
		}
		// Pack pixels into CPCL printer format.
		for (int i = 0; i < heightBits; i++) {
			for (int j = 0; j < widthBits; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (gray == 0) {
					bitmap[columns * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		// The hex text is twice the data size: a 13-byte row becomes 26 characters.
		String bitmap_str=byteArrayToHex(bitmap);
		sendcommand(header);
		sendcommand(bitmap_str.toUpperCase());
		sendcommand("\r\n");
	}
    
    /**
     * Scales to re_W by re_H without filtering, then continues as sendpicture does.
     */
    public void sendpicture_resize(int x, int y, String filename, int re_W, int re_H){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	Bitmap a = BitmapFactory.decodeFile(filename, options);

    	a=Bitmap.createScaledBitmap(a, re_W, re_H, false);

    	a = gray2Binary(bitmap2Gray(a));
		int width, height, left;
		width = (a.getWidth() + 7) / 8;
		height = a.getHeight();
		left = 0;
		// Generate raster image header
		String header = "BITMAP " + Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width) + "," + Integer.toString(height) + "," + Integer.toString(left) + ",";
		byte[] bitmap;
		int threshold = 128;
		
		bitmap = new byte[width * height];
		width = (a.getWidth() + 7) / 8;
		int widthBits = a.getWidth();
		int heightBits = a.getHeight();
		
		// Loop to initialize image data.
		for (int i = 0; i < heightBits * width; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < heightBits; i++) {
			for (int j = 0; j < widthBits; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (gray < threshold) {
					bitmap[width * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		sendcommand(header);
		sendlargebyte(bitmap);
		sendcommand("\r\n");
	}
    
    /**
     * Scales to re_W by re_H without filtering, then continues as sendpicture_halftone does.
     */
    public void sendpicture_resize_halftone(int x, int y, String filename, int re_W, int re_H){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	Bitmap a = BitmapFactory.decodeFile(filename, options);

    	a=Bitmap.createScaledBitmap(a, re_W, re_H, false);

    	a = gray2halftone(bitmap2Gray(a));
		int width, height, left;
		width = (a.getWidth() + 7) / 8;
		height = a.getHeight();
		left = 0;
		// Generate raster image header
		String header = "BITMAP " + Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width) + "," + Integer.toString(height) + "," + Integer.toString(left) + ",";
		byte[] bitmap;
		int threshold = 128;
		
		bitmap = new byte[width * height];
		width = (a.getWidth() + 7) / 8;
		int widthBits = a.getWidth();
		int heightBits = a.getHeight();
		
		// Loop to initialize image data.
		for (int i = 0; i < heightBits * width; i++) {
			bitmap[i] = (byte) 0xFF;
		}
		// Pack pixels into a 1-bit bitmap.
		for (int i = 0; i < heightBits; i++) {
			for (int j = 0; j < widthBits; j++) {
				int pixel = a.getPixel(j, i);
				int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				if (gray < threshold) {
					bitmap[width * i + j / 8] ^= (byte) (0x80 >> j % 8);
				}
			}
		}
		sendcommand(header);
		sendlargebyte(bitmap);
		sendcommand("\r\n");
	}
/*************************************************************************************
|* Convert the photo to gray
**************************************************************************************/
	public Bitmap bitmap2Gray(Bitmap bmSrc) {
		int width = bmSrc.getWidth();  //圖片width && height
		int height = bmSrc.getHeight();

		// The new bitmap is filled white first, so transparent areas of the source come out
		// white. RGB_565 drops alpha.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height ,Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint() ; 
		ColorMatrix cm = new ColorMatrix();
		// setSaturation(0) draws each pixel as a gray with equal channels. Stored as RGB_565, red
		// and blue keep 5 bits and green 6, so after storage the three channels of one pixel can
		// differ slightly.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmSrc , 0 , 0 , paint);
		return bmpGrayscale;
	}
/*************************************************************************************
|*  Increase color 1.1 times higher and +30 color
|*  To prevent from the result black dough
**************************************************************************************/
	public Bitmap lineGrey(Bitmap img) {
		// Brightens each channel as v * 1.1 + 30, clamped at 255, keeping alpha: 100 becomes 140,
		// and 210 would be 261, so it is held at 255. The result is a new ARGB_8888 copy; the
		// input is only read.
		int width = img.getWidth();        //圖片width && height
		int height = img.getHeight(); 

		Bitmap bmpGrey = img.copy(Bitmap.Config.ARGB_8888,true); //復制圖片

		int rColor,gColor,bColor; //記錄顏色

		for (int i = 0; i < width; i++){
			for (int k = 0; k < height; k++){
				int color =img.getPixel(i, k);
				int alphaColor = (0xff000000) & color;
				rColor =  ((0x00ff0000) & color) >> 16;
				gColor =  ((0x0000ff00) & color) >> 8;
				bColor =  ((0x000000ff) & color);  
				rColor =(int) (rColor * 1.1  + 30);
				gColor =(int) (gColor * 1.1  + 30);
				bColor =(int) (bColor * 1.1  + 30);
				
				if(rColor >= 255)
					rColor = 255;
				if(gColor >= 255)
					gColor = 255;
				if(bColor >= 255)
					bColor = 255;
				
				color=alphaColor | (rColor << 16) | (gColor << 8) | (bColor);
				bmpGrey.setPixel(i, k, color);
			}
		}
		return bmpGrey;
	}
/*************************************************************************************
|* Convert the photo to binary
**************************************************************************************/
	public Bitmap gray2Binary(Bitmap graymap) {
		  //得到圖片的長寬
		  int width = graymap.getWidth();
		  // Thresholds a copy at luminance 127: 0.3 R + 0.59 G + 0.11 B at or below 127 becomes
		  // black, anything else white, with alpha kept. (200, 50, 50) scores about 95 and turns
		  // black; (200, 200, 200) scores about 200 and turns white. The image senders count on
		  // this output being only pure black or pure white.
		  int height = graymap.getHeight();
		  //創建線性拉升灰度圖（黑白圖）
		  Bitmap bmpGrey = graymap.copy(Bitmap.Config.ARGB_8888,true);
		 // 依次循環，對圖像的像素進行處理
		  for (int i = 0; i < width; i++) {
		   for (int j = 0; j < height; j++) {
			   int color =bmpGrey.getPixel(i, j);
			   int alphaColor = color & 0xFF000000;
			   int red = (color & 0x00FF0000) >> 16;
			   int green = (color & 0x0000FF00) >> 8;
			   int blue = color & 0x000000FF;
			   color = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
			   if ( color <= 127) { 		    
				   bmpGrey.setPixel(i, j, alphaColor | 0x00000000 | 0x00000000 | 0x00000000);
			   } else {
				bmpGrey.setPixel(i, j, alphaColor | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
			   }
		   }
		  }
		  return bmpGrey;
	}
	
	/**
	 * Same as gray2Binary(Bitmap) with middleGray as the cut-off; gray2Binary(bmp, 127) matches
	 * the one-argument version.
	 */
	public Bitmap gray2Binary(Bitmap graymap, int middleGray) {
		  //得到圖片的長寬
		  int width = graymap.getWidth();
		  int height = graymap.getHeight();
		  //創建線性拉升灰度圖（黑白圖）
		  Bitmap bmpGrey = graymap.copy(Bitmap.Config.ARGB_8888,true);
		 // 依次循環，對圖像的像素進行處理
		  for (int i = 0; i < width; i++) {
		   for (int j = 0; j < height; j++) {
			   int color =bmpGrey.getPixel(i, j);
			   int alphaColor = color & 0xFF000000;
			   int red = (color & 0x00FF0000) >> 16;
			   int green = (color & 0x0000FF00) >> 8;
			   int blue = color & 0x000000FF;
			   color = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
			   if ( color <= middleGray) { 		    
				   bmpGrey.setPixel(i, j, alphaColor | 0x00000000 | 0x00000000 | 0x00000000);
			   } else {
				bmpGrey.setPixel(i, j, alphaColor | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
			   }
		   }
		  }
		  return bmpGrey;
	}
	
	public Bitmap gray2halftone(Bitmap graymap) {
		  //得到圖片的長寬
		  int width = graymap.getWidth();
		  int height = graymap.getHeight();
		  //創建線性拉升灰度圖（黑白圖）
		  Bitmap bmpGrayHalftone = graymap.copy(Bitmap.Config.ARGB_8888,true);
		  // Each 2x2 block is filled with a dot pattern chosen by its total darkness.
		  for (int i = 0; i <width-1;i=i+2) {
			  for (int j = 0; j <height-1;j=j+2) {
				  int color1 = bmpGrayHalftone.getPixel(i,j);
				  int color2 = bmpGrayHalftone.getPixel(i+1,j);
				  int color3 = bmpGrayHalftone.getPixel(i,j+1);
				  int color4 = bmpGrayHalftone.getPixel(i+1,j+1);
				  
				  int gray1 = 1020-( (int)(((color1 & 0xff0000 ) >> 16 ) * 0.3 + (( color1 & 0x00ff00 ) >> 8) * 0.59 + ( color1 & 0x0000ff ) * 0.11) +
						  (int)((( color2 & 0xff0000 ) >> 16 ) * 0.3 + (( color2 & 0x00ff00 ) >> 8) * 0.59 + ( color2 & 0x0000ff ) * 0.11) +
						  (int)((( color3 & 0xff0000 ) >> 16 ) * 0.3 + (( color3 & 0x00ff00 ) >> 8) * 0.59 + ( color3 & 0x0000ff ) * 0.11) +
						  (int)((( color4 & 0xff0000 ) >> 16 ) * 0.3 + (( color4 & 0x00ff00 ) >> 8) * 0.59 + ( color4 & 0x0000ff ) * 0.11) );
				  
				  if( gray1<=204 ) {
					  bmpGrayHalftone.setPixel(i, j, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
					  bmpGrayHalftone.setPixel(i+1, j, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF); 
					  bmpGrayHalftone.setPixel(i, j+1, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF); 
					  bmpGrayHalftone.setPixel(i+1, j+1, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF);  
				  }else if( gray1<=408 && gray1>204 ) {
					  bmpGrayHalftone.setPixel(i, j, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
					  bmpGrayHalftone.setPixel(i+1, j, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF); 
					  bmpGrayHalftone.setPixel(i, j+1, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF); 
					  bmpGrayHalftone.setPixel(i+1, j+1, 0x00000000);  
				  }else if( gray1<=612 && gray1>408 ) {
					  bmpGrayHalftone.setPixel(i, j, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
					  bmpGrayHalftone.setPixel(i+1, j, 0x00000000); 
					  bmpGrayHalftone.setPixel(i, j+1, 0x00000000); 
					  bmpGrayHalftone.setPixel(i+1, j+1, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
				  }else if( gray1<=816 && gray1>612 ) {
					  bmpGrayHalftone.setPixel(i, j, 0xFF000000 | 0x00FF0000 | 0x0000FF00 | 0x000000FF);
					  bmpGrayHalftone.setPixel(i+1, j, 0x00000000); 
					  bmpGrayHalftone.setPixel(i, j+1, 0x00000000); 
					  bmpGrayHalftone.setPixel(i+1, j+1, 0x00000000);  
				  }else{
					  // Black is written as 0x00000000, transparent black; the packers read only
					  // its RGB, which is 0.
					  bmpGrayHalftone.setPixel(i, j, 0x00000000);
					  bmpGrayHalftone.setPixel(i+1, j, 0x00000000); 
					  bmpGrayHalftone.setPixel(i, j+1, 0x00000000); 
					  bmpGrayHalftone.setPixel(i+1, j+1, 0x00000000);  
				  }
			  }
		  }
		  
		  return bmpGrayHalftone;
	}
	
	/**
	 * Each byte becomes two lowercase hex digits; & 0xff stops sign extension, so (byte)0xF0 gives
	 * "f0" rather than "fffffff0". An empty array gives "".
	 */
	public static String byteArrayToHex(byte[] a) {
	   StringBuilder sb = new StringBuilder(a.length * 2);
	   for(byte b: a)
	      sb.append(String.format("%02x", b & 0xff));
	   return sb.toString();
	}
	
	private void asset_sendfile() {
		AssetManager assetManager = this.getAssets();
		 try {
			InputStream in = assetManager.open("123.txt");
			int tmp_file_length = in.available();
			byte[] buffer = new byte[tmp_file_length];
			tmp_file_length= in.read(buffer,0,tmp_file_length);
			} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	//WiFi module
	public String WiFi_Default() {
		// Sends WLAN DEFAULT, then the same three bytes restart() sends. The results of both
		// writes are ignored, so only the open-port check can make it return "-1".
		if (OutStream == null || InStream == null){
			return "-1";}
		sendcommand("WLAN DEFAULT"+"\r\n");
	    byte[] buffer = new byte[]{ 0x1B, 0x21, 0x52 };
		sendcommand(buffer);
		return "1";
	}
	
	public String WiFi_SSID(String SSID_CMD) {
		if (OutStream == null || InStream == null){
			return "-1";}
		// The SSID goes between quotes as given, without escaping; the write result is not
		// checked.
		String CMD = "WLAN SSID "+ "\""+SSID_CMD+"\""+"\r\n";
		sendcommand(CMD);
		return "1";
	}
	
	public String WiFi_WPA(String WPA_CMD) {
		if (OutStream == null || InStream == null){
			return "-1";}
		// The WPA value goes between quotes as given; the write result is not checked.
		String CMD = "WLAN WPA "+"\""+WPA_CMD+"\""+"\r\n";
		sendcommand(CMD);
		return "1";
	}
	
	public String WiFi_WEP(int key_ID,String WEP_CMD) {
		if (OutStream == null || InStream == null){
			return "-1";}
		// The key index is sent unquoted and the key quoted, separated by a comma.
		String CMD = "WLAN WEP "+ Integer.toString(key_ID) +","+"\""+WEP_CMD+"\""+"\r\n";
		sendcommand(CMD);
		return "1";
	}
	
	public String WiFi_DHCP() {
		if (OutStream == null || InStream == null){
			return "-1";}
		// Sends WLAN DHCP as one line and returns "1" without checking the write.
		String CMD = "WLAN DHCP"+"\r\n";
		sendcommand(CMD);
		return "1";
	}
	
	public String WiFi_Port(int port) {
		if (OutStream == null || InStream == null){
			return "-1";}
		// WiFi_Port(5000) sends WLAN PORT 5000 and CRLF.
		String CMD = "WLAN PORT "+ Integer.toString(port)+"\r\n";
		sendcommand(CMD);
		return "1";
	}
	
	public String WiFi_StaticIP(String IP,String MASK,String GATEWAY) {
		if (OutStream == null || InStream == null){
			return "-1";}
		// The three values go out as quoted fields separated by commas, in the order IP, mask,
		// gateway.
		String CMD = "WLAN IP "+  "\""+IP+"\""+","+"\""+MASK+"\""+","+"\""+GATEWAY+"\""+"\r\n";
		sendcommand(CMD);
		return "1";
	}
	
	public String NFC_Read_data(int timer) {
		// Sends NFC MODE OFF and NFC READ without checking either write, then sleeps timer
		// milliseconds. The result is the 1024-byte buffer as a string, with NUL characters after
		// whatever arrived, or all NULs when nothing did.
		sendcommand("NFC MODE OFF"+"\r\n");
		sendcommand("NFC READ"+"\r\n");
		try { Thread.sleep(timer); } catch (InterruptedException e) { e.printStackTrace(); }
		try {
			// Reads once, after timer ms, only if data is already waiting, into a cleared readBuf.
			readBuf = new byte[1024];
			if(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (IOException e) {
			return "-1";
		}

		return new String(readBuf);
	}
	
	public int NFC_Write_data(String data) {
		sendcommand("NFC MODE OFF"+"\r\n");
		// Always returns 1. It ignores the sendcommand results, which are "-1" when no port is
		// open.
		sendcommand("NFC WRITE "+"\""+data+"\""+"\r\n");
		return 1;
	}
	
	public int NFC_Timeout(int time) {
		// Sends NFC TIMEOUT followed by time and CRLF, and returns 1 without looking at the write
		// result.
		sendcommand("NFC TIMEOUT "  + time +"\r\n");
		return 1;
	}
	
	/**
	 * Renders the first page only, binarizes it and sends it as an uncompressed BITMAP at (x, y).
	 * An empty document returns an empty list, and any exception is printed and the list built so
	 * far is returned.
	 */
	public ArrayList<Bitmap> pdf_color(int x, int y, File file) throws FileNotFoundException {
		int index = 0;
		ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
		try {
			PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
			int size_pdf = a_pdf.getPageCount();
			if(size_pdf <= 0) {a_pdf.close(); return a_pdf_list;}
			PdfRenderer.Page page = a_pdf.openPage(index);
			// The page size in points is multiplied by 72 / 25.4: a 595-point-wide page gives
			// (int)(595 * 72 / 25.4) = 1686 px. The new ARGB_8888 bitmap is transparent until
			// render paints into it.
			Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
			page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			// The returned list holds the rendered colour page, not the black-and-white version
			// that is sent.
			a_pdf_list.add(mSourceBitmap);
			page.close();
			a_pdf.close();
	        // bitmap2Gray's white fill turns the transparent, unpainted areas white before the 127
	        // cut-off.
	        Bitmap mSourceBitmap2 = gray2Binary(bitmap2Gray(mSourceBitmap));
	        
	        String x_byte  =Integer.toString(x);
	        String y_byte  =Integer.toString(y);
	        String bytes_per_line = Integer.toString((mSourceBitmap2.getWidth()+7)/8);
	        String high = Integer.toString(mSourceBitmap2.getHeight());
	        String compress = Integer.toString(0);
	        String header = "BITMAP "+x_byte+","+y_byte+","+bytes_per_line+","+high+","+compress+",";
	        byte [] bitmap = new byte[(mSourceBitmap2.getWidth()+7)/8*mSourceBitmap2.getHeight()];
	        int byte_per_line=(mSourceBitmap2.getWidth()+7)/8;
	        int width=mSourceBitmap2.getWidth();
	        int height=mSourceBitmap2.getHeight();
	        for (int i=0;i<height*byte_per_line;i++){
	            bitmap[i] = (byte) 0xFF;
	        }
	        for (int i=0;i<height;i++){
	            for (int j=0;j<width;j++){
	                    int pixel = mSourceBitmap2.getPixel(j,i);
	                    int blue = Color.blue(pixel);
	                    int red = Color.red(pixel);
	                    int green = Color.green(pixel);
	                    int gray = (red+blue+green)/3;
	                if (gray==0){
	                    bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
	                }
	            }
	        }
	        sendcommand(header);
	        // Rows go through sendlargebyte, so large pages are chunked with pauses.
	        sendlargebyte(bitmap);
	        sendcommand("\r\n");
			return a_pdf_list;
		} catch (Exception e) {
			e.printStackTrace();
			return a_pdf_list;	
		}
	}
	
	/**
	 * As pdf_color, but the blank page-sized bitmap is first scaled to re_W by re_H and becomes
	 * the render target; with no clip or transform, render fits the page to that whole bitmap.
	 */
	public ArrayList<Bitmap> pdf_color_resize(int x, int y, File file, int re_W, int re_H) throws FileNotFoundException {
		int index = 0;
		ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
		try {
			PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
			int size_pdf = a_pdf.getPageCount();
			if(size_pdf <= 0) {a_pdf.close(); return a_pdf_list;}
			PdfRenderer.Page page = a_pdf.openPage(index);
			Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
			mSourceBitmap=Bitmap.createScaledBitmap(mSourceBitmap, re_W, re_H, false);
			page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			a_pdf_list.add(mSourceBitmap);
			page.close();
			a_pdf.close();
	        Bitmap mSourceBitmap2 = gray2Binary(bitmap2Gray(mSourceBitmap));
    		String x_byte  =Integer.toString(x);
    		String y_byte  =Integer.toString(y);
    		String bytes_per_line = Integer.toString((mSourceBitmap2.getWidth()+7)/8);
    		String high = Integer.toString(mSourceBitmap2.getHeight());
    		String compress = Integer.toString(0);
			String header = "BITMAP "+x_byte+","+y_byte+","+bytes_per_line+","+high+","+compress+",";
			byte [] bitmap = new byte[(mSourceBitmap2.getWidth()+7)/8*mSourceBitmap2.getHeight()];
			int byte_per_line=(mSourceBitmap2.getWidth()+7)/8;
			int width=mSourceBitmap2.getWidth();
			int height=mSourceBitmap2.getHeight();

			for (int i=0;i<height*byte_per_line;i++){
				bitmap[i] = (byte) 0xFF;
			}
			for (int i=0;i<height;i++){
				for (int j=0;j<width;j++){
					int pixel = mSourceBitmap2.getPixel(j,i);
					int blue = Color.blue(pixel);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int gray = (red+blue+green)/3;
					if(gray==0){
						bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
					}
				}
			}
			
			sendcommand(header);
			sendlargebyte(bitmap);
			sendcommand("\r\n");
			return a_pdf_list;
		} catch (Exception e) {
			e.printStackTrace();
			return a_pdf_list;	
		}
	}
	
	/**
	 * Builds the same BITMAP header and rows as pdf_color but writes them, with a closing CRLF, to
	 * document.txt in the public Download directory instead of the printer, replacing any file of
	 * that name. Nothing is sent to the printer.
	 */
	public ArrayList<Bitmap> pdf_color_save(int x, int y, File file) throws FileNotFoundException {
		int index = 0;
		ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
		try {
			PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
			int size_pdf = a_pdf.getPageCount();
			if(size_pdf <= 0) {a_pdf.close(); return a_pdf_list;}
			PdfRenderer.Page page = a_pdf.openPage(index);
			Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
			page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			a_pdf_list.add(mSourceBitmap);
			page.close();
			a_pdf.close();
	        Bitmap mSourceBitmap2 = gray2Binary(bitmap2Gray(mSourceBitmap));
	        String x_byte  =Integer.toString(x);
	        String y_byte  =Integer.toString(y);
	        String bytes_per_line = Integer.toString((mSourceBitmap2.getWidth()+7)/8);
	        String high = Integer.toString(mSourceBitmap2.getHeight());
	        String compress = Integer.toString(0);
	        String header = "BITMAP "+x_byte+","+y_byte+","+bytes_per_line+","+high+","+compress+",";
	        byte [] bitmap = new byte[(mSourceBitmap2.getWidth()+7)/8*mSourceBitmap2.getHeight()];
	        int byte_per_line=(mSourceBitmap2.getWidth()+7)/8;
	        int width=mSourceBitmap2.getWidth();
	        int height=mSourceBitmap2.getHeight();
	        for (int i=0;i<height*byte_per_line;i++){
	            bitmap[i] = (byte) 0xFF;
	        }
	        for (int i=0;i<height;i++){
	            for (int j=0;j<width;j++){
	                    int pixel = mSourceBitmap2.getPixel(j,i);
	                    int blue = Color.blue(pixel);
	                    int red = Color.red(pixel);
	                    int green = Color.green(pixel);
	                    int gray = (red+blue+green)/3;
	                if (gray==0){
	                    bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
	                }
	            }
	        }
	        File file_1;
	        File pathname_1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	        file_1 = new File(pathname_1, "document.txt");
	        FileOutputStream outputStream = new FileOutputStream(file_1);
	        byte[] data_string = header.getBytes(StandardCharsets.US_ASCII);
	        byte[] data_blank = CRLF.getBytes(StandardCharsets.US_ASCII);
	        outputStream.write(data_string);
	        outputStream.write(bitmap);
	        outputStream.write(data_blank);
	        outputStream.close();
			return a_pdf_list;
		} catch (Exception e) {
			e.printStackTrace();
			return a_pdf_list;	
		}
	}
	
	/**
	 * Renders page 0 in print mode and skips binarization: a pixel prints black when its alpha is
	 * nonzero. Areas the renderer leaves untouched stay transparent and print white, while any
	 * painted pixel, even a white one, prints black.
	 */
	public ArrayList<Bitmap> pdf_gray(int x, int y, File file) throws FileNotFoundException {
		int index = 0;
		ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
		try {
			PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
			int size_pdf = a_pdf.getPageCount();
			if(size_pdf <= 0) {a_pdf.close(); return a_pdf_list;}
			PdfRenderer.Page page = a_pdf.openPage(index);
			Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
			page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
			a_pdf_list.add(mSourceBitmap);
			page.close();
			a_pdf.close();
			String header = "BITMAP "+Integer.toString(x)+","+Integer.toString(y)+","+Integer.toString((mSourceBitmap.getWidth()+7)/8)
					+","+Integer.toString(mSourceBitmap.getHeight())+","+Integer.toString(0)+",";
			byte [] bitmap = new byte[(mSourceBitmap.getWidth()+7)/8*mSourceBitmap.getHeight()];
			int byte_per_line=(mSourceBitmap.getWidth()+7)/8;
			int width=mSourceBitmap.getWidth();
			int height=mSourceBitmap.getHeight();

			for (int i=0;i<height*byte_per_line;i++){
				bitmap[i] = (byte) 0xFF;
			}
			for (int i=0;i<height;i++){
				for (int j=0;j<width;j++){
						int pixel = mSourceBitmap.getPixel(j,i);
						int pixel2 = Color.alpha(pixel);
					if(pixel2 != 0){
						bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
					}
				}
			}
			
			sendcommand(header);
			sendlargebyte(bitmap);
			sendcommand("\r\n");
			return a_pdf_list;
		} catch (Exception e) {
			e.printStackTrace();
			return a_pdf_list;	
		}
	}
	
	/**
	 * As pdf_gray, but the render target is scaled to re_W by re_H first and display mode is used.
	 */
	public ArrayList<Bitmap> pdf_gray_resize(int x, int y, File file, int re_W, int re_H) throws FileNotFoundException {
		int index = 0;
		ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
		try {
			PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
			int size_pdf = a_pdf.getPageCount();
			if(size_pdf <= 0) {a_pdf.close(); return a_pdf_list;}
			PdfRenderer.Page page = a_pdf.openPage(index);
			Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
			mSourceBitmap=Bitmap.createScaledBitmap(mSourceBitmap, re_W, re_H, false);
			page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			a_pdf_list.add(mSourceBitmap);
			page.close();
			a_pdf.close();
	        
			String header = "BITMAP "+Integer.toString(x)+","+Integer.toString(y)+","+Integer.toString((mSourceBitmap.getWidth()+7)/8)
			+","+Integer.toString(mSourceBitmap.getHeight())+","+Integer.toString(0)+",";
			byte [] bitmap = new byte[(mSourceBitmap.getWidth()+7)/8*mSourceBitmap.getHeight()];
			int byte_per_line=(mSourceBitmap.getWidth()+7)/8;
			int width=mSourceBitmap.getWidth();
			int height=mSourceBitmap.getHeight();

			for (int i=0;i<height*byte_per_line;i++){
				bitmap[i] = (byte) 0xFF;
			}
			for (int i=0;i<height;i++){
				for (int j=0;j<width;j++){
						int pixel = mSourceBitmap.getPixel(j,i);
						int pixel2 = Color.alpha(pixel);
					if(pixel2 != 0){
						bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
					}
				}
			}
			
			sendcommand(header);
			sendlargebyte(bitmap);
			sendcommand("\r\n");
			return a_pdf_list;
		} catch (Exception e) {
			e.printStackTrace();
			return a_pdf_list;	
		}
	}

	/**
	 * The alpha-based rows of pdf_gray are written with their header and a closing CRLF to
	 * document.txt in the public Download directory instead of being sent.
	 */
	public ArrayList<Bitmap> pdf_gray_save(int x, int y, File file) throws FileNotFoundException {
	int index = 0;
	ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
	try {
		PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
		int size_pdf = a_pdf.getPageCount();
		if(size_pdf <= 0) {a_pdf.close(); return a_pdf_list;}
		PdfRenderer.Page page = a_pdf.openPage(index);
		Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
		page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		a_pdf_list.add(mSourceBitmap);
		page.close();
		a_pdf.close();
        
		String header = "BITMAP "+Integer.toString(x)+","+Integer.toString(y)+","+Integer.toString((mSourceBitmap.getWidth()+7)/8)
				+","+Integer.toString(mSourceBitmap.getHeight())+","+Integer.toString(0)+",";
		byte [] bitmap = new byte[(mSourceBitmap.getWidth()+7)/8*mSourceBitmap.getHeight()];
		int byte_per_line=(mSourceBitmap.getWidth()+7)/8;
		int width=mSourceBitmap.getWidth();
		int height=mSourceBitmap.getHeight();

		for (int i=0;i<height*byte_per_line;i++){
			bitmap[i] = (byte) 0xFF;
		}
		for (int i=0;i<height;i++){
			for (int j=0;j<width;j++){
					int pixel = mSourceBitmap.getPixel(j,i);
					int pixel2 = Color.alpha(pixel);
				if(pixel2 != 0){
					bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
				}
			}
		}
		
        File file_1;
        File pathname_1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file_1 = new File(pathname_1, "document.txt");
        FileOutputStream outputStream = new FileOutputStream(file_1);
        byte[] data_string = header.getBytes(StandardCharsets.US_ASCII);
        byte[] data_blank = CRLF.getBytes(StandardCharsets.US_ASCII);
        outputStream.write(data_string);
        outputStream.write(bitmap);
        outputStream.write(data_blank);
        outputStream.close();
		return a_pdf_list;
	} catch (Exception e) {
		e.printStackTrace();
		return a_pdf_list;	
	}
}
	
	/**
	 * Prints each page as its own label: the page is rendered at width re_W with its aspect ratio
	 * kept, then SIZE in dots, CLS, a raw BITMAP and PRINT 1 are sent. Pixels print black wherever
	 * alpha is nonzero.
	 */
	public ArrayList<Bitmap> pdf_gray_print_resize2fitWidth(int x, int y, File file, int re_W) throws FileNotFoundException {
		int index;
		int fit_print_height = 0;
		ArrayList<Bitmap> a_pdf_list = new ArrayList<Bitmap>();
		try {
			PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
			int size_pdf = a_pdf.getPageCount();
			for (index = 0 ; index < size_pdf ; index++){
				PdfRenderer.Page page = a_pdf.openPage(index);
				Bitmap mSourceBitmap  = Bitmap.createBitmap( (int)(page.getWidth() * 72 / 25.4) , (int)(page.getHeight() * 72 / 25.4) , Bitmap.Config.ARGB_8888);
				// The height keeps the page's aspect ratio in integer math: a 1686 x 2386 bitmap
				// scaled to re_W = 576 gives 2386 * 576 / 1686 = 815 rows.
				fit_print_height = mSourceBitmap.getHeight()*re_W/mSourceBitmap.getWidth();
				mSourceBitmap=Bitmap.createScaledBitmap(mSourceBitmap, re_W, fit_print_height, false);
				page.render(mSourceBitmap , null , null , PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				a_pdf_list.add(mSourceBitmap);
				page.close();
		        
				String header = "BITMAP "+Integer.toString(x)+","+Integer.toString(y)+","+Integer.toString((mSourceBitmap.getWidth()+7)/8)
				+","+Integer.toString(mSourceBitmap.getHeight())+","+Integer.toString(0)+",";
				byte [] bitmap = new byte[(mSourceBitmap.getWidth()+7)/8*mSourceBitmap.getHeight()];
				int byte_per_line=(mSourceBitmap.getWidth()+7)/8;
				int width=mSourceBitmap.getWidth();
				int height=mSourceBitmap.getHeight();

				for (int i=0;i<height*byte_per_line;i++){
					bitmap[i] = (byte) 0xFF;
				}
				for (int i=0;i<height;i++){
					for (int j=0;j<width;j++){
							int pixel = mSourceBitmap.getPixel(j,i);
							int pixel2 = Color.alpha(pixel);
						if(pixel2 != 0){
							bitmap[byte_per_line*i+j/8] ^= 0x80 >> (j%8);
						}
					}
				}
				// SIZE uses the same dot counts as the bitmap, and CLS comes before the BITMAP so
				// the image buffer is cleared for each page.
				sendcommand("SIZE "+ Integer.toString(re_W) + " dot" + ", " + Integer.toString(fit_print_height) + " dot" + CRLF + "CLS" + CRLF);
				sendcommand(header);
				sendlargebyte(bitmap);
				sendcommand(CRLF + "PRINT 1"+CRLF);
			}
			// The renderer stays open through the page loop and is closed after the last page.
			a_pdf.close();
			return a_pdf_list;
		} catch (Exception e) {
			e.printStackTrace();
			return a_pdf_list;	
		}
	}

	public String smartbattery_status(int mode) {
		String RAW_DATA="";
		String return_data="";
		// The interface command is sent first, and its reply is overwritten by the next
		// assignment. Each command already ends in CRLF and sendcommand_getstring adds another, so
		// two line ends follow it.
		RAW_DATA = sendcommand_getstring("DIAGNOSTIC INTERFACE COM"+CRLF);
		switch (mode){
		case 0:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBSERIAL"+CRLF);
			break;
		case 1:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBVOLTAGE"+CRLF);
			break;
		case 2:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBREMCAPCITY"+CRLF);
			break;
		case 3:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBTEMPERATURE"+CRLF);
			break;
		case 4:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBDISCYCLE"+CRLF);
			break;
		case 5:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBMANUDATE"+CRLF);
			break;
		case 6:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBREPLACECOUNT"+CRLF);
			break;
		case 7:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBLIFE"+CRLF);
			break;
		case 8:
			RAW_DATA = sendcommand_getstring("DIAGNOSTIC REPORT SMBSOH"+CRLF);
			break;
		// Modes outside 0 to 8 give "-1" without sending a report command; "-1" has no brace, so
		// the check below keeps it.
		default:
			RAW_DATA="-1";
			break;
		}
		
		// Keeps the text between the first '|' and the last '}'. A reply such as {A|B} gives B,
		// and this also drops what follows the brace.
		if(RAW_DATA.equals("") == false && RAW_DATA.contains("{")){
			int s_point = RAW_DATA.indexOf('|');
			int e_point = RAW_DATA.lastIndexOf('}');
			return_data = RAW_DATA.substring(s_point+1, e_point);
			RAW_DATA = return_data;
		}else{
			RAW_DATA="-1";
		}
		return RAW_DATA;
	}
	
	/**
	 * Prints every page of a .pdf file from the Download folder, one label per page: CLS, the page
	 * bitmap through sendbitmap, a 1000 ms wait, then PRINT 1. A name not ending in .pdf in any
	 * case returns "-1" without opening the file.
	 */
	public String printPDFbyPath(String filename,int x, int y, int re_dpi) {
		try {
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ filename;
            File file = new File(fin_filePath);
            if (filename.toLowerCase().endsWith(".pdf")){
                PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
                int size_pdf = a_pdf.getPageCount();
                for(int page = 0;page < size_pdf;page++) {
                    int pdfWidth = 0;
                    int pdfHeight = 0;
                    PdfRenderer.Page tmpView = a_pdf.openPage(page);
                    // Points convert to dots at re_dpi: a 612-point-wide page at 203 dpi is 612 *
                    // 203 / 72 = 1725 dots after integer truncation.
                    pdfWidth = tmpView.getWidth()*re_dpi/72;
                    pdfHeight = tmpView.getHeight()*re_dpi/72;
                    Bitmap mBitmap = Bitmap.createBitmap(pdfWidth , pdfHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mBitmap);
                    // The opaque white fill makes unpainted areas white for sendbitmap, which
                    // reads only RGB.
                    canvas.drawColor(0xFFFFFFFF);
                    canvas.drawBitmap(mBitmap,0,0,null);
                    tmpView.render(mBitmap,new Rect(0,0,pdfWidth,pdfHeight),null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    tmpView.close();
					sendcommand("CLS"+CRLF);
					// sendbitmap packs at threshold 128 and sends the rows LZSS-compressed; the
					// 1000 ms sleep comes between the bitmap and PRINT 1.
					sendbitmap(x,y,mBitmap);
					Thread.sleep(1000);
					sendcommand("PRINT 1"+CRLF);
                    mBitmap.recycle();
                    mBitmap = null;
                 }
                a_pdf.close();
                // "1" means every page was handed to the send methods; their own results are not
                // checked.
                return "1";
            }else return "-1";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "-1";
        }
	}
	/**
	 * page is 1-based, so page 1 renders index 0. A page outside 1 to the page count sends nothing
	 * and still returns "1".
	 */
	public String printPDFbyPath(String filename,int x, int y, int re_dpi, int page) {
		try {
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ filename;
            File file = new File(fin_filePath);
            if (filename.toLowerCase().endsWith(".pdf")){
                PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
                int size_pdf = a_pdf.getPageCount();
                page--;
                if(page >= 0 && page < size_pdf) {
                    int pdfWidth = 0;
                    int pdfHeight = 0;
                    PdfRenderer.Page tmpView = a_pdf.openPage(page);
                    pdfWidth = tmpView.getWidth()*re_dpi/72;
                    pdfHeight = tmpView.getHeight()*re_dpi/72;
                    Bitmap mBitmap = Bitmap.createBitmap(pdfWidth , pdfHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mBitmap);
                    canvas.drawColor(0xFFFFFFFF);
                    canvas.drawBitmap(mBitmap,0,0,null);
                    tmpView.render(mBitmap,new Rect(0,0,pdfWidth,pdfHeight),null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    tmpView.close();
					sendcommand("CLS"+CRLF);
					sendbitmap(x,y,mBitmap);
					Thread.sleep(1000);
					sendcommand("PRINT 1"+CRLF);
					mBitmap.recycle();
                }
                a_pdf.close();
				return "1";
            }else return "-1";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "-1";
        }
	}
	/**
	 * Returns the page count, or -1 when the name does not end in .pdf in any case or the file
	 * cannot be opened.
	 */
	public int getPDFPageCountbyPath(String filename) {
		try {
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            String fin_filePath = storagePath + "/Download/"+ filename;
            File file = new File(fin_filePath);
            if (filename.toLowerCase().endsWith(".pdf")){
                PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY));
                int size_pdf = a_pdf.getPageCount();
                a_pdf.close();
				return size_pdf;
            }else return -1;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
	}

    /**
     * Uri variant: opens the document through the content resolver in read mode and prints every
     * page; no extension check is made.
     */
    public String printPDFbyPath(Context act, Uri file_uri,int x, int y, int re_dpi){
        try {
            PdfRenderer a_pdf = new PdfRenderer(act.getContentResolver().openFileDescriptor(file_uri,"r"));
            int size_pdf = a_pdf.getPageCount();
            for(int page = 0;page < size_pdf;page++) {
                int pdfWidth = 0;
                int pdfHeight = 0;
                PdfRenderer.Page tmpView = a_pdf.openPage(page);
                pdfWidth = tmpView.getWidth()*re_dpi/72;
                pdfHeight = tmpView.getHeight()*re_dpi/72;
                Bitmap mBitmap = Bitmap.createBitmap(pdfWidth , pdfHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawColor(0xFFFFFFFF);
                canvas.drawBitmap(mBitmap,0,0,null);
                tmpView.render(mBitmap,new Rect(0,0,pdfWidth,pdfHeight),null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                tmpView.close();
                sendcommand("CLS"+CRLF);
                sendbitmap(x,y,mBitmap);
                Thread.sleep(1000);
                sendcommand("PRINT 1"+CRLF);
                mBitmap.recycle();
                mBitmap = null;
            }
            a_pdf.close();
            return "1";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Uri variant of the single-page print, with the same 1-based page rule.
     */
    public String printPDFbyPath(Context act, Uri file_uri,int x, int y, int re_dpi, int page){
        try {
            PdfRenderer a_pdf = new PdfRenderer(act.getContentResolver().openFileDescriptor(file_uri,"r"));
            int size_pdf = a_pdf.getPageCount();
            page--;
            if(page >= 0 && page < size_pdf) {
                int pdfWidth = 0;
                int pdfHeight = 0;
                PdfRenderer.Page tmpView = a_pdf.openPage(page);
                pdfWidth = tmpView.getWidth()*re_dpi/72;
                pdfHeight = tmpView.getHeight()*re_dpi/72;
                Bitmap mBitmap = Bitmap.createBitmap(pdfWidth , pdfHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawColor(0xFFFFFFFF);
                canvas.drawBitmap(mBitmap, 0, 0, null);
                tmpView.render(mBitmap,new Rect(0,0,pdfWidth,pdfHeight),null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                tmpView.close();
                sendcommand("CLS"+CRLF);
                sendbitmap(x, y, mBitmap);
                Thread.sleep(1000);
                sendcommand("PRINT 1"+CRLF);
                mBitmap.recycle();
            }
            a_pdf.close();
            return "1";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }
    /**
     * Returns the page count of a document opened through the content resolver, or -1 if it cannot
     * be opened.
     */
    public int getPDFPageCountbyPath(Context act, Uri file_uri) {
        try {
            PdfRenderer a_pdf = new PdfRenderer(act.getContentResolver().openFileDescriptor(file_uri, "r"));
            int size_pdf = a_pdf.getPageCount();
            a_pdf.close();
            return size_pdf;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
	/**
	 * File variant that prints every page; no extension check is made.
	 */
	public String printPDFbyFile(File pdffile,int x, int y, int re_dpi) {
		try {
            PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(pdffile,ParcelFileDescriptor.MODE_READ_ONLY));
            int size_pdf = a_pdf.getPageCount();
            for(int page = 0;page < size_pdf;page++) {
                int pdfWidth = 0;
                int pdfHeight = 0;
                PdfRenderer.Page tmpView = a_pdf.openPage(page);
                pdfWidth = tmpView.getWidth()*re_dpi/72;
                pdfHeight = tmpView.getHeight()*re_dpi/72;
                Bitmap mBitmap = Bitmap.createBitmap(pdfWidth , pdfHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawColor(0xFFFFFFFF);
                canvas.drawBitmap(mBitmap,0,0,null);
                tmpView.render(mBitmap,new Rect(0,0,pdfWidth,pdfHeight),null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                tmpView.close();
				sendcommand("CLS"+CRLF);
				sendbitmap(x,y,mBitmap);
				Thread.sleep(1000);
				sendcommand("PRINT 1"+CRLF);
                mBitmap.recycle();
                mBitmap = null;
             }
            a_pdf.close();
			return "1";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "-1";
        }
	}
	/**
	 * File variant of the single-page print, with the same 1-based page rule.
	 */
	public String printPDFbyFile(File pdffile,int x, int y, int re_dpi, int page) {
		try {
            PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(pdffile,ParcelFileDescriptor.MODE_READ_ONLY));
            int size_pdf = a_pdf.getPageCount();
            page--;
            if(page >= 0 && page < size_pdf) {
                int pdfWidth = 0;
                int pdfHeight = 0;
                PdfRenderer.Page tmpView = a_pdf.openPage(page);
                pdfWidth = tmpView.getWidth()*re_dpi/72;
                pdfHeight = tmpView.getHeight()*re_dpi/72;
                Bitmap mBitmap = Bitmap.createBitmap(pdfWidth , pdfHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawColor(0xFFFFFFFF);
                canvas.drawBitmap(mBitmap,0,0,null);
                tmpView.render(mBitmap,new Rect(0,0,pdfWidth,pdfHeight),null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                tmpView.close();
				sendcommand("CLS"+CRLF);
				sendbitmap(x,y,mBitmap);
				Thread.sleep(1000);
				sendcommand("PRINT 1"+CRLF);
				mBitmap.recycle();
            }
            a_pdf.close();
			return "1";
        }
        catch(Exception e) {
            e.printStackTrace();
            return "-1";
        }
	}
	/**
	 * Returns the page count of the given file, or -1 if it cannot be opened.
	 */
	public int getPDFPageCountbyFile(File pdffile) {
		try {
            PdfRenderer a_pdf = new PdfRenderer(ParcelFileDescriptor.open(pdffile,ParcelFileDescriptor.MODE_READ_ONLY));
            int size_pdf = a_pdf.getPageCount();
            a_pdf.close();
			return size_pdf;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
	}
	
	/**
	 * Sends the three-byte prefix, then the whole file read from the Uri, flushed as one upload,
	 * then pauses 100 ms. The prefix is written only after the file has been read, so a read
	 * failure sends nothing.
	 */
	public String SendPrinterFW(Context act, Uri file_uri) {
		if (OutStream == null || InStream == null){
			if(OutStream == null)
				Log.e(TAG, "OutputStream is null\r\n");
			else if(InStream == null)
				Log.e(TAG, "InputStream is null\r\n");
			return "-1";
		}
		try {
	    	InputStream fin = act.getContentResolver().openInputStream(file_uri);
	        int tmp_file_length = fin.available();
	        byte[] buffer2=new byte[tmp_file_length];
	        byte[] firmwareCommand = {0x1B,0x21,0x44};
	        while((fin.read(buffer2)) > 0)  {  }	;
	        fin.close();
	        OutStream.write(firmwareCommand);
	        OutStream.write(buffer2);
	        OutStream.flush();
		} catch (Exception e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
			return "-1";
		}
		try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		return "1";
	}

	/**
	 * Asks for the serial with an OUT command, waits 300 ms, drains into a cleared readBuf and
	 * returns all 1024 bytes as US-ASCII, NUL padding included. Unlike sendcommand_getstring it
	 * uses no end marker, so bytes that arrive after the wait and the drain are not in the result.
	 */
	public String printerSN() {
		if (OutStream == null || InStream == null){
			if(OutStream == null)
				Log.e(TAG, "OutputStream is null\r\n");
			else if(InStream == null)
				Log.e(TAG, "InputStream is null\r\n");
			return "-1";
		}

		try {
			String query = "OUT GETSETTING$(\"SYSTEM\",\"INFORMATION\",\"SERIAL\")" +CRLF;
			// getBytes("UTF-8") declares UnsupportedEncodingException, which is an IOException, so
			// the catch below covers it.
			byte[] cmd = query.getBytes("UTF-8");
			OutStream.write(cmd);
		} catch (IOException e) {
			Log.e(TAG, "Exception during write\r\n");
			e.printStackTrace();
			return "-1";
		}
		try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
		readBuf = new byte[1024];
		try {
			while(InStream.available() > 0){
				InStream.read(readBuf);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception during read\r\n");
			e.printStackTrace();
			return "-1";
		}

		return new String(readBuf,StandardCharsets.US_ASCII);
	}
}
