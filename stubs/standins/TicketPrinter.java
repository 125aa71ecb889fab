/*
 * Stand-in for the network ESC/POS ticket printer on port 9100. It listens on 127.0.0.1:9100,
 * reads each connection until the client closes it, and writes the bytes received to a file of
 * their own, ticket-<millis>-<counter>.bin, in the folder named on its command line.
 * Start: java stubs/standins/TicketPrinter.java /tmp/tickets
 */
package standins;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class TicketPrinter {

    public static final int PORT = 9100;

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Starts listening, with the accept loop on a daemon thread; closing the returned socket stops
     * it.
     */
    public static ServerSocket start(Path folder) throws IOException {
        Files.createDirectories(folder);
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread loop = new Thread(() -> receive(server, folder), "ticket-printer");
        loop.setDaemon(true);
        loop.start();
        return server;
    }

    private static void receive(ServerSocket server, Path folder) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                byte[] ticket = socket.getInputStream().readAllBytes();
                String name = String.format("ticket-%d-%04d.bin", System.currentTimeMillis(), counter.incrementAndGet());
                // Written under another name first, so a file named .bin always holds the whole ticket.
                Path part = Files.write(folder.resolve(name + ".part"), ticket);
                Files.move(part, folder.resolve(name), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        start(folder);
        System.out.println("Writing tickets received on 127.0.0.1:" + PORT + " to " + folder);
        Thread.currentThread().join();
    }
}
