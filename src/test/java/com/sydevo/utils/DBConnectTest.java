/*
 * Checks MySqlConnection and OracleConnection against H2 in-memory databases run in compatible
 * modes. A check must reconnect after its connection was closed, disconnect must clear the
 * connection, and a check against a port with no listener must return false.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** H2 stands in for MySQL (MODE=MySQL) and Oracle (MODE=Oracle). */
class DBConnectTest {

  @Test
  void mySqlCheckReconnectsAfterItsConnectionIsClosed() throws Exception {
    MySqlConnection db = new MySqlConnection("jdbc:h2:mem:check;MODE=MySQL", "sa", "");
    assertTrue(db.checkConnection());
    Connection first = db.conn;
    // Closing the connection outside the object forces checkConnection to open a new one, which
    // assertNotSame confirms.
    first.close();
    assertTrue(db.checkConnection());
    assertNotSame(first, db.conn);
    db.disconnect();
    assertNull(db.conn);
  }

  @Test
  void oracleCheckPassesAndUnreachableServerFails() throws Exception {
    OracleConnection ora = new OracleConnection("jdbc:h2:mem:ora;MODE=Oracle", "sa", "");
    assertTrue(ora.checkConnection());
    ora.disconnect();

    // Binding and then closing a server socket gives a local port that nothing listens on, so the
    // connect attempt is refused.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    MySqlConnection down = new MySqlConnection(
        "jdbc:mysql://127.0.0.1:" + closed.getLocalPort() + "/none?useSSL=false", "user", "password");
    assertFalse(down.checkConnection());
  }
}
