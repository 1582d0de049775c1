/*
 * Subclass of HttpsURLConnection in which every overridden method prints its own name and does
 * nothing else: connect opens nothing, disconnect closes nothing, usingProxy returns false, and
 * the cipher-suite and certificate getters return null.
 */
package com.sydevo.utils;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class Https extends HttpsURLConnection {

    public Https(URL u) throws IOException {
        super(u);
    }

    public String getCipherSuite() {
        System.out.println("getCipherSuite");
        return null;
    }

    public Certificate[] getLocalCertificates() {
        System.out.println("getLocalCertificates");
        return null;
    }

    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        System.out.println("getServerCertificates");
        return null;
    }

    public void disconnect() {
        System.out.println("disconnect");
    }

    public boolean usingProxy() {
        System.out.println("usingProxy");
        return false;
    }

    public void connect() throws IOException {
        System.out.println("connect");
    }
}
