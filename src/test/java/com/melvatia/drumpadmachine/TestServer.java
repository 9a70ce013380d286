package com.melvatia.drumpadmachine;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;

/**
 * Starts the content server replacement of stubs/ once and sends the app's HTTP traffic to it.
 */
public final class TestServer {
    private static ContentServer server;

    public static synchronized ContentServer start() {
        if (server != null) return server;
        try {
            server = ContentServer.start(new File("stubs/content"), 0).useAsProxy();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }
}
