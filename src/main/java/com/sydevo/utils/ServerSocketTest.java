package com.sydevo.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * <p>Title: Server class used to accept and handle client connections</p>
 */
public abstract class ServerSocketTest implements Runnable {
    protected ServerSocket server;
	protected boolean running;
	protected ArrayList clients;
	protected String appname;
	protected int port;
    protected int lengthsize = 0;   // the size of the field in the TCP protocol which denotes the length of the message (default = 0 (no size field))

    private String NEXTLINE = ""; // this changes between CRLF and empty dependent on the usage of lengthsize (either length-prefixed mode (empty) or ASCII mode (CRLF))

	/**
	 * <p>Description: Constructor</p>
	 * @param app String (name of application using this class)
	 * @param p int (port used by server)
	 */
	public ServerSocketTest(String app, int p) {
		appname = app;
		port = p;
		clients = new ArrayList();
	}//End ServerSocketTest class constructor

	/**
	 * <p>Description: Public method used to start server thread
	 * @return void
	 * @throws IOException
	 */
	public void startServer() throws IOException {
		server = new ServerSocket(port);
		running = true;

		// running is set before the thread starts so the accept loop is entered.
		new Thread(this).start();
	}//End startServer method

	/**
	 * <p>Description: public method to remove clients</p>
	 * @param client Client
	 * @return void
	 */
	public synchronized void removeClient(Client client) {
        // The name is read first because CloseConnection nulls the socket, after which
        // getClientName returns "".
        final String name = client.getClientName();

        client.CloseConnection();
		clients.remove(client);

        Log("Removing client " + name + ". " + extraMsg());
	}//End removeClient method

	/**
	 * <p>Description: helper function -- returns a message with the number of clients connected to server</p>
	 * @return String (containing the number of clients connected to this server)
	 */
	private String extraMsg() {
		// Gives "1 client", "2 clients", and "0 client" when none are connected.
		return clients.size() + " client" + ((clients.size() > 1) ? "s":"") + " currently connected.";
	}//End extraMsg method

	/**
	 * <p>Description: override method to run</p>
	 * @return void
	 */
	public void run() {
		while (running) {
			try {
                Log("Waiting for client connection. " + extraMsg());

                Client client = new Client(this, server.accept());
				// The list is an unsynchronized ArrayList, so adds take the same lock as
				// removeClient.
				synchronized (this) { clients.add(client); } // removeClient may run at the same time

                Log("Client " + client.getClientName() + " connected. " + extraMsg());

                new Thread(client).start();
			}
			catch (IOException e) {
                // A failed accept is logged and the loop keeps accepting while running stays true.
                LogException("", e);
			}//end try
		}//end while
	}//End run method

	/**
	 * <p>onReceive abstract method to be overriden</p>
	 * @param client Client
	 * @param msgin String
	 */
    public abstract void onReceive(Client client, String msgin);

	/**
	 * <p>Description: function used to log exceptions</p>
	 * @param header_msg String
	 * @param e Exception
	 */
    public abstract void LogException(String header_msg, Exception e);

	/**
	 *<p>Description: function used to assist in logging</p>
	 * @param st String
	 */
    public abstract void Log(String st);


	/**
	 * <p>Description: Client sub-class of ServerSocketTest class</p>
	 */
	public class Client implements Runnable {
        protected ServerSocketTest server;
		protected Socket socket;
		protected InputStream in;
		protected OutputStream out;
		protected BufferedReader br;

		/**
		 * <p>Client Constructor</p>
		 * @param serv ServerSocketTest
		 * @param sock Socket
		 * @throws IOException
		 */
        public Client(ServerSocketTest serv, Socket sock) throws IOException {
			server=serv;
			socket=sock;
			in = socket.getInputStream();
			out = socket.getOutputStream();
			br = new BufferedReader(new InputStreamReader(in));
		}//End Client class constructor

		/**
		 * <p>Description: public method to return client name (address of external device connected via TCP/IP)</p>
		 * @return String
		 */
		public String getClientName() {
			String name = "";
			if (socket != null) {
				name = socket.getInetAddress().getHostAddress();
			}//end if
			return name;
		}//End getClientName function

		/**
		 * <p>Description: public method to send message to the client application over TCP/IP connection</p>
		 * @param action String
		 * @throws IOException
		 */
		public synchronized void sendToClient(String action) throws IOException {
            // NEXTLINE belongs to the server and is shared by all clients; it is set when a
            // client's reader thread starts.
            action += NEXTLINE;

            // getBytes uses the platform default charset.
            out.write(action.getBytes());
			out.flush();
		}//End sendToClient method

