/*
 * Runs ServerSocketTest and the three client classes against each other on 127.0.0.1. The tests
 * cover line exchange, framing by length prefix or end character, heartbeats, auto reconnect, SSL,
 * and clients leaving. Each subclass puts what it receives into a blocking queue and counts its
 * sends and disconnects, so tests wait with next or await instead of sleeping. start keeps the
 * server in a field so the AfterEach hook can stop it after each test. Tests that need no real
 * server use a bare ServerSocket as the peer.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ServerSocketTest and the three clients, subclassed as a caller does, on 127.0.0.1. */
class SocketTest {

  /**
   * Upper bound in milliseconds for every wait in this class.
   */
  static final long WAIT = 10000;

  Server server;

  static class Server extends ServerSocketTest {
    /**
     * Every message the server receives, in order of arrival.
     */
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    Server() {
      super("test", 0);
    }

    /**
     * Records each message, then echoes it back to the client that sent it.
     */
    public void onReceive(Client client, String msg) {
      got.add(msg);
      try {
        client.sendToClient(msg);
      } catch (IOException e) {
        LogException("", e);
      }
    }

    public void LogException(String msg, Exception e) {}

    public void Log(String msg) {}
  }

  static class Line extends ClientSocket {
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * Incremented from onMessageSent; oneByOne watches it to know when each send is done.
     */
    final AtomicInteger sent = new AtomicInteger();
    /**
     * Number of onDisconnect calls; a test expects exactly one for each client after disconnect.
     */
    final AtomicInteger downs = new AtomicInteger();

    Line(int port) {
      super("line", "127.0.0.1", port);
    }

    public void onReceive(String data) {
      got.add(data);
    }

    public void onMessageSent(String data) {
      sent.incrementAndGet();
    }

    public void onConnect() {}

    public void onDisconnect() {
      downs.incrementAndGet();
    }

    public void Log(String str) {}

    public void LogException(String str, Exception e) {}
  }

  static class Line2 extends ClientSocket2 {
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    final AtomicInteger sent = new AtomicInteger();
    final AtomicInteger downs = new AtomicInteger();

    Line2(int port) {
      super("line2", "127.0.0.1", port);
    }

    public void onReceive(String data) {
      got.add(data);
    }

    public void onMessageSent(String data) {
      sent.incrementAndGet();
    }

    public void onConnect() {}

    public void onDisconnect() {
      downs.incrementAndGet();
    }

    public void Log(String str) {}

    public void LogException(String str, Exception e) {}
  }

  /**
   * When setHeartBeat is given only an interval, the text for the heartbeat is expected to come
   * from createMessage.
   */
  static class LineX extends ClientSocketX {
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    final AtomicInteger sent = new AtomicInteger();
    final AtomicInteger downs = new AtomicInteger();

    LineX(int port) {
      super("lineX", "127.0.0.1", port);
    }

    public void onReceive(String data) {
      got.add(data);
    }

    public String createMessage() {
      return "HBX";
    }

    public void onMessageSent(String data) {
      sent.incrementAndGet();
    }

    public void onConnect() {}

    public void onDisconnect() {
      downs.incrementAndGet();
    }

    public void Log(String str) {}

    public void LogException(String str, Exception e) {}
  }

  /**
   * Starts the server on a port the system picks and returns that port for the clients.
   */
  int start(Server s) throws IOException {
    server = s;
    server.startServer();
    return server.server.getLocalPort();
  }

  @AfterEach
  void stop() throws IOException {
    if (server != null) {
      server.running = false;
      server.server.close();
    }
  }

