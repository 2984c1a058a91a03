// The backend replacement (a stand-in for the app's server): image files it makes and reads.
package kr.cysavik.photoping.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Makes small PNG pictures (a colour with a lighter band, so seeded photos are real files) and
 * reads the format and size of an uploaded PNG, JPEG or GIF from its header.
 */
final class Images {

    /** Format and size read from an image header. */
    static final class Info {
        final String extension;
        final String contentType;
        final int width;
        final int height;

        Info(String extension, String contentType, int width, int height) {
            this.extension = extension;
            this.contentType = contentType;
            this.width = width;
            this.height = height;
        }
    }

    private Images() {
    }

    /** "#RRGGBB" or "#AARRGGBB" as an ARGB int (alpha FF when not given). */
    static int argb(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        long value = Long.parseLong(hex, 16);
        if (hex.length() <= 6) {
            value |= 0xFF000000L;
        }
        return (int) value;
    }

    /** A colour picked from a text, for pictures made for users and social accounts. */
    static String colorOf(String text) {
        int hash = text.hashCode();
        int r = 64 + ((hash >>> 16) & 0x7F);
        int g = 64 + ((hash >>> 8) & 0x7F);
        int b = 64 + (hash & 0x7F);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    static byte[] png(String color, int width, int height) {
        int rgb = argb(color);
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int lr = (r + 255) / 2, lg = (g + 255) / 2, lb = (b + 255) / 2;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw, new Deflater(9));
            byte[] plain = row(width, r, g, b);
            byte[] band = row(width, lr, lg, lb);
            for (int y = 0; y < height; y++) {
                boolean inBand = y >= height * 2 / 5 && y < height * 3 / 5;
                deflater.write(inBand ? band : plain);
            }
            deflater.finish();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(width);
            headerData.writeInt(height);
            headerData.writeByte(8);   // bit depth
            headerData.writeByte(2);   // truecolour RGB
            headerData.writeByte(0);
            headerData.writeByte(0);
            headerData.writeByte(0);
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] row(int width, int r, int g, int b) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) r;
            row[2 + x * 3] = (byte) g;
            row[3 + x * 3] = (byte) b;
        }
        return row;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        stream.write(typeBytes);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }

    /** The format and size of a PNG, GIF or JPEG; null for anything else. */
    static Info read(byte[] data) {
        if (data.length >= 24 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return new Info("png", "image/png", int32(data, 16), int32(data, 20));
        }
        if (data.length >= 10 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            int width = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);
            int height = (data[8] & 0xFF) | ((data[9] & 0xFF) << 8);
            return new Info("gif", "image/gif", width, height);
        }
        if (data.length >= 4 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            int i = 2;
            while (i + 9 < data.length) {
                if ((data[i] & 0xFF) != 0xFF) {
                    i++;
                    continue;
                }
                int marker = data[i + 1] & 0xFF;
                if (marker == 0xFF) {
                    i++;
                    continue;
                }
                if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                    i += 2;
                    continue;
                }
                int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
                boolean startOfFrame = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
                if (startOfFrame) {
                    int height = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
                    int width = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
                    return new Info("jpg", "image/jpeg", width, height);
                }
                i += 2 + length;
            }
        }
        return null;
    }

    private static int int32(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
