// Stand-in for the backend's photo storage: plain placeholder images, one solid colour per path.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {

    static final int SIZE = 64;

    private Png() {
    }

    /** A SIZE x SIZE RGB image filled with a colour taken from the path's hash. */
    static byte[] solid(String path) {
        int h = path.hashCode();
        // Mid-range channels keep the colours apart and never pure white or black.
        int r = 64 + ((h >> 16) & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + (h & 0x7f);
        byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
        int p = 0;
        for (int y = 0; y < SIZE; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < SIZE; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(SIZE);
            hd.writeInt(SIZE);
            hd.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
            chunk(data, "IHDR", ihdr.toByteArray());
            chunk(data, "IDAT", z.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