		/**
		 * <p>Description: overriden method used to read TCP/IP connection</p>
		 * @return void
		 */
		public void run() {
            // depending on whether the lengthsize property is set, we can specify the behavior of the reader:
            if (lengthsize==0) { // ASCII mode
                NEXTLINE = "\r\n";
                SocketReaderNextLineMode();
            } else { // length-prefixed mode
                NEXTLINE = "";
                SocketReaderCSFMode();
            }
		}


        public void Log(String st) {
            StringBuffer sb = new StringBuffer();
            sb.append(getClientName()).append(": " + st);
            st = sb.toString();
            sb.setLength(0);
            sb = null;
            server.Log(st);
		}

		/**
		 * <p>callOnReceive method used to instantiate a new thread and run onReceive-derived method</p>
		 * @param client Client
		 * @param str String
		 */
        private void callOnReceive(final Client client, final String str) {
            // Each message gets its own thread, so onReceive calls for one client may overlap and
            // finish out of order.
            Thread t = new Thread() {
				public void run() {
					onReceive(client, str);
				}
            };
            t.start();
        }

        /**
         * Reads messages prefixed by a numeric length field of lengthsize bytes
         */
        private void SocketReaderCSFMode() {
            int length = 0;
            byte[] b = new byte[lengthsize];
            String strLen = "", strData = "";
            try {
                // readNBytes blocks until lengthsize bytes arrive or the stream ends; a short read
                // means the client closed, which ends the loop. Example: with lengthsize 4 the
                // field "0010" is followed by 6 data bytes.
                while (in.readNBytes(b, 0, lengthsize) == lengthsize) { // waiting for length field from socket of byte length 'lengthsize'
                    strLen = new String(b);

                    // messages whose length field is not numeric are skipped
                    try {
                        length = Integer.parseInt(strLen);
                        // A length shorter than the field itself reads no data, so the next bytes
                        // are taken as a fresh length field.
                        if (length < lengthsize) {
                            continue;
                        }

                        // The length field counts its own bytes, so only the rest is read. At end
                        // of stream readData returns fewer bytes than asked.
                        byte[] data = readData(length - lengthsize);
                        strData = new String(data);

                        Log("Data Received: " + strLen + strData);

                        // Handlers receive the length field followed by the data, not the data
                        // alone.
                        callOnReceive(this, strLen + strData);
                    } catch (NumberFormatException nfe) {
                    }
                }
            } catch (IOException e) {
            } finally {
                // Runs on end of stream, IOException or any other exit, so the client is always
                // removed from the list and closed.
                removeClient(this);
            }
        }

        /**
         * Reads up to size bytes of message data, growing the buffer only as data arrives
         */
        private byte[] readData(int size) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The buffer is capped at 8192 so a large declared length allocates only as data
            // arrives; a size of 0 reads nothing.
            byte[] buf = new byte[Math.min(size, 8192)];
            int remaining = size;
            while (remaining > 0) {
                int n = in.read(buf, 0, Math.min(remaining, buf.length));
                if (n < 0) {
                    break;
                }
                data.write(buf, 0, n);
                remaining -= n;
            }
            return data.toByteArray();
        }

        /**
         * Reads CRLF-terminated lines
         */
        private void SocketReaderNextLineMode() {
            String str = null;
            while (running) {
                str = null;
                try {
                    if (br != null) {
                        str = br.readLine();
                    }
                    if (str == null) {
                        // end of stream: the client has disconnected
                        removeClient(this);
                        break;
                    }
                    // Blank lines are dropped and never reach onReceive.
                    if (!str.equals("")) {
                        callOnReceive(this, str);
                    }
                } catch (IOException e) {
                    removeClient(this);
                    break;
                }
            }
        }

		/**
		 * <p>Description: method to handle closing a TCP connection to a client device</p>
		 */
		public void CloseConnection() {
			try {
				if (in != null) {
					in.close();
				}//end if
				if (out != null) {
					out.close();
				}//end if
				if (br != null) {
					br.close();
				}//end if
				if (socket != null) {
					socket.close();
				}//end if
			} catch (IOException e) {
			}
			finally {
				in = null;
				out = null;
				br = null;
				socket = null;
			}//end finally
		}//End CloseConnection method
	}//End Client class


    /**
     * lengthsize is read when each client thread starts; 0 selects CRLF line mode, any other value
     * length-prefixed mode.
     */
    public void setLengthsize(int size) {
        lengthsize = size;
    }

}//End ServerSocketTest class
