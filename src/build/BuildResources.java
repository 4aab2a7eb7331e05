/*
 * Generates the game's resource files in the output directory. Each locale text file is parsed
 * into indexed sections and written as a binary string table. The other files are synthetic:
 * solid-colour PNGs gathered into image packs, two loose PNGs, two small font files and short
 * silent WAV clips. main must set out first, because every file goes through write, which resolves
 * names against it; pack and locale build a whole file in memory before handing its bytes to
 * write.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Build step: args = locale source dir, output dir. Compiles each locale *.txt (format in en.txt)
 * into the *.tx2 that LocaleStrings reads, and writes the placeholder art (flat colours), the
 * font files and silent sounds.
 */
public class BuildResources {
    static File out;

    public static void main(String[] args) throws Exception {
        // Lets BufferedImage and ImageIO work on a build machine that has no display.
        System.setProperty("java.awt.headless", "true");
        out = new File(args[1]);
        // Creates missing parent directories as well, since write opens files directly inside out.
        out.mkdirs();
        // Only names ending in .txt are compiled, so en.txt becomes en.tx2.
        for (File f : new File(args[0]).listFiles((d, n) -> n.endsWith(".txt"))) {
            locale(f, f.getName().replace(".txt", ".tx2"));
        }
        int[] chars = {0xE04040, 0x40A040, 0x4060E0, 0xE0C040, 0xA040C0, 0x40C0C0, 0xE08040, 0x808080, 0x202020};
        List<int[]> list = new ArrayList<>();
        // Three size groups of nine colours give 27 portraits, where the index is size group times
        // nine plus colour: index 10 is the 32 by 32 image in the second colour.
        for (int size = 0; size < 3; size++) {
            for (int c : chars) list.add(size == 0 ? new int[] {16, 16, c} : size == 1 ? new int[] {32, 32, c} : new int[] {12, 14, c});
        }
        pack("portraits.xpak", list.toArray(new int[0][]));
        pack("gui.xpak", new int[][] {{8, 8, 0x808080}, {8, 8, 0xA0A0A0}, {8, 8, 0xC0C0C0}, {8, 8, 0xE0E0E0},
            {128, 14, 0x102040}, {128, 12, 0x102040},
            // soft-key icons 0 select, 1 menu, 2 back, 3 no, 4 info, 5 roll again, 6 delete
            {10, 10, 0x40C040}, {10, 10, 0xC0C0C0}, {10, 10, 0xE04040}, {10, 10, 0xE08040},
            {10, 10, 0x4080E0}, {10, 10, 0xE0C040}, {10, 10, 0xA040C0},
            {7, 4, 0xFFFFFF}, {7, 4, 0xFFFFFF}, {4, 7, 0xFFFFFF}, {4, 7, 0xFFFFFF}, {16, 16, 0x606060},
            {8, 8, 0xFFD040}, {8, 8, 0xE0E0E0}, {8, 8, 0xFFA040}, {8, 8, 0xB0D0F0}});
        pack("ov_tiles.xpak", new int[][] {{8, 6, 0xFFD040}, {8, 6, 0xFF8020}, {8, 6, 0xE02020},
            {16, 14, 0xE8F0FF}, {16, 14, 0xB0C8E8}, {16, 14, 0x7898C8}, {16, 14, 0x4068A8},
            {16, 14, 0x80B0FF}, {16, 14, 0x80E080}, {16, 14, 0xF0F080}, {16, 14, 0xFF8080},
            {8, 6, 0xC080FF}, {8, 6, 0x9040E0}, {8, 6, 0x6010A0},
            {16, 14, 0x80FFFF00}, {16, 14, 0x80FFA000}, // translucent cursor frames
            {16, 16, 0x1040A0}, {16, 16, 0x1244A4}, {16, 16, 0x1448A8}, {16, 16, 0x164CAC}, {16, 16, 0x1850B0}, {16, 16, 0x1448A8}});
        // 35 entries, one for each frame code 0..34 in Cursor.animations. Arrays.fill puts the
        // same spec array in every slot, and png only reads it.
        int[][] zoom = new int[35][];
        Arrays.fill(zoom, new int[] {24, 24, 0x203040});
        pack("zoom_sprites.xpak", zoom);
        pack("title.xpak", new int[][] {{60, 24, 0xF0F8FF}, {60, 24, 0xD8E8F8}, {60, 24, 0xC0D8F0}, {60, 24, 0xA8C8E8},
            {128, 40, 0x80C0F0}, {40, 120, 0x2060B0}});
        write("title.png", png(new int[] {128, 160, 0x3070C0}));
        write("logo.png", png(new int[] {100, 40, 0xF0F0F0}));
        // font files: face, style, size (Font constants), colour
        write("font", new byte[] {0, 0, 8, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        write("font2", new byte[] {0, 1, 0, 0, (byte) 0xFF, (byte) 0xE0, 0x60});
        // GameSettings' names: music of bank b, track t is m(5b+t), effect i is s(i)
        for (String name : new String[] {"m2", "m3", "m7", "m8", "m10", "m11", "s5", "s6", "s8", "s9"}) {
            // A standard WAV file: 44 header bytes plus 400 data bytes make 444, and the RIFF size
            // field is 444 - 8 = 436. The fields declare PCM, one channel, 8000 samples a second,
            // one byte per sample and 8 bits.
            ByteBuffer b = ByteBuffer.allocate(444).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(436).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(400);
            while (b.hasRemaining()) b.put((byte) 0x80);
            write(name + ".wav", b.array());
        }
    }

    /**
     * Reads lines of the form letter, index, '=', text, where the letter selects section s, p, f
     * or a; empty lines and lines starting with # are skipped. The output holds the sections in
     * that fixed order, each led by its count from entries, then an int table count.
     */
    static void locale(File src, String name) throws IOException {
        TreeMap<Character, TreeMap<Integer, String>> sections = new TreeMap<>();
        for (String line : Files.readAllLines(src.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            TreeMap<Integer, String> section = sections.computeIfAbsent(line.charAt(0), k -> new TreeMap<>());
            // Rejects any other first letter, and any index already used in that section, which
            // put reports by returning the earlier text. The text runs to the end of the line, so
            // it may itself contain '='.
            if ("spfa".indexOf(line.charAt(0)) < 0 || section.put(Integer.parseInt(line.substring(1, eq)), line.substring(eq + 1)) != null) {
                throw new IOException(src + ": bad or repeated line: " + line);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        for (String s : entries(sections, 's', o)) o.writeUTF(s);
        // A pair entry is split at its first '|' into two strings; with no bar the second string
        // is empty, so p3=Yes gives Yes and "".
        for (String s : entries(sections, 'p', o)) {
            int bar = s.indexOf('|');
            o.writeUTF(bar < 0 ? s : s.substring(0, bar));
            o.writeUTF(bar < 0 ? "" : s.substring(bar + 1));
        }
        for (String s : entries(sections, 'f', o)) {
            List<String> parts = new ArrayList<>();
            ByteArrayOutputStream order = new ByteArrayOutputStream();
            // Placeholders are one digit in braces. For Hi {1}, {0}! the order bytes are 1, 0 and
            // the parts are "Hi ", ", " and "!". There is always one more part than placeholders,
            // because the text after the last match is added too.
            Matcher m = Pattern.compile("\\{(\\d)\\}").matcher(s);
            int last = 0;
            while (m.find()) {
                parts.add(s.substring(last, m.start()));
                order.write(m.group(1).charAt(0) - '0');
                last = m.end();
            }
            parts.add(s.substring(last));
            o.writeByte(order.size());
            o.write(order.toByteArray());
            o.writeByte(parts.size());
            for (String p : parts) o.writeUTF(p);
        }
        for (String s : entries(sections, 'a', o)) {
            // Limit -1 keeps trailing empty items, so a|b| gives three items, while an empty entry
            // gives none rather than one empty item.
            String[] items = s.isEmpty() ? new String[0] : s.split("\\|", -1);
            o.writeShort(items.length);
            for (String item : items) o.writeUTF(item);
        }
        o.writeInt(0); // no tables
        write(name, bytes.toByteArray());
    }

    // writes the section's count and returns its texts by index, "" where an index is left out
    static String[] entries(TreeMap<Character, TreeMap<Integer, String>> sections, char key, DataOutputStream o) throws IOException {
        TreeMap<Integer, String> section = sections.getOrDefault(key, new TreeMap<>());
        // The length is the highest index plus one: indices 0 and 2 give three texts, with the
        // middle one empty.
        String[] texts = new String[section.isEmpty() ? 0 : section.lastKey() + 1];
        for (int i = 0; i < texts.length; i++) texts[i] = section.getOrDefault(i, "");
        o.writeInt(texts.length);
        return texts;
    }

    // image pack: int count, then per image int length + PNG bytes; spec = {width, height, (A)RGB}
    static void pack(String name, int[][] specs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(specs.length);
        for (int[] spec : specs) {
            byte[] png = png(spec);
            o.writeInt(png.length);
            o.write(png);
        }
        write(name, bytes.toByteArray());
    }

    static byte[] png(int[] spec) throws IOException {
        BufferedImage image = new BufferedImage(spec[0], spec[1], BufferedImage.TYPE_INT_ARGB);
        // A colour whose top byte is zero is taken as plain RGB and made opaque, so 0x102040 is
        // drawn opaque while 0x80FFFF00 keeps alpha 0x80. A fully transparent colour cannot be
        // requested.
        int argb = (spec[2] >>> 24) == 0 ? spec[2] | 0xFF000000 : spec[2];
        for (int y = 0; y < spec[1]; y++) {
            for (int x = 0; x < spec[0]; x++) image.setRGB(x, y, argb);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        // Overwrites any file of that name in out, and the stream is closed even when the write
        // throws.
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(data);
        }
    }
}
