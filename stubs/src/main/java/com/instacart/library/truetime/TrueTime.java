/*
 * Stand-in for com.instacart:truetime-android, which no registry this project reaches serves.
 * It keeps only the members the app calls and does their real work: initialize() asks the
 * configured NTP host for the time over SNTP (RFC 4330) and keeps the measured offset between the
 * true time and the device clock; now() is the device clock corrected by that offset. With a
 * SharedPreferences cache the offset also survives a restart of the process.
 */
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static final String CACHE_NAME = "com.instacart.library.truetime.shared_preferences";
    private static final String CACHE_KEY_OFFSET = "clock_offset_millis";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private static volatile Long clockOffsetMillis = null;
    private static volatile SharedPreferences cache = null;

    private String ntpHost = null;
    private int timeoutMillis = 30_000;

    public static TrueTime build() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return currentOffset() != null;
    }

    /**
     * @throws IllegalStateException when no synchronization has succeeded yet.
     */
    public static Date now() {
        Long offset = currentOffset();
        if (offset == null) {
            throw new IllegalStateException("TrueTime was not initialized successfully yet");
        }
        return new Date(System.currentTimeMillis() + offset);
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public synchronized TrueTime withSharedPreferencesCache(Context context) {
        cache = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        return this;
    }

    /**
     * One SNTP exchange with the configured host.
     *
     * @throws IOException when the host cannot be reached, does not answer in time or answers
     *     with an unusable packet.
     */
    public synchronized void initialize() throws IOException {
        if (ntpHost == null) {
            throw new IOException("No NTP host configured");
        }
        byte[] buffer = new byte[NTP_PACKET_SIZE];
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            InetAddress address = InetAddress.getByName(ntpHost);
            // LI = 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = requestTime + (System.nanoTime() - requestTicks) / 1_000_000L;

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            if (mode != 4 && mode != 5) {
                throw new IOException("Unexpected NTP mode " + mode);
            }
            if (stratum == 0 || stratum > 15) {
                throw new IOException("Unusable NTP stratum " + stratum);
            }

            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

            clockOffsetMillis = offset;
            SharedPreferences preferences = cache;
            if (preferences != null) {
                preferences.edit().putLong(CACHE_KEY_OFFSET, offset).apply();
            }
        }
    }

    private static Long currentOffset() {
        Long offset = clockOffsetMillis;
        if (offset == null) {
            SharedPreferences preferences = cache;
            if (preferences != null && preferences.contains(CACHE_KEY_OFFSET)) {
                offset = preferences.getLong(CACHE_KEY_OFFSET, 0L);
                clockOffsetMillis = offset;
            }
        }
        return offset;
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24)
                | ((long) (buffer[offset + 1] & 0xff) << 16)
                | ((long) (buffer[offset + 2] & 0xff) << 8)
                | ((long) (buffer[offset + 3] & 0xff));
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return (seconds - SECONDS_1900_TO_1970) * 1000L + (fraction * 1000L) / 0x100000000L;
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
}
