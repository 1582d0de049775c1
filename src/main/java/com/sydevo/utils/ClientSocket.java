/*
 * Keeps one client connection, plain TCP or TLS, served by a reader thread and a writer thread,
 * and reports events to callbacks that a subclass implements. connect() opens the socket, builds
 * and starts the writer and reader, and starts an optional heartbeat timer; send() queues text
 * that the writer thread prints and flushes. When the reader hits end of stream or an error, it
 * clears connected and calls shutdown(), which starts a Destroyer that calls disconnect() once
 * both status flags are false. disconnect() closes the streams, timer and socket and, if a
 * reconnect delay is set, starts a thread that retries connect() until it succeeds.
 */
package com.sydevo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class ClientSocket {
	
	protected Socket socket;
	protected String host;
	protected int port;
	protected String clientName;
	/**
	 * Shared by the caller, reader, writer and reconnect threads: connect() sets it, and the
	 * reader or disconnect() clears it, which ends both stream loops.
	 */
	protected boolean connected;
	/**
	 * Milliseconds between reconnect attempts; 0 or less means disconnect() does not reconnect.
	 */
	protected long reconnecttime = 0;
	/**
	 * When positive, the reader expects frames whose first lengthsize bytes hold the total frame
	 * length as ASCII digits; at 0 both sides use line-terminated text.
	 */
	protected int lengthsize = 0;
	/**
	 * Heartbeat period in milliseconds; 0 or less schedules no heartbeat.
	 */
	protected int heartbeattime = 0;
	protected String heartbeatmsg;
	protected Timer timer;
	protected HeartBeat heartbeat = new HeartBeat(this);
	protected SocketWriter writer;
	protected SocketReader reader;
	/**
	 * Each is set true by its stream thread's constructor and set false by shutdown(); the
	 * Destroyer waits until both are false.
	 */
	protected boolean readerStatus, writerStatus;
	/**
	 * Used as both key store and trust store; together with a password, it switches connect() to
	 * TLS.
	 */
	protected String certificate = null;
	protected String certificatePassword = null;
	
	public ClientSocket(String clientName) {
		this.clientName = clientName;
	}
	
	public ClientSocket(String clientName, String host, int port) {
		this(clientName);
		this.host = host;
		this.port = port;
	}
	
	public boolean connect() {
		boolean success = false;
		
		try {
			// Connects only when no reader or writer is left from a previous session, so calling
			// it while connected, or before disconnect() has cleared them, just prints them and
			// returns false.
			if ( !connected && reader == null && writer == null ) {
				// Create a new client socket
				if ( certificate != null && certificatePassword != null ) {
					// These system properties apply to the whole process and are set before
					// SSLSocketFactory.getDefault() is asked for a factory.
					System.setProperty("javax.net.ssl.keyStore", certificate);
					System.setProperty("javax.net.ssl.keyStorePassword", certificatePassword);
					System.setProperty("javax.net.ssl.trustStore", certificate);
					System.setProperty("javax.net.ssl.trustStorePassword", certificatePassword);
					SocketFactory socketFactory = SSLSocketFactory.getDefault();
					socket = socketFactory.createSocket(host, port);
					// the server's certificate must name the host
					SSLParameters params = ((SSLSocket) socket).getSSLParameters();
					params.setEndpointIdentificationAlgorithm("HTTPS");
					((SSLSocket) socket).setSSLParameters(params);
					socketFactory = null;
				}
				else {
					socket = new Socket(host, port);
				}
				
				// Both constructors open the socket streams and set their status flag; if either
				// throws, the catch blocks below run.
				writer = new SocketWriter(this, this);
				reader = new SocketReader(this, this);
				timer = new Timer();
				
				// Set before the threads start, because each of their loops exits at once while
				// connected is false.
				connected = true;
			
				writer.start();
				reader.start();
			
				Log("Client " + clientName + " connected.");
				
				if( heartbeattime > 0 ) {
					// A TimerTask can only be scheduled once, so each connection gets its own
					heartbeat = new HeartBeat(this);
					// The first beat runs after one period, then once every period: with 5000 it
					// sends at 5 s, 10 s and 15 s.
					timer.schedule(heartbeat, heartbeattime, heartbeattime);
				}
				
				// Call the onConnect handler
				callOnConnect();
				
				success = true;
			}
			else {
				System.out.println(reader + " : " + writer);
			}
		}
		catch (UnknownHostException e) {
			// Every failure path clears connected and socket and returns false; the reconnect loop
			// retries on that result.
			LogException("connect() UnknownHostException", e);
			success = false;
			connected = false;
			socket = null;
		}
		catch (IOException e) {
			LogException("connect() IOException", e);
			success = false;
			connected = false;
			socket = null;
		}
		catch (Exception e) {
			LogException("connect() Unhandled Exception", e);
			success = false;
			connected = false;
			socket = null;
		}
		
		return success;
	}
	
	/**
	 * Synchronized, so a Destroyer teardown and a caller's disconnect() run one after the other.
	 * The streams are closed before the socket; then onDisconnect is fired on its own thread, and
	 * the retry thread starts when reconnecttime is positive.
	 */
	public synchronized void disconnect() {
		try {
			connected = false;
			// destroy() wakes the waiting writer, which then sees connected false and returns.
			if( writer != null )
				writer.destroy();
			if( reader != null )
				reader.destroy();
			if( timer != null )
				timer.cancel();
			
			// Nulling both references is what lets the guard in connect() pass again.
			writer = null;
			reader = null;
			timer = null;
			
			if (socket != null)
				socket.close();
			
			Log("Client " + clientName + " disconnected.");
			
			callOnDisconnect();
			
			if( reconnecttime > 0 ) callReconnect();
		}
		catch (IOException e){
			LogException("disconnect() IOException", e);
		}
		catch (Exception e){
			LogException("disconnect() Unhandled Exception", e);
		}
		finally {
			// The socket reference is dropped even when closing it threw.
			socket = null;
		}
	}
	
	/**
	 * Drops the message when not connected; otherwise it only queues it, so it returns before any
	 * bytes are written.
	 */
	public void send(String msg) {
		if( connected ) writer.sendMessage(msg);
	}
	
	/**
	 * Clears both status flags, wakes the writer so it notices connected is false, and leaves the
	 * teardown to a Destroyer thread, since disconnect() closes the reader's own streams.
	 */
	private synchronized void shutdown() {
		if( Thread.currentThread() != reader ) return; // disconnect() has already run
		writerStatus = false;
		readerStatus = false;
		writer.wakeme();
		new Destroyer(this).start();
	}
	
	/**
	 * Each message gets a new thread, so onReceive calls can overlap and finish out of arrival
	 * order.
	 */
	private void callOnReceive(final String msg) {
		new Thread() {
			public void run() {
				onReceive(msg);
			}
		}.start();
	}
	
	/**
	 * A slow onMessageSent delays every message still in the queue.
	 */
	private void callOnMessageSent(final String msg) {
		/* This method is blocking: it runs on the writer thread */
		onMessageSent(msg);
	}
	
	/**
	 * onConnect runs on the thread that called connect(), before connect() returns; if it throws,
	 * connect() returns false.
	 */
	private void callOnConnect() {
		onConnect();
	}
	
	/**
	 * onDisconnect runs on its own thread, so disconnect() does not wait for it.
	 */
	private void callOnDisconnect() {
		new Thread() {
			public void run() {
				onDisconnect();
			}
		}.start();
	}
	
	/**
	 * Starts a thread that calls connect() until it returns true, logging each failure and
	 * sleeping reconnecttime milliseconds between tries.
	 */
	private void callReconnect() {
		new Thread() {
			NumberFormat nf = NumberFormat.getInstance();
			{
				nf.setGroupingUsed(false);
				nf.setMaximumFractionDigits(2);
			}
			
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append(clientName).append(" Reconnecting to ").append(host).append(":").append(port).append(".");
				Log(sb.toString());
				
				sb.setLength(0);
				sb.append(clientName).append(" Attempt to reconnect to ").append(host).append(":").append(port)
					.append(" failed. Reconnecting in ").append(getTimeMessage(reconnecttime)).append(".");
				
				// The loop also stops if another thread sets connected in the meantime.
				while( !connected ) {
					connected = connect();
					
					if( !connected) {
						try {
							Log(sb.toString());
							Thread.sleep(reconnecttime);
						}
						catch(Exception e) {	}
					}
					else {
						sb.setLength(0);
						sb.append(clientName).append(" Successfully reconnected to ").append(host).append(":")
							.append(port).append(".");
						Log(sb.toString());
					}
				}
				sb.setLength(0);
				sb = null;
			}
			
			// Formats the delay for the log in the default locale: 1500 gives "1.5 seconds", 1000
			// gives "1 second", 250 gives "250 milliseconds".
			private String getTimeMessage(long time) {
				String str;
				if( time >= 1000 ) {
					str = nf.format(time / 1000.0) + " second" + (time == 1000 ? "" : "s");
				}
				else
					str = time + " millisecond" + (time == 1 ? "" : "s");
				return str;
			}
		}.start();
	}
	
	/**
	 * onReceive and onDisconnect run on new threads, onMessageSent on the writer thread, and
	 * onConnect on the thread that called connect().
	 */
	public abstract void onReceive(String data);
	public abstract void onMessageSent(String data);
	public abstract void onConnect();
	public abstract void onDisconnect();
	public abstract void Log(String str);
	public abstract void LogException(String str, Exception e);
	
	////////////////////////////////////////////////////////////////////
	private static class SocketReader extends Thread {
		protected ClientSocket cSock;
		protected InputStreamReader isr;
		protected BufferedReader br;
		final ClientSocket owner;
		
		/**
		 * Reads characters in the platform default charset; an exception here reaches connect(),
		 * which then fails.
		 */
		public SocketReader(ClientSocket owner, ClientSocket cSock) throws Exception {
			this.owner = owner;
			this.cSock = cSock;
			isr = new InputStreamReader(cSock.socket.getInputStream());
			br = new BufferedReader(isr);
			owner.readerStatus = true;
		}
		
		/**
		 * Line mode when lengthsize is 0 or less, framed mode otherwise; the mode is fixed when
		 * the thread starts.
		 */
		public void run() {
			if( owner.lengthsize <= 0 ) {
				while(owner.connected) {
					String msg = null;
					
					try {
						if( br != null ) msg = br.readLine();
						
						// Blank lines are skipped; null means end of stream and is raised as an
						// IOException so that one catch ends the loop.
						if ( msg != null && !msg.equals("")) {
							owner.callOnReceive(msg);
						}
						else if ( msg == null ) {
							throw new IOException("ERROR");
						}
					}
					catch( IOException e ) {
						// Any read error clears connected, so the loop exits and shutdown() starts
						// the teardown.
						owner.connected = false;
						cSock.LogException("SocketReader IOException", e);
					}
				}
				owner.shutdown();
			}
			else {
				CSFReader();
			}
		}
		
		/**
		 * Closing the readers also closes the socket's input stream beneath them.
		 */
		public void destroy() {
			try {
				if( br != null )
					br.close();
				if( isr != null )
					isr.close();
			}
			catch(IOException e) {
				cSock.LogException("SocketReader::destroy() IOException", e);
			}
			finally {
				br = null;
				isr = null;
			}
		}
		
		/**
		 * Reads a header of lengthsize ASCII digits giving the whole frame length, header
		 * included, then the rest of the frame, and hands header plus body to onReceive. With
		 * lengthsize 4 and header "0012", 8 more bytes are read and the 12-character frame is
		 * delivered. A header that is not a number is dropped alone; the loop ends when fewer than
		 * lengthsize bytes arrive.
		 */
		private void CSFReader() {
			String strLen, strData;
			int length;
			byte[] b = new byte[owner.lengthsize];
			byte[] data;
			InputStream in = null;
			
			try {
				in = cSock.socket.getInputStream();
				
				// readNBytes blocks until the buffer is full or the stream ends, so a short count
				// means end of stream.
				while(in.readNBytes(b, 0, b.length) == b.length) {
					strLen = new String(b);
					
					try {
						// Integer.parseInt accepts only an optional sign and digits, so a
						// space-padded header throws and is skipped.
						length = Integer.parseInt(strLen);
						data = new byte[length - owner.lengthsize];
						in.readNBytes(data, 0, data.length);
						strData = new String(data);
						owner.callOnReceive(strLen + strData);
					}
					catch(NumberFormatException e) {	}
				}
			}
			catch(Exception e) {	}
			finally {
				in = null;
				// Runs on every exit from framed reading, including exceptions, so the connection
				// always starts shutting down.
				owner.connected = false;
				owner.shutdown();
			}
		}
	}
	
	
	//////////////////////////////////////////////////////////////////
	private static class SocketWriter extends Thread {
		
		protected ClientSocket cSock;
		protected PrintWriter print;
		/**
		 * Vector is synchronized, so sendMessage() on caller threads and remove(0) on the writer
		 * thread can share it.
		 */
		protected Vector messageQueue;
		final ClientSocket owner;
		
		public SocketWriter(ClientSocket owner, ClientSocket cSock) throws Exception {
			
			this.owner = owner;
			this.cSock = cSock;
			print = new PrintWriter(cSock.socket.getOutputStream());
			messageQueue = new Vector();
			owner.writerStatus = true;
		}
		
		/**
		 * Drains the queue in order, then waits for a notify from sendMessage(), destroy() or
		 * shutdown(); checking for emptiness inside the monitor means a message queued just before
		 * the wait is not left waiting.
		 */
		public void run() {
			while(cSock.connected) {
				if ( messageQueue != null ) {					
					while ( messageQueue.size() > 0 ) {
						String msg = String.valueOf(messageQueue.remove(0));
						
						// In framed mode the text is written as given, so it must already carry
						// its length header; in line mode println adds the line separator.
						if ( owner.lengthsize != 0 ) {
							print.print(msg);
						}
						else {
							print.println(msg);
						}
						
						print.flush();
						owner.callOnMessageSent(msg);
					}
				}
				
				synchronized(this) {
					try {
						if( messageQueue == null || messageQueue.isEmpty() ) wait();
					}
					catch (InterruptedException e) {
						cSock.LogException("SocketWriter InterruptedException", e);
					}
				}
			}
		}
		
		/**
		 * Wakes the writer and discards unsent messages; closing the PrintWriter also closes the
		 * socket's output stream.
		 */
		public void destroy() {
			wakeme();
			if( messageQueue != null ) messageQueue.clear();
			messageQueue = null;
			if( print != null ) print.close();
			print = null;
		}
		
		/**
		 * Reached only through send(), which checks connected first.
		 */
		public void sendMessage(String msg) {
			messageQueue.add(msg);
			wakeme();
		}
		
		public void wakeme() {
			synchronized (this) {
				notify();
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	private static class Destroyer extends Thread {
		final ClientSocket owner;
		
		Destroyer(ClientSocket owner) {
			this.owner = owner;
		}
		
		public void run() {
			shutdown();
		}
		
		/**
		 * Polls once per second until both status flags are false, then calls disconnect() from
		 * this thread rather than the reader thread. shutdown() clears both flags before starting
		 * this thread, so the loop normally ends after its first sleep.
		 */
		private synchronized void shutdown() {
			boolean running = true;
			while( running ) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {	}
				
				// Check to see if both the reader
				// and writer threads have shutdown
				if( !owner.readerStatus ) {
					if( !owner.writerStatus ) {
						running = false;
						break;
					}
				}
			}
			
			owner.disconnect();
		}
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	private static class HeartBeat extends TimerTask {
		final ClientSocket owner;
		
		HeartBeat(ClientSocket owner) {
			this.owner = owner;
		}
		
		public void run() {
			// Runs on the Timer thread; send() drops the beat while disconnected.
			if( owner.heartbeattime > 0 ) owner.send(owner.heartbeatmsg);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//GETTERS and SETTERS
	
	public String getHost() {
		return host;
	}
	
	public Socket getSocket() {
		return socket;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public void setAutoReconnect(long timemilliseconds) {
		// Read by disconnect() and by each retry, so a change applies to the next disconnect or
		// sleep.
		reconnecttime = timemilliseconds;
	}
	
	public void setPacketLengthSize(int size) {
		// Set this before connect(): the reader chooses its mode when its thread starts, while the
		// writer checks the value for each message.
		lengthsize = size;
	}
	
	public void setHeartBeat(String msg, int timemilliseconds) {
		// The period is used only when connect() schedules the timer; setting it to 0 later keeps
		// the timer running but makes each beat send nothing.
		heartbeatmsg = msg;
		heartbeattime = timemilliseconds;
	}
	
	public void setCertificate(String certificate) {
		// TLS is used only when both this and the password are non-null at connect().
		this.certificate = certificate;
	}
	
	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}
	
	public String getClientName(){
		return clientName;
	}
}
