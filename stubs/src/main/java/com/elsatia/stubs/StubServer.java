/*
 * STAND-IN: this module is not part of the connector kit. It stands in for the remote
 * SOAP web services and the OAuth2 token endpoint that the connectors talk to, so that
 * the tests, the example and a user can run everything on this machine.
 * It binds to the loopback address only.
 */
package com.elsatia.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server (JDK com.sun.net.httpserver) bound to 127.0.0.1 that serves the
 * stand-in services. Start it in-process with {@link #start(int)} (0 picks a free port),
 * or from the command line with the port as the first argument or the system property
 * {@code stubs.port} (default {@value #DEFAULT_PORT}).
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(server);
        // contexts of the stand-in services
        WsSecurity security = new WsSecurity();
        server.createContext("/soap11/calculator",
                new CalculatorHandler(stub, "calculator-soap11.wsdl", false, false, false, security));
        server.createContext("/soap12/calculator",
                new CalculatorHandler(stub, "calculator-soap12.wsdl", true, false, false, security));
        server.createContext("/rpc/calculator",
                new CalculatorHandler(stub, "calculator-rpc.wsdl", false, true, false, security));
        server.createContext("/wss/soap11/calculator",
                new CalculatorHandler(stub, "calculator-soap11.wsdl", false, false, true, security));
        server.createContext("/secure/soap11/calculator",
                new CalculatorHandler(stub, "calculator-soap11.wsdl", false, false, false, security))
                .setAuthenticator(new BasicAuthenticator("stubs") {
                    @Override
                    public boolean checkCredentials(String user, String password) {
                        return WsSecurity.USER.equals(user) && WsSecurity.PASSWORD.equals(password);
                    }
                });
        server.createContext(TokenHandler.PATH, new TokenHandler());
        server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** @return the base URL of the server, such as {@code http://127.0.0.1:8089} */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("stubs.port", DEFAULT_PORT);
        StubServer stub = start(port);
        System.out.println("Stub server listening on " + stub.getBaseUrl());
    }
}
