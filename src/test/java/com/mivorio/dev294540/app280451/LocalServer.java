package com.mivorio.dev294540.app280451;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An HTTP server on 127.0.0.1 for the tests; each path answers with fixed bytes. */
final class LocalServer {
    final HttpServer server;

    LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Serves body at path, with the given header name and value pairs; with a gate, the rest after
     * the first byte waits for it to open (10 s at most).
     */
    LocalServer serve(String path, final String type, final byte[] body, final CountDownLatch gate,
            final String... headers) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", type);
                for (int i = 0; i < headers.length; i += 2) {
                    exchange.getResponseHeaders().set(headers[i], headers[i + 1]);
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(body, 0, 1);
                    out.flush();
                    if (gate != null) {
                        gate.await(10, TimeUnit.SECONDS);
                    }
                    out.write(body, 1, body.length - 1);
                } catch (InterruptedException | IOException e) {
                    // the client went away
                } finally {
                    exchange.close();
                }
            }
        });
        return this;
    }

    void stop() {
        server.stop(0);
    }
}
