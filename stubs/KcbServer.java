// KcbServer: a plain stand-in for the KCB server and the debug server, for the tests and the example
// only (JDK only, run as a single source file from the project folder: java stubs/KcbServer.java).
// It answers the commands that the library sends, on every UDP port 1820-1899, to the sender's
// address and port; reads its accounts from stubs/accounts.properties; serves files relative to the
// folder it was started in; prints each request, and each debug record that reaches UDP port 1900.
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

public class KcbServer {
    static final int HEARTBEAT_PERIOD = 5;     // seconds, handed to the client in the DDNS login reply
    static final int FILE_PACKET_DATA = 1409;  // data bytes in one READ_FILE reply packet, 4 packets a group
    static final String[] COMBOS = {"com", "net", "org", "gov", "biz", "tel", "cn", "cc", "pw", "la", "me", "so", "hk", "uk"};

    static final Properties accounts = new Properties();
    static final Random random = new Random();
    static final Map<Integer, String> verifyCodes = new HashMap<>();
    static final Set<Integer> sessions = new HashSet<>();
    static final Set<String> loginFlags = new HashSet<>();

    public static void main(String[] args) throws Exception {
        try (InputStream in = new FileInputStream("stubs/accounts.properties")) {
            accounts.load(in);
        }
        List<DatagramSocket> sockets = new ArrayList<>();
        for (int port = 1820; port < 1900; port++) {
            sockets.add(new DatagramSocket(port));
        }
        DatagramSocket debug = new DatagramSocket(1900);
        for (DatagramSocket socket : sockets) {
            new Thread(() -> serve(socket)).start();
        }
        System.out.println("KcbServer: ports 1820-1899, debug records on 1900");
        for (;;) {
            byte[] in = new byte[1460];
            DatagramPacket packet = new DatagramPacket(in, in.length);
            debug.receive(packet);
            char kind = (char) in[0];
            String record = kind == 'd' ? "" + (in[1] & 0xFF) : kind == 'w' ? "" + dword(in, 1)
                    : kind == 's' ? text(in, 1, packet.getLength()) : packet.getLength() + " bytes";
            System.out.println("debug " + kind + " " + record);
        }
    }