  /**
   * Polls every 20 ms until the condition holds, and fails the test once WAIT has passed.
   */
  static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + WAIT;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(20);
    }
  }

  static String next(BlockingQueue<String> got) throws InterruptedException {
    // Returns null after WAIT, which then fails the assertEquals that follows.
    return got.poll(WAIT, TimeUnit.MILLISECONDS);
  }

  @Test
  void eachClientExchangesLinesAndServerRemovesClientsThatLeave() throws Exception {
    int port = start(new Server());
    Line c1 = new Line(port);
    Line2 c2 = new Line2(port);
    LineX cx = new LineX(port);
    assertTrue(c1.connect() && c2.connect() && cx.connect());
    c1.send("one");
    // Line2 is given the line end in its text, and the echo still comes back as "two".
    c2.send("two\r\n");
    cx.send("three");
    assertEquals("one", next(c1.got));
    assertEquals("two", next(c2.got));
    assertEquals("three", next(cx.got));
    // One entry for each connected client.
    assertEquals(3, server.clients.size());
    List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    // Collects exceptions thrown on any thread while the clients go away, since those would not
    // fail the test by themselves.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    c1.disconnect();
    c2.disconnect();
    cx.disconnect();
    await(() -> server.clients.isEmpty());
    Thread.sleep(1500); // past the reader's Destroyer, which waits a second
    Thread.setDefaultUncaughtExceptionHandler(null);
    // No thread may have ended with an exception while the clients disconnected.
    assertEquals(List.of(), uncaught);
    assertEquals(1, c1.downs.get());
    assertEquals(1, c2.downs.get());
    assertEquals(1, cx.downs.get());
  }

  @Test
  void anEmptyLineFromTheServerKeepsTheClientConnected() throws Exception {
    int port = start(new Server());
    Line c = new Line(port);
    LineX cx = new LineX(port);
    assertTrue(c.connect() && cx.connect());
    await(() -> server.clients.size() == 2);
    // An empty line goes before a real one; each client must skip it without dropping the
    // connection and still receive "after".
    for (Object client : server.clients) {
      ((ServerSocketTest.Client) client).sendToClient("");
      ((ServerSocketTest.Client) client).sendToClient("after");
    }
    assertEquals("after", next(c.got));
    assertEquals("after", next(cx.got));
    assertTrue(c.isConnected() && cx.isConnected());
  }

  /** Adds each message or job as soon as the one before is done, which it counts in done. */
  static void oneByOne(int times, Runnable add, AtomicInteger done) {
    for (int i = 1; i <= times; i++) {
      add.run();
      long end = System.currentTimeMillis() + WAIT;
      // Spins without sleeping, so each new item follows as soon as the one before completes.
      while (done.get() < i) {
        assertTrue(System.currentTimeMillis() < end, "number " + i + " was not done");
      }
    }
  }

  @Test
  void aMessageSentWhileTheWriterGoesIdleIsStillSent() throws Exception {
    // A bare ServerSocket acts as the peer; nothing accepts or reads, yet the clients' connects
    // still succeed.
    try (ServerSocket peer = new ServerSocket(0)) {
      Line c = new Line(peer.getLocalPort());
      Line2 c2 = new Line2(peer.getLocalPort());
      LineX cx = new LineX(peer.getLocalPort());
      assertTrue(c.connect() && c2.connect() && cx.connect());
      // Each send must be reported by onMessageSent before the next one is queued. Tens of
      // thousands of rounds give many chances for a send to arrive just as the writer goes idle.
      oneByOne(20000, () -> c.send("m"), c.sent);
      oneByOne(60000, () -> c2.send("m"), c2.sent);
      oneByOne(20000, () -> cx.send("m"), cx.sent);
    }
  }

  @Test
  void lengthPrefixedMessagesBothWays() throws Exception {
    Server s = new Server();
    // With a length size of 4, the first four characters give the frame length including
    // themselves, so "0009hello" is 4 + 5 = 9 characters.
    s.setLengthsize(4);
    int port = start(s);
    Line c = new Line(port);
    LineX cx = new LineX(port);
    c.setPacketLengthSize(4);
    cx.setPacketLengthSize(4);
    assertTrue(c.connect() && cx.connect());
    c.send("0009hello");
    // The whole frame, prefix included, is delivered and echoed.
    assertEquals("0009hello", next(c.got));
    cx.send("0007abc");
    assertEquals("0007abc", next(cx.got));
    assertEquals("0009hello", next(server.got));
    assertEquals("0007abc", next(server.got));
  }

  static void sendSplit(Socket socket) throws Exception {
    // Turning off Nagle's algorithm and flushing with a pause sends each piece separately, so the
    // frame is likely to arrive over three reads.
    socket.setTcpNoDelay(true);
    OutputStream out = socket.getOutputStream();
    for (String piece : new String[] {"00", "09he", "llo"}) {
      out.write(piece.getBytes());
      out.flush();
      Thread.sleep(50);
    }
  }

  @Test
  void lengthPrefixedFramesSplitAcrossSegmentsArriveWhole() throws Exception {
    Server s = new Server();
    s.setLengthsize(4);
    // First the server reads a split frame from a raw socket; then each client reads one from the
    // bare peer, which accepts right after each connect.
    try (Socket raw = new Socket("127.0.0.1", start(s))) {
      sendSplit(raw);
      assertEquals("0009hello", next(server.got));
    }
    try (ServerSocket peer = new ServerSocket(0)) {
      Line c = new Line(peer.getLocalPort());
      Line2 c2 = new Line2(peer.getLocalPort());
      LineX cx = new LineX(peer.getLocalPort());
      c.setPacketLengthSize(4);
      c2.setPacketLengthSize(4);
      cx.setPacketLengthSize(4);
      assertTrue(c.connect());
      sendSplit(peer.accept());
      assertEquals("0009hello", next(c.got));
      assertTrue(c2.connect());
      sendSplit(peer.accept());
      assertEquals("0009hello", next(c2.got));
      assertTrue(cx.connect());
      sendSplit(peer.accept());
      assertEquals("0009hello", next(cx.got));
    }
  }

  @Test
  void eolModeEndsMessagesAtItsCharacter() throws Exception {
    LineX cx = new LineX(start(new Server()));
    // In EOL mode a message ends at this character instead of at a length given by a prefix.
    cx.setEOL('\n');
    assertTrue(cx.connect());
    cx.send("eol\n");
    // The server is expected to receive "eol" without the end character, and the echo reaches the
    // client as "eol\r\n", line end kept.
    assertEquals("eol", next(server.got));
    assertEquals("eol\r\n", next(cx.got));
  }

  @Test
  void heartbeatsReachTheServer() throws Exception {
    int port = start(new Server());
    Line c = new Line(port);
    LineX cx = new LineX(port);
    // Line is given its heartbeat text directly, while LineX takes only the interval and gets its
    // text from createMessage.
    c.setHeartBeat("HB", 100);
    cx.setHeartBeat(100);
    assertTrue(c.connect() && cx.connect());
    // Heartbeats go every 100 ms, and the test waits until both texts have arrived.
    await(() -> server.got.contains("HB") && server.got.contains("HBX"));
  }

  @Test
  void autoReconnectAfterTheServerDropsTheClient() throws Exception {
    Line c = new Line(start(new Server()));
    c.setAutoReconnect(100);
    assertTrue(c.connect());
    await(() -> server.clients.size() == 1);
    Object first = server.clients.get(0);
    // The server drops the client. With auto reconnect every 100 ms, the client is expected to
    // connect again and show up as a new Client entry.
    server.removeClient((ServerSocketTest.Client) first);
    await(() -> server.clients.size() == 1 && server.clients.get(0) != first);
    await(c::isConnected);
    c.send("back");
    // A message sent after reconnecting must reach the server.
    assertEquals("back", next(server.got));
  }

  @Test
  void sslClientWithKeystore(@TempDir Path dir) throws Exception {
    String keystore = new File(dir.toFile(), "test.p12").getPath();
    // Creates a short-lived RSA key pair in a PKCS12 keystore with the JDK's keytool. The server's
    // key managers load this file, and the client is given the same file.
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
        "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
        "-keystore", keystore, "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    char[] password = "secret".toCharArray();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(KeyStore.getInstance(new File(keystore), password), password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);

    server = new Server();
    // The SSL server socket is set directly instead of through startServer, so running is set by
    // hand before the server runs as a Runnable on its own thread.
    server.server = context.getServerSocketFactory().createServerSocket(0);
    server.running = true;
    new Thread(server).start();

    Line c = new Line(server.server.getLocalPort());
    c.host = "localhost"; // the name in the certificate
    c.setCertificate(keystore);
    c.setCertificatePassword("secret");
    assertTrue(c.connect());
    c.send("secure");
    assertEquals("secure", next(c.got));

    // 127.0.0.1 is not the certificate's name, so the handshake fails and the client drops
    Line wrong = new Line(server.server.getLocalPort());
    LineX wrongX = new LineX(server.server.getLocalPort());
    wrong.setCertificate(keystore);
    wrong.setCertificatePassword("secret");
    wrongX.setCertificate(keystore);
    wrongX.setCertificatePassword("secret");
    wrong.connect();
    wrongX.connect();
    // Both clients must end up not connected.
    await(() -> !wrong.isConnected() && !wrongX.isConnected());
  }
}
