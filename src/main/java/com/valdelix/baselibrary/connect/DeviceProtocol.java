package com.valdelix.baselibrary.connect;

import com.fh.lib.PlayInfo;

import java.nio.charset.StandardCharsets;

/**
 * The bytes the app and the device exchange, and the settings that say where the device is.
 * BaseApplication speaks it; the drone stand-in answers in it.
 * <p>
 * UDP: an 11-byte control frame starts with 0xff (SendControlThread) and the mirror commands are
 * the single bytes 2 (mirrored) and 1 (normal) (FunctionUtils.switchRev); every other command
 * starts with HEAD and a command byte. TCP carries text commands, each ending with CRLF.
 */
public final class DeviceProtocol {

    // Settings: System properties, defaulting to the drone's own address.
    public static final String HOST_KEY = "device.host";
    public static final String UDP_PORT_KEY = "device.udp.port";
    public static final String TCP_PORT_KEY = "device.tcp.port";
    public static final String DEFAULT_HOST = "192.168.0.1";
    public static final int DEFAULT_UDP_PORT = 8080;
    public static final int DEFAULT_TCP_PORT = 8888;

    public static final byte FRAME_HEAD = (byte) 0xff;
    /**
     * A control frame is always this many bytes, FRAME_HEAD included.
     */
    public static final int FRAME_LENGTH = 11;
    public static final byte HEAD = (byte) 0xfe;

    // App -> device
    public static final byte[] INFO_QUERY = {HEAD, 0x01};
    public static final byte[] VIDEO_DATA_ON = {HEAD, 0x10, 1};
    public static final byte[] VIDEO_DATA_OFF = {HEAD, 0x10, 0};
    public static final byte[] I_FRAME = {HEAD, 0x11};
    public static final byte[] RECORD_START = {HEAD, 0x20};
    public static final byte[] RECORD_STOP = {HEAD, 0x21};
    public static final byte[] SD_CARD_STATUS = {HEAD, 0x30};
    // HEAD, COUNTRY_CODE, then the code in ASCII ("cn")
    public static final byte COUNTRY_CODE = 0x40;
    public static final String TCP_RECORD_START = "record start\r\n";
    public static final String TCP_RECORD_STOP = "record stop\r\n";
    // Sends the full-size photo of the last shot, then closes the connection (ReceiveImageUtils).
    public static final String TCP_GET_PHOTO = "getphoto\r\n";

    // Device -> app
    // HEAD, INFO_REPLY, udpDevType, transMode, id length, id (ASCII), version length, version,
    // module kind (0 none, else PlayInfo.DeviceType ordinal + 1), stream address length, address
    public static final byte INFO_REPLY = (byte) 0x81;
    // HEAD, KEY_EVENT, key; key k is the app event KEY_TYPES[k]
    public static final byte KEY_EVENT = (byte) 0x82;
    // photo, toggle record, start record, stop record
    public static final int[] KEY_TYPES = {2008, 2009, 2010, 2011};

    private DeviceProtocol() {
    }

    /**
     * Read on every call, so setting the property later changes where the next connection goes.
     */
    public static String host() {
        return System.getProperty(HOST_KEY, DEFAULT_HOST);
    }

    public static int udpPort() {
        // Integer.getInteger falls back to the default when the property is missing or not a valid
        // integer.
        return Integer.getInteger(UDP_PORT_KEY, DEFAULT_UDP_PORT);
    }

    public static int tcpPort() {
        return Integer.getInteger(TCP_PORT_KEY, DEFAULT_TCP_PORT);
    }

    /**
     * "cn" gives {HEAD, 0x40, 'c', 'n'}: four bytes with no length byte, so the code ends where
     * the packet ends.
     */
    public static byte[] countryCode(String code) {
        byte[] ascii = code.getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = new byte[2 + ascii.length];
        cmd[0] = HEAD;
        cmd[1] = COUNTRY_CODE;
        System.arraycopy(ascii, 0, cmd, 2, ascii.length);
        return cmd;
    }

    /**
     * Eight fixed bytes plus the three strings. For example, id "AB", version "1.0" and a 20-byte
     * address give 8+2+3+20 = 33 bytes: module kind at 11, address length at 12, address from 13.
     * Each length fits in one byte, so each string must stay under 256 ASCII bytes. udpDevType and
     * transMode keep only their low 8 bits.
     */
    public static byte[] infoReply(int udpDevType, int transMode, PlayInfo.DeviceType deviceType,
                                   String deviceId, String firmwareVer, String rtspUrl) {
        byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
        byte[] ver = firmwareVer.getBytes(StandardCharsets.US_ASCII);
        byte[] url = rtspUrl.getBytes(StandardCharsets.US_ASCII);
        byte[] reply = new byte[8 + id.length + ver.length + url.length];
        reply[0] = HEAD;
        reply[1] = INFO_REPLY;
        reply[2] = (byte) udpDevType;
        reply[3] = (byte) transMode;
        reply[4] = (byte) id.length;
        System.arraycopy(id, 0, reply, 5, id.length);
        reply[5 + id.length] = (byte) ver.length;
        System.arraycopy(ver, 0, reply, 6 + id.length, ver.length);
        int at = 6 + id.length + ver.length;
        // 0 is reserved for no module, so ordinals are shifted up by one and a reader subtracts 1.
        reply[at] = (byte) (deviceType == null ? 0 : deviceType.ordinal() + 1);
        reply[at + 1] = (byte) url.length;
        System.arraycopy(url, 0, reply, at + 2, url.length);
        return reply;
    }

    /**
     * The key byte is the index in KEY_TYPES, so 2010 becomes {HEAD, 0x82, 2}. Reordering
     * KEY_TYPES changes what the bytes mean. Any other event throws.
     */
    public static byte[] keyEvent(int type) {
        for (int key = 0; key < KEY_TYPES.length; key++) {
            if (KEY_TYPES[key] == type) return new byte[]{HEAD, KEY_EVENT, (byte) key};
        }
        throw new IllegalArgumentException("no device key for event " + type);
    }
}
