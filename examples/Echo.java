import java.io.IOException;

import com.sydevo.utils.ClientSocket;
import com.sydevo.utils.ServerSocketTest;

/**
 * Example of com.sydevo.utils in use: a server and a client exchange one line on
 * 127.0.0.1, the client prints what comes back, and the program ends.
 */
public class Echo {

  static class EchoServer extends ServerSocketTest {
    EchoServer() {
      super("echo", 0); // a port that the system hands out
    }

    int localPort() {
      return server.getLocalPort();
    }

    public void onReceive(Client client, String msgin) {
      try {
        client.sendToClient("echo: " + msgin);
      } catch (IOException e) {
        LogException("sendToClient", e);
      }
    }

    public void LogException(String header_msg, Exception e) {
      System.err.println(header_msg + " " + e);
    }

    public void Log(String st) {}
  }

  public static void main(String[] args) throws Exception {
    EchoServer server = new EchoServer();
    server.startServer();

    ClientSocket client = new ClientSocket("client", "127.0.0.1", server.localPort()) {
      public void onReceive(String data) {
        System.out.println(data);
        System.exit(0);
      }

      public void onMessageSent(String data) {}

      public void onConnect() {}

      public void onDisconnect() {}

      public void Log(String str) {}

      public void LogException(String str, Exception e) {
        System.err.println(str + " " + e);
      }
    };
    client.connect();
    client.send("hello from com.sydevo");

    Thread.sleep(5000);
    System.err.println("no answer");
    System.exit(1);
  }
}
