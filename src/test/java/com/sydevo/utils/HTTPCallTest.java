/*
 * Runs HTTPCall against the JDK's built-in HTTP server on a free local port. Call records every
 * exception that HTTPCall passes to LogException, so a test can count failures that post reports
 * only through its return value.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HTTPCallTest {

  static class Call extends HTTPCall {
    final List<Exception> errors = new ArrayList<>();

    Call(String url) {
      super(url);
    }

    public void Log(String message) {}

    public void LogException(String message, Exception e) {
      errors.add(e);
    }
  }

  @Test
  void parametersGoEncodedIntoTheQueryByPostThenGet() throws Exception {
    List<String> seen = new ArrayList<>();
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/sms", exchange -> {
      // Records the method and the raw query, so the assertion sees the parameters exactly as they
      // were encoded in the request.
      seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
      byte[] body = " accepted \nok".getBytes();
      exchange.sendResponseHeaders(202, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    http.start();
    try {
      // The spaces around the URL check that HTTPCall trims it before use.
      Call call = new Call(" http://127.0.0.1:" + http.getAddress().getPort() + "/sms ");
      call.addProperty("msg", "hi there&more");
      assertEquals(202, call.post());
      // The response body comes back with each line trimmed and ended by CRLF.
      assertEquals("accepted\r\nok\r\n", call.getLastMessage());
      call.setPostMethod(false);
      call.post();
      // Both methods send the parameter in the query string, form-encoded with the space as + and
      // & as %26.
      assertEquals(List.of("POST msg=hi+there%26more", "GET msg=hi+there%26more"), seen);
    } finally {
      http.stop(0);
    }
  }

  @Test
  void unreachableUrlGivesZeroAndLogsTheException() throws Exception {
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    Call call = new Call("http://127.0.0.1:" + closed.getLocalPort() + "/sms");
    // A refused connection gives 0 as the status and logs the exception exactly once.
    assertEquals(0, call.post());
    assertEquals(1, call.errors.size());
  }
}
