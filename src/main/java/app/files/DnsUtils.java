package app.files;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * 向指定DNS服务器(UDP 53)查询域名的A记录
 */
public class DnsUtils {

    /**
     * @return 第一个IPv4地址;没有A记录时返回null
     */
    public static String resolve(String domain, String server) throws Exception {
        int id = new Random().nextInt(0x10000);
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        query.write(new byte[]{(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : domain.split("\\.")) {
            query.write(label.length());
            query.write(label.getBytes("US-ASCII"));
        }
        query.write(new byte[]{0, 0, 1, 0, 1});
        byte[] request = query.toByteArray();
        byte[] buf = new byte[512];
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(server), 53));
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
        } finally {
            socket.close();
        }
        if ((buf[0] & 0xff) != (id >> 8) || (buf[1] & 0xff) != (id & 0xff)) {
            return null;
        }
        int answers = ((buf[6] & 0xff) << 8) | (buf[7] & 0xff);
        int pos = request.length;
        for (int i = 0; i < answers; i++) {
            pos = skipName(buf, pos);
            int type = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
            int length = ((buf[pos + 8] & 0xff) << 8) | (buf[pos + 9] & 0xff);
            pos += 10;
            if (type == 1 && length == 4) {
                return (buf[pos] & 0xff) + "." + (buf[pos + 1] & 0xff) + "." + (buf[pos + 2] & 0xff) + "." + (buf[pos + 3] & 0xff);
            }
            pos += length;
        }
        return null;
    }

    private static int skipName(byte[] buf, int pos) {
        while (buf[pos] != 0) {
            if ((buf[pos] & 0xc0) == 0xc0) {
                return pos + 2;
            }
            pos += (buf[pos] & 0xff) + 1;
        }
        return pos + 1;
    }
}
