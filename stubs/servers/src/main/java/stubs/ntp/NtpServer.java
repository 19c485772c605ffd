/*
 * Stand-in for the NTP server that the app's clock sync (TrueTime) asks, which can't be reached from here.
 * It answers SNTP client requests (RFC 4330) on a loopback address at UDP port 123 with this machine's clock
 * shifted by the offset the run sets, so the app's own sync and trusted-clock code run to their result.
 */
package stubs.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public final class NtpServer implements AutoCloseable {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;
    private final long offsetMillis;
    private final Thread thread;

    private NtpServer(String host, long offsetMillis) throws IOException {
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 123));
        this.offsetMillis = offsetMillis;
        this.thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Listens on host:123 and answers with this machine's time plus offsetMillis. */
    public static NtpServer start(String host, long offsetMillis) throws IOException {
        return new NtpServer(host, offsetMillis);
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long receive = System.currentTimeMillis() + offsetMillis;
                if ((buffer[0] & 0x7) != 3) continue; // only client requests
                System.arraycopy(buffer, 40, buffer, 24, 8); // originate = the client's transmit time
                buffer[0] = 0x1C; // LI 0, version 3, mode 4 (server)
                buffer[1] = 1; // stratum 1
                writeTimestamp(buffer, 32, receive);
                writeTimestamp(buffer, 40, System.currentTimeMillis() + offsetMillis);
                socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
            } catch (SocketException closed) {
                return;
            } catch (IOException ignored) {
                // a broken request is dropped, as a real server would
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int offset, long timeMillis) {
        long seconds = timeMillis / 1000L + SECONDS_1900_TO_1970;
        long fraction = (timeMillis % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
