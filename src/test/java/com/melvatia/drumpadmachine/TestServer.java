package com.melvatia.drumpadmachine;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;

/**
 * Starts the content server replacement of stubs/ once and sends the app's HTTP traffic to it.
 */
final class TestServer {
    private static ContentServer server;

    static synchronized void start() {
        if (server != null) return;
        try {
            server = ContentServer.start(new File("stubs/content"), 0).useAsProxy();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
