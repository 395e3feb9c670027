/*
 * The local server's port: the app reaches the same host both as https:// (ride-book API, content)
 * and as http:// (a few hard-coded URLs). Each connection's first byte tells which: a TLS
 * handshake (0x16) goes on to a TLS socket with the key made at build time (target/localserver.p12),
 * which relays the plain text to the HTTP server behind; anything else goes there as it is.
 */
package localserver;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class TlsPort {

    static final String KEY_STORE = "target/localserver.p12";
    static final char[] PASSWORD = "localserver".toCharArray();

    private final ServerSocket socket = new ServerSocket();
    private final InetSocketAddress target;
    private final ServerSocket tlsSocket;

    TlsPort(int port, InetSocketAddress target) throws IOException {
        this.target = target;
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            tlsSocket = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IOException("Can't load " + KEY_STORE, e);
        }
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("localhost", port));
    }

    void start() {
        accept(socket, false);
        accept(tlsSocket, true);
    }

    void stop() {
        try {
            socket.close();
            tlsSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void accept(ServerSocket server, boolean decrypted) {
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> relay(client, decrypted));
                }
            } catch (IOException closed) {
                // stop()
            }
        });
    }

    /** A TLS connection goes on to the TLS socket, which hands the plain text to the HTTP server. */
    private void relay(Socket client, boolean decrypted) {
        InetSocketAddress to = target;
        try {
            InputStream in = client.getInputStream();
            if (!decrypted) {
                int first = in.read();
                if (first < 0)
                    return;
                if (first == 0x16)
                    to = (InetSocketAddress) tlsSocket.getLocalSocketAddress();
                in = new SequenceInputStream(new ByteArrayInputStream(new byte[]{(byte) first}), in);
            }
            try (Socket back = new Socket(to.getAddress(), to.getPort())) {
                InputStream fromClient = in;
                daemon(() -> {
                    try {
                        copy(fromClient, back.getOutputStream());
                        back.shutdownOutput();
                    } catch (IOException ignored) {
                        // the connection is closed below
                    }
                });
                copy(back.getInputStream(), client.getOutputStream());
            }
        } catch (IOException ignored) {
            // a client that went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "localserver");
        thread.setDaemon(true);
        thread.start();
    }
}
