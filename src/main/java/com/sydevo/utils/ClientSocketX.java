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

/**
 * Abstract client that owns one socket plus a reader thread and a writer thread. Subclasses supply
 * the callbacks and logging. Framing is chosen in this order: EOL if set, then lengthsize, else
 * newline-terminated lines.
 */
public abstract class ClientSocketX
{
	protected Socket socket;

	protected String host;

	protected int port;

	protected String clientName;

	protected boolean connected;

	/**
	 * Milliseconds between reconnect attempts after a disconnect; 0 turns auto reconnect off.
	 */
	protected long reconnecttime = 0;

	/**
	 * Count of leading characters that hold the packet's total length; 0 means packets are not
	 * length-framed.
	 */
	protected int lengthsize = 0;

	/**
	 * Heartbeat period in milliseconds; 0 or less means no heartbeat is scheduled.
	 */
	protected int heartbeattime = 0;

	protected Timer timer;

	protected HeartBeat heartbeat = null;

	/**
	 * A space means "no end-of-line character", so a space cannot itself be used as the EOL.
	 */
	protected char EOL = ' ';

	protected SocketWriter writer;

	protected SocketReader reader;

	/**
	 * Both status flags are set true by the thread constructors and cleared by shutdown();
	 * Destroyer waits until both are false.
	 */
	protected boolean readerStatus;

	protected boolean writerStatus;

	// These values may be "null"
	protected String certificate = null;

	protected String certificatePassword = null;

	/**
	 * Creates a new <code>ClientSocketX</code> instance.
	 *
	 * @param clientName a <code>String</code> value which identifies the client
	 *            object.
	 */
	public ClientSocketX(String clientName)
	{
		this.clientName = clientName;
	}

	/**
	 * Creates a new <code>ClientSocketX</code> instance.
	 *
	 * @param clientName a <code>String</code> value which identifies the client
	 *            object.
	 * @param host a <code>String</code> value containing the hostname or IP
	 *            address of the remote server.
	 * @param port an <code>int</code> value containing the port on which to
	 *            connect on the server.
	 */
	public ClientSocketX(String clientName, String host, int port)
	{
		this(clientName);
		this.host = host;
		this.port = port;
	}

