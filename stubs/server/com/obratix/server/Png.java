// Stand-in for the SDK's server (tests and the example): the images it serves (captcha, notice
// picture, avatar), drawn with a built-in 5x7 font and encoded as PNG by hand, so no java.awt
// (and no fonts) are needed.
package com.obratix.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private static final int SCALE = 4;
    // Rows of each glyph, 5 bits a row, top to bottom: the captcha letters only.
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] GLYPHS = {
            "0E11111F111111", "1E11111E11111E", "0E11101010110E", "1E11111111111E", "1F10101E10101F",
            "1F10101E101010", "0E11101711110F", "1111111F111111", "0702020202120C", "11121418141211",
            "1010101010101F", "111B1515111111", "11111915131111", "1E11111E101010", "0E11111115120D",
            "1E11111E141211", "0F10100E01011E", "1F040404040404", "1111111111110E", "11111111110A04",
            "1111111515150A", "11110A040A1111", "11110A04040404", "1F01020408101F", "0E11010204081F",
            "1F02040201110E", "02060A121F0202", "1F101E0101110E", "0608101E11110E", "1F010204080808",
            "0E11110E11110E", "0E11110F01020C"};

    private Png() {
    }

    /** The captcha text in dark letters on a light, speckled background. */
    static byte[] captcha(String text, Random random) {
        int w = (text.length() * 6 + 3) * SCALE;
        int h = 11 * SCALE;
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, 0xF2F0E8);
        for (int i = 0; i < w * h / 12; i++) {
            pixels[random.nextInt(w * h)] = 0x909090 + random.nextInt(0x404040);
        }
        for (int c = 0; c < text.length(); c++) {
            int index = LETTERS.indexOf(Character.toUpperCase(text.charAt(c)));
            if (index < 0) {
                continue;
            }
            String glyph = GLYPHS[index];
            int color = (random.nextInt(0x60) << 16) | (random.nextInt(0x60) << 8) | random.nextInt(0x80);
            int left = (2 + c * 6) * SCALE;
            int top = 2 * SCALE + random.nextInt(2 * SCALE) - SCALE;
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(glyph.substring(row * 2, row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) != 0) {
                        fill(pixels, w, h, left + col * SCALE, top + row * SCALE, SCALE, color);
                    }
                }
            }
        }
        return encode(w, h, pixels);
    }

    /** A plain picture (diagonal colour bands), for the notice image and avatars. */
    static byte[] picture(int w, int h, int color) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = ((x + y) / 16) % 2 == 0 ? color : 0xFFFFFF;
            }
        }
        return encode(w, h, pixels);
    }

    private static void fill(int[] pixels, int w, int h, int x0, int y0, int size, int color) {
        for (int y = Math.max(0, y0); y < Math.min(h, y0 + size); y++) {
            for (int x = Math.max(0, x0); x < Math.min(w, x0 + size); x++) {
                pixels[y * w + x] = color;
            }
        }
    }

    /** 8-bit RGB PNG, no filtering. */
    private static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    deflate.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        deflate.write(p >> 16 & 0xff);
                        deflate.write(p >> 8 & 0xff);
                        deflate.write(p & 0xff);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(w);
            ihdr.writeInt(h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e); // in-memory streams do not fail
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