    static void serve(DatagramSocket socket) {
        for (;;) {
            try {
                byte[] in = new byte[1460];
                DatagramPacket packet = new DatagramPacket(in, in.length);
                socket.receive(packet);
                synchronized (KcbServer.class) {
                    answer(socket, packet, in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void answer(DatagramSocket socket, DatagramPacket packet, byte[] in) throws Exception {
        int type = in[2], m1 = in[4] & 0xFF, m2 = in[5] & 0xFF;
        if (type == 8) {                                               // READ_FILE builds its own replies
            readFile(socket, packet, in);
            return;
        }
        byte[] out = reply(in);
        int length = 6;
        if (type == 1 && m1 == 0x32 && m2 == 0x41) {            // DDNS login: user&password
            String[] login = new String(in, 6, packet.getLength() - 6, StandardCharsets.UTF_8).split("&", 2);
            String password = login.length == 2 ? accounts.getProperty(login[0]) : null;
            if (password == null) {
                out[3] = 0x1F;
            } else if (!password.equals(login[1])) {
                out[3] = 0x68;
            } else {
                int session = random.nextInt();
                sessions.add(session);
                length = ddnsReply(out, packet, session);
            }
        } else if (type == 1 && m1 == 0x32 && m2 == 0x42) {            // heartbeat: the login reply's data
            int session = dword(in, 10);
            if (sessions.contains(session)) {
                length = ddnsReply(out, packet, session);
            } else {
                out[3] = 0x0E;
            }
        } else if (type == 29 && m1 == 0x32 && m2 == 0) {              // verify code; its picture is the code
            int id = 1 + random.nextInt(0x7FFF);
            StringBuilder code = new StringBuilder();
            while (code.length() < 5) {
                code.append((char) ('a' + random.nextInt(26)));
            }
            verifyCodes.put(id, code.toString());
            putWord(out, 6, id);
            System.arraycopy(code.toString().getBytes(StandardCharsets.US_ASCII), 0, out, 8, 5);
            length = 13;
        } else if (type == 29 && m1 == 0x02) {                         // management login
            String code = new String(in, 24, 6, StandardCharsets.US_ASCII).replace("\0", "");
            String account = null;
            for (String name : accounts.stringPropertyNames()) {
                if (Arrays.equals(encode(24, name), Arrays.copyOfRange(in, 32, 50))) {
                    account = name;
                }
            }
            if (!code.equals(verifyCodes.get(word(in, 30)))) {
                out[3] = 0x65;
            } else if (account == null) {
                out[3] = 0x1F;
            } else if (!Arrays.equals(encode(12, accounts.getProperty(account)), Arrays.copyOfRange(in, 50, 59))) {
                out[3] = 0x68;
            } else {
                byte[] flag = new byte[18];
                random.nextBytes(flag);
                loginFlags.add(Arrays.toString(flag));
                System.arraycopy(flag, 0, out, 6, 18);
                length = 24;
            }
        } else if (type == 28 && m1 == 0x3F && m2 == 0) {              // check login
            if (!loginFlags.contains(Arrays.toString(Arrays.copyOfRange(in, 6, 24)))) {
                out[3] = 0x0E;
            }
        } else {                                                       // anything else: a 0xC8 text
            byte[] text = String.format("unknown command: type %d, m1 %d, m2 %d", type, m1, m2)
                    .getBytes(StandardCharsets.UTF_16LE);
            out[3] = (byte) 0xC8;
            System.arraycopy(text, 0, out, 6, text.length);
            length = 6 + text.length + 2;
        }
        send(socket, packet, out, length);
    }

    // READ_FILE: one group of 4 packets from the requested offset, back to back
    static void readFile(DatagramSocket socket, DatagramPacket packet, byte[] in) throws Exception {
        int end = packet.getLength();
        while (end > 44 && in[end - 1] == 0) {
            end--;
        }
        File file = new File(new String(in, 44, end - 44, StandardCharsets.US_ASCII));
        if (!file.isFile()) {
            byte[] out = reply(in);
            out[3] = (byte) (0x80 | 0x10);
            out[5] = 0;
            send(socket, packet, out, 43);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int offset = dword(in, 26);
        int group = Math.max(0, Math.min(4 * FILE_PACKET_DATA, data.length - offset));
        for (int index = 0; index < 4; index++) {
            byte[] out = reply(in);
            int from = offset + index * FILE_PACKET_DATA;
            int count = Math.max(0, Math.min(FILE_PACKET_DATA, offset + group - from));
            out[5] = (byte) index;
            putWord(out, 8, count);
            out[10] = (byte) (from + count >= data.length ? 1 : 0);
            System.arraycopy(in, 40, out, 11, 4);
            putDword(out, 19, data.length);
            putDword(out, 23, offset + group);
            putDword(out, 27, offset);
            putDword(out, 31, group);
            if (count > 0) {
                System.arraycopy(data, from, out, 43, count);
            }
            send(socket, packet, out, 43 + count);
        }
    }

    static byte[] reply(byte[] in) {
        byte[] out = new byte[1460];
        out[1] = in[1];
        out[2] = (byte) (in[2] | 0x80);
        out[4] = in[4];
        out[5] = in[5];
        return out;
    }

    static int ddnsReply(byte[] out, DatagramPacket packet, int session) {
        System.arraycopy(packet.getAddress().getAddress(), 0, out, 6, 4);
        putDword(out, 10, session);
        out[14] = HEARTBEAT_PERIOD;
        return 16;
    }

    static void send(DatagramSocket socket, DatagramPacket packet, byte[] out, int length) throws Exception {
        for (int i = 1; i < length; i++) {
            out[0] += out[i];
        }
        System.out.printf("type %d %d/%d from %s: status 0x%02X, %d bytes%n", out[2] & 0x7F, out[4] & 0xFF,
                out[5] & 0xFF, packet.getSocketAddress(), out[3] & 0xFF, length);
        socket.send(new DatagramPacket(out, length, packet.getSocketAddress()));
    }

    // Name codes, 6 bits each, 4 codes to 3 bytes, the first in the top bits
    static byte[] encode(int size, String name) {
        byte[] out = new byte[size * 3 / 4];
        int pos = 0;
        int bits = 0;
        for (int i = 0; i < size; i++) {
            int code = 0;
            for (int c = 0; c < COMBOS.length && code == 0 && pos < name.length(); c++) {
                if (name.startsWith(COMBOS[c], pos)) {
                    code = c < 6 ? 49 + c : 41 + c - 6;
                    pos += COMBOS[c].length();
                }
            }
            if (code == 0 && pos < name.length()) {
                char ch = name.charAt(pos++);
                code = ch >= '0' && ch <= '9' ? ch - '0' + 1
                        : ch >= 'a' && ch <= 'z' ? ch - 'a' + 11
                        : ch >= 'A' && ch <= 'Z' ? ch - 'A' + 11
                        : "-_.@".indexOf(ch) >= 0 ? 37 + "-_.@".indexOf(ch) : 0;
            }
            if (code == 0) {
                pos = name.length();               // the name ends: 0 here and after
            }
            bits = bits << 6 | code;
            if (i % 4 == 3) {
                out[i / 4 * 3] = (byte) (bits >> 16);
                out[i / 4 * 3 + 1] = (byte) (bits >> 8);
                out[i / 4 * 3 + 2] = (byte) bits;
                bits = 0;
            }
        }
        return out;
    }

    static String text(byte[] in, int offset, int length) {
        int end = offset;
        while (end + 1 < length && (in[end] != 0 || in[end + 1] != 0)) {
            end += 2;
        }
        return new String(in, offset, end - offset, StandardCharsets.UTF_16LE);
    }

    static int word(byte[] in, int offset) {
        return (in[offset] & 0xFF) | (in[offset + 1] & 0xFF) << 8;
    }

    static int dword(byte[] in, int offset) {
        return word(in, offset) | word(in, offset + 2) << 16;
    }

    static void putWord(byte[] out, int offset, int value) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
    }

    static void putDword(byte[] out, int offset, int value) {
        putWord(out, offset, value);
        putWord(out, offset + 2, value >> 16);
    }
}