	/**
	 * Description:
	 * <P>
	 * Opens the connection to the server and starts the reader and writer
	 * threads.
	 *
	 * @return a <code>boolean</code> value, true if the connection was made.
	 */
	public boolean connect()
	{
		boolean success = false;

		try
		{
			// Only connects when no reader or writer is left over; disconnect() nulls both, so
			// reconnecting depends on disconnect() having finished.
			if (!connected && reader == null && writer == null)
			{
				if (certificate != null && certificatePassword != null)
				{
					// These are process-wide properties, and the same file and password serve as
					// both key store and trust store.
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
				else
				{
					socket = new Socket(host, port);
				}
				writer = new SocketWriter(this, this);
				reader = new SocketReader(this, this);
				timer = new Timer();
				// Must be true before the threads start, because both run loops exit as soon as
				// they see it false.
				connected = true;
				writer.start();
				reader.start();
				Log("Client " + clientName + " connected.");

				try
				{
					// A heartbeat that fails to schedule does not fail the connection.
					if (heartbeattime > 0)
					{
						heartbeat = new HeartBeat(this);
						// The first beat comes one period after connecting, then one every period.
						timer.schedule(heartbeat, heartbeattime, heartbeattime);
					}
				}
				catch (Exception ex)
				{
					/* Do Nothing. The HeartBeat Timer failed to start. */
				}

				// Runs on the caller's thread after both threads have started, so onReceive may
				// already be running.
				callOnConnect();
				success = true;
			}
			else
			{
				// Reader 'or' Writer exists.
				// I don't want this to be called.
				System.out.println(reader + " : " + writer);
			}
		}
		catch (UnknownHostException uhe)
		{
			LogException("connect() UnknownHostException", uhe);
			success = false;
			connected = false;
			socket = null;
		}
		catch (IOException ioe)
		{
			LogException("connect() IOException", ioe);
			success = false;
			connected = false;
			socket = null;
		}
		catch (Exception e)
		{
			LogException("connect() Unhandled Exception", e);
			success = false;
			connected = false;
			socket = null;
		}
		return success;
	}

	/**
	 * Description:
	 * <P>
	 * Close the connection.
	 */
	public synchronized void disconnect()
	{
		try
		{
			// Cleared first so the reader and writer loops stop once their streams close or the
			// writer is woken.
			connected = false;

			if (writer != null)
				writer.destroy();
			if (reader != null)
				reader.destroy();
			if (timer != null)
				timer.cancel();

			writer = null;
			reader = null;
			timer = null;

			if (socket != null)
				socket.close();
			Log("Client " + clientName + " disconnected.");
			callOnDisconnect();

			// The reconnect loop runs on its own thread, so disconnect() returns without waiting
			// for it.
			if (reconnecttime > 0)
			{
				callReconnect();
			}
		}
		catch (IOException ioe)
		{
			LogException("disconnect() IOException", ioe);
		}
		catch (Exception e)
		{
			LogException("disconnect() Unhandled Exception", e);
		}
		finally
		{
			socket = null;
		}
	}

	/**
	 * Description:
	 * <P>
	 * Send a message to the server.
	 *
	 * @param message a <code>String</code> value.
	 */
	public boolean send(String message)
	{
		boolean success = false;

		// Returns false without queuing when not connected. A true result means the message was
		// queued, not that it was written.
		if (connected)
		{
			writer.sendMessage(message);
			success = true;
		}
		return success;
	}

	/**
	 * Description:
	 * <P>
	 * Used internally to shutdown the Reader & Writer threads.
	 */
	private synchronized void shutdown()
	{
		if (Thread.currentThread() != reader)
			return; // disconnect() has already run
		// Clearing both flags lets the Destroyer's first check pass, so disconnect() runs on that
		// thread rather than on the reader thread.
		writerStatus = false;
		readerStatus = false;

		writer.wakeme();

		// A Separate destroyer thread.
		new Destroyer(this).start();
	}

	/**
	 * Description:
	 * <P>
	 * Fire the onReceive method, called by the reader to send it the message it
	 * received from the server. It is created as a separate Thread, so that the
	 * reader can continue reading without waiting for the OnReceive to finish.
	 *
	 * @param message
	 */
	private void callOnReceive(final String message)
	{
		// Each message gets its own thread, so onReceive calls can overlap and finish out of
		// arrival order.
		Thread t = new Thread()
		{
			public void run()
			{
				onReceive(message);
			}
		};
		t.start();
	}

	/**
	 * Description:
	 * <P>
	 * Fire the onMessageSent method, called by the writer.
	 *
	 * @param message a <code>String</code> value which has been sent to the
	 *            server.
	 */
	private void callOnMessageSent(final String message)
	{
		// Runs on the writer thread, so a slow handler delays the next queued message.
		onMessageSent(message);
	}

	/**
	 * Description:
	 * <P>
	 * Fire the onConnect method, called by the Connect method.
	 *
	 */
	private void callOnConnect()
	{
		onConnect();
	}

	/**
	 * Description:
	 * <P>
	 * Fire the onDiconnected method, as a separate thread, called by the
	 * disconnect method. This way, if onDisconnect does goto sleep, then it
	 * does not affect the disconnect method, and other threads. If the
	 * onDisconnect is not used, then disconnect can be called.
	 *
	 */
	private void callOnDisconnect()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				onDisconnect();
			}
		};
		t.start();
	}

	/**
	 * Retries connect() until it succeeds, sleeping reconnecttime between attempts. The failure
	 * text is built once, before the loop.
	 */
	private void callReconnect()
	{
		Thread t = new Thread()
		{
			private NumberFormat nf;

			{
				nf = NumberFormat.getInstance();
				nf.setGroupingUsed(false);
				nf.setMaximumFractionDigits(2);
			}

			public void run()
			{
				StringBuffer sb = new StringBuffer();

				sb.append(clientName).append(" Reconnecting to ").append(host).append(":").append(port).append(".");
				Log(sb.toString());

				sb.setLength(0);
				sb.append(clientName).append(" Attempt to reconnect to ").append(host).append(":").append(port).append(" failed. Reconnecting in ").append(getTimeMessage(reconnecttime)).append(".");

				while (!connected)
				{
					connected = connect();
					if (!connected)
					{
						try
						{
							Log(sb.toString());
							Thread.sleep(reconnecttime);
						}
						catch (Exception e)
						{
							/* Do nothing */
						}
					}
					else
					{
						sb.setLength(0);
						sb.append(clientName).append(" Successfully reconnected to ").append(host).append(":").append(port).append(".");
						Log(sb.toString());
					}
				}
				sb.setLength(0);
				sb = null;
			}

			// In the default locale, 1500 gives "1.5 seconds", 1000 gives "1 second" and 250 gives
			// "250 milliseconds".
			private String getTimeMessage(long time)
			{
				String str = null;
				if (time >= 1000)
				{
					str = nf.format(time / 1000.0) + " second" + (time == 1000 ? "" : "s");
				}
				else
				{
					str = time + " millisecond" + (time == 1 ? "" : "s");
				}
				return str;
			}
		};
		t.start();
	}

	/**
	 * Method abstract.
	 *
	 * @param message a <code>String</code> value which was received from the
	 *            server.
	 */
	public abstract void onReceive(String message);

	/**
	 * Method abstract.
	 *
	 * @param message a <code>String</code> value which has been sent to the
	 *            host server.
	 */
	public abstract void onMessageSent(String message);

	/**
	 * Method abstract.
	 *
	 */
	public abstract void onConnect();

	/**
	 * Method abstract.
	 *
	 */
	public abstract void onDisconnect();

	/**
	 * To create a heartbeat message.
	 *
	 * @return a unique message which should be sent as heartbeat message
	 */
	public abstract String createMessage();

	/**
	 * Method abstract.
	 *
	 * @param message a <code>String</code> which should be logged to whatever
	 *            type of storage is desired.
	 */
	public abstract void Log(String message);

	/**
	 * Method abstract.
	 *
	 * @param message a <code>String</code> value which describes what happened
	 *            when the error occurred from the programmer's perspective.
	 * @param e an <code>Exception</code> object from which various
	 *            Exception-specific details can be taken.
	 */
	public abstract void LogException(String message, Exception e);

	// private helper classes

	private static class SocketReader extends Thread
	{
		final ClientSocketX owner;

		protected ClientSocketX cSock;

		protected InputStreamReader isr;

		protected BufferedReader br;

		/**
		 * Creates a new <code>SocketReader</code> instance.
		 *
		 * @param clientSocket a <code>ClientSocketX</code> value
		 * @exception Exception if an error occurs
		 */
		public SocketReader(ClientSocketX owner, ClientSocketX clientSocket) throws Exception
		{
			this.owner = owner;
			cSock = clientSocket;
			isr = new InputStreamReader(cSock.socket.getInputStream());
			br = new BufferedReader(isr);
			owner.readerStatus = true;
		}

		/**
		 * Description:
		 * <P>
		 * The run method which reads a line from the server and informs the
		 * client object via the onReceive method. If an End Of Line Symbol is
		 * present, then call it different. If a LengthSize is set, then call it
		 * differently. This avoids more if checks in the Reader, which would be
		 * honored each time in a message.
		 */
		public void run()
		{
			// EOL takes priority over lengthsize when both are set.
			if (owner.EOL != ' ')
			{
				EOLReader();
			}
			else if (owner.lengthsize > 0)
			{
				CSFReader();
			}
			else
			{
				while (owner.connected)
				{
					String inputLine = null;
					try
					{
						if (br != null)
							inputLine = br.readLine();
						// Empty lines are skipped. A null result (end of stream) is treated as an
						// error, which clears connected and ends the loop.
						if (inputLine != null && !inputLine.equals(""))
							owner.callOnReceive(inputLine);
						else if (inputLine == null)
							throw new IOException("ERROR");
					}
					catch (IOException ioe)
					{
						owner.connected = false;
						cSock.LogException("SocketReader IOException", ioe);
					}
				}
				owner.shutdown();
			}
		}

		public void destroy()
		{
			try
			{
				if (br != null)
					br.close();
				if (isr != null)
					isr.close();
			}
			catch (IOException ioe)
			{
				cSock.LogException("SocketReader::destroy() IOException", ioe);
			}
			finally
			{
				br = null;
				isr = null;
			}
		}

		/**
		 * Reads packets whose header holds the total packet length in
		 * <code>lengthsize</code> characters.
		 */
		private void CSFReader()
		{
			InputStream in = null;
			byte b[] = new byte[owner.lengthsize];
			try
			{
				in = cSock.socket.getInputStream();

				// readNBytes returns fewer bytes only at end of stream, so a short header ends the
				// loop.
				while (in.readNBytes(b, 0, b.length) == b.length)
				{
					String strLen = new String(b);

					try
					{
						// The header counts itself. With lengthsize 4, "0012" means 8 data bytes,
						// and the receiver gets header and data together. A header that is not a
						// number is dropped, and the next bytes are read as a new header.
						int buffer_length = Integer.parseInt(strLen);
						// A header value below lengthsize gives a negative array size; the outer
						// catch then ends the reader.
						byte data[] = new byte[buffer_length - owner.lengthsize];
						in.readNBytes(data, 0, data.length);
						String strData = new String(data);
						owner.callOnReceive(strLen + strData);
					}
					catch (NumberFormatException nfe)
					{

					}
				}
			}
			catch (Exception e)
			{

			}
			finally
			{
				in = null;
				// Whatever ends the reader, connected is cleared and shutdown runs.
				owner.connected = false;
				owner.shutdown();
			}
		}

		private void EOLReader()
		{
			InputStream in = null;
			int ch;
			try
			{
				StringBuffer sb = new StringBuffer();
				in = cSock.socket.getInputStream();

				// Bytes are turned into chars one at a time, and the EOL char stays at the end of
				// each delivered message. Bytes left without a trailing EOL at end of stream are
				// never delivered.
				while ((ch = in.read()) > -1)
				{
					sb.append(Character.toString((char) ch));
					if (ch == owner.EOL)
					{
						owner.callOnReceive(sb.toString());
						sb.setLength(0);
					}
				}
			}
			catch (Exception e)
			{

			}
			finally
			{
				in = null;
				owner.connected = false;
				owner.shutdown();
			}
		}
	}

	private static class SocketWriter extends Thread
	{
		final ClientSocketX owner;

		protected ClientSocketX cSock;

		protected PrintWriter print;

		protected Vector<String> messageQueue;

		/**
		 * Creates a new <code>SocketWriter</code> instance.
		 *
		 * @param clientSocket a <code>ClientSocketX</code> value
		 * @exception Exception if an error occurs
		 */
		public SocketWriter(ClientSocketX owner, ClientSocketX clientSocket) throws Exception
		{
			this.owner = owner;
			cSock = clientSocket;
			print = new PrintWriter(cSock.socket.getOutputStream());
			messageQueue = new Vector<String>();
			owner.writerStatus = true;
		}

		/**
		 * Description:
		 * <P>
		 * The run method. Checks the messageQueue Vector for messages that have
		 * to be sent. Contains an Inner Catch for the wait() to take effect so
		 * that wakeme can be called.
		 */
		public void run()
		{
			while (cSock.connected)
			{
				if (messageQueue != null)
				{
					while (messageQueue.size() > 0)
					{
						String message = String.valueOf(messageQueue.remove(0));

						// Only line mode appends a line separator. In EOL or length mode, the
						// caller's message must already carry its terminator or header.
						if (owner.lengthsize == 0 && owner.EOL == ' ')
							print.println(message);
						else
							print.print(message);

						print.flush();
						owner.callOnMessageSent(message);
					}
				}

				synchronized (this)
				{
					try
					{
						// Waits only when nothing is queued; sendMessage and destroy wake it.
						if (messageQueue == null || messageQueue.isEmpty())
							this.wait();
					}
					catch (InterruptedException ioe)
					{
						cSock.LogException("SocketWriter InterruptedException", ioe);
					}
				}
			}
		}

		/**
		 * Description:
		 * <P>
		 * Closes the output connection.
		 */
		public void destroy()
		{
			// Woken before the queue is nulled; run() skips draining when messageQueue is null.
			wakeme();
			if (messageQueue != null)
				messageQueue.clear();
			messageQueue = null;
			if (print != null)
				print.close();
			print = null;
		}

		public void sendMessage(String message)
		{
			messageQueue.add(message);
			wakeme();
		}

		/*
		 * Description:
		 * <P>
		 * Notify the wait() method to continue.
		 */
		public void wakeme()
		{
			synchronized (this)
			{
				this.notify();
			}
		}
	}

	private static class Destroyer extends Thread
	{
		final ClientSocketX owner;

		Destroyer(ClientSocketX owner)
		{
			this.owner = owner;
		}

		public void run()
		{
			shutdown();
		}

		private synchronized void shutdown()
		{
			boolean running = true;
			while (running)
			{
				try
				{
					// Polls once a second until both reader and writer flags are false, so
					// disconnect() runs about a second after the reader stops.
					Thread.sleep(1000);
				}
				catch (InterruptedException ioe)
				{
					/* Do nothing */
				}
				if (!owner.readerStatus && !owner.writerStatus)
				{
					running = false;
					owner.disconnect();
					break;
				}
			}
		}
	}

	private static class HeartBeat extends TimerTask
	{
		final ClientSocketX owner;

		HeartBeat(ClientSocketX owner)
		{
			this.owner = owner;
		}

		public void run()
		{
			// Checked on every beat, so setHeartBeat(0) stops sending without cancelling the
			// timer. send() does nothing while disconnected.
			if (owner.heartbeattime > 0)
				owner.send(owner.createMessage());
		}
	}

	// Accessors and Mutators

	/**
	 * Gets the host name.
	 *
	 * @return the hostname or IP address of the remote server.
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Gets the host Socket.
	 *
	 * @return a multithreaded TCP socket send/receiver object.
	 */
	public Socket getSocket()
	{
		return socket;
	}

	/**
	 * Gets the client connection status.
	 *
	 * @return true if the client is connected to the server.
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * This does auto reconnecting in milliseconds.
	 *
	 * @param timemilliseconds a <code>long</code> TCP Socket reconnect time in
	 *            milliseconds.
	 */
	public void setAutoReconnect(long timemilliseconds)
	{
		reconnecttime = timemilliseconds;
	}

	/**
	 * This sets the packet length size to support the CSF Format
	 *
	 * @param size a size in unit places.
	 */
	public void setPacketLengthSize(int size)
	{
		// Has no effect on framing while an EOL character is set.
		lengthsize = size; // Set the Packet Header Size
	}

	/**
	 * This does sets up a HeartBeat time in mSec.
	 *
	 * @param timemilliseconds a <code>int</code> value containing the time in
	 *            milliseconds.
	 */
	public void setHeartBeat(int timemilliseconds)
	{
		heartbeattime = timemilliseconds;
	}

	/**
	 * Description:
	 * <P>
	 * Sets up the file name certificate for SSL access to the host
	 *
	 * @param certificate a <code>String</code> value containing the location of
	 *            the SSL certifcate.
	 */
	public void setCertificate(String certificate)
	{
		this.certificate = certificate;
	}

	/**
	 * Description
	 * <P>
	 * Sets up the password for SSL access to the host
	 *
	 * @param certificatePassword a <code>String</code> value containing the
	 *            password for the SSL certifcate.
	 */
	public void setCertificatePassword(String certificatePassword)
	{
		this.certificatePassword = certificatePassword;
	}

	/**
	 * Description
	 * <P>
	 * Get the ClientName
	 *
	 * @return clientName
	 */
	public String getClientName()
	{
		return clientName;
	}

	/**
	 * Description
	 * <P>
	 * Used to send commands where the End of Line is a special character.
	 * Default is used when a typical CRLF is needed at the End of a command.
	 *
	 * @param EOL the End of Line char
	 */
	public void setEOL(char EOL)
	{
		// Setting a space returns the client to newline-terminated line mode.
		this.EOL = EOL;
	}
}
