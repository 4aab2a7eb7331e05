/*
 * Loads one locale's text from a binary classpath resource into static arrays and hands out
 * entries by index. loadLocale opens "/<name>.tx2", and readSections fills, in a fixed order,
 * plain strings, prefix/suffix pairs, argument templates, string arrays and tables built from
 * those arrays. Every getter reads straight from these arrays, so none may be called before a load
 * has succeeded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocaleStrings {
    public static String language = "en";
    private static String[] strings;
    private static String[][] pairs;
    private static byte[][] argOrders;
    private static String[][] fragments;
    private static String[][] arrays;
    private static String[][][] tables;
    /**
     * Cleared at the start of each load and set only after the last section is read, so a read
     * that throws leaves it false.
     */
    private static boolean loaded = false;

    public static final String getString(int index) {
        return strings[index];
    }

    /**
     * Wraps the value between the pair's prefix and suffix: prefix "Fish: ", suffix "!" and value
     * "3" give "Fish: 3!".
     */
    public static final String formatPair(int index, String value) {
        return new StringBuffer().append(pairs[index][0]).append(value).append(pairs[index][1]).toString();
    }

    /**
     * Interleaves fragments with arguments picked by the order bytes, so a locale can reorder
     * arguments; a template needs one more fragment than order bytes. With order {1, 0}, fragments
     * {"a", "b", "c"} and args {"X", "Y"} the result is "aYbXc".
     */
    public static final String formatArgs(int index, String[] args) {
        byte[] order = argOrders[index];
        String[] parts = fragments[index];
        StringBuffer buffer = new StringBuffer();
        int position;
        for(position = 0; position < order.length; ++position) {
            buffer.append(parts[position]).append(args[order[position]]);
        }

        buffer.append(parts[parts.length - 1]);
        return buffer.toString();
    }

    public static final String[] getStringArray(int index) {
        return arrays[index];
    }

    public static final String[][] getTable(int index) {
        return tables[index];
    }

    public static final String identity(String value) {
        return value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void loadLocale(String name) throws IOException {
        loaded = false;
        InputStream stream;
        // The resource is looked up through this class, so the path is absolute from the
        // classpath root.
        if ((stream = LocaleStrings.class.getResourceAsStream(new StringBuffer().append("/").append(name).append(".").append("tx2").toString())) == null) {
            throw new IOException(new StringBuffer().append("locale file \"/").append(name).append(".").append("tx2").append("\" was not found!").toString());
        } else {
            try {
                readSections(new DataInputStream(stream));
            } finally {
                stream.close();
            }
        }
    }

    /**
     * Each section starts with its entry count read as an int; strings are read with readUTF,
     * template lengths as single bytes and array lengths as shorts.
     */
    private static void readSections(DataInputStream input) throws IOException {
        int count;
        strings = new String[count = input.readInt()];

        for(int index = 0; index < count; ++index) {
            strings[index] = input.readUTF();
        }

        pairs = new String[count = input.readInt()][2];

        for(int index = 0; index < count; ++index) {
            pairs[index][0] = input.readUTF();
            pairs[index][1] = input.readUTF();
        }

        fragments = new String[count = input.readInt()][];
        // Orders and fragments share one count, so index i in each array describes the same
        // template.
        argOrders = new byte[count][];

        for(int index = 0; index < count; ++index) {
            byte orderCount = input.readByte();
            argOrders[index] = new byte[orderCount];

            for(int part = 0; part < orderCount; ++part) {
                argOrders[index][part] = input.readByte();
            }

            byte partCount = input.readByte();
            fragments[index] = new String[partCount];

            for(int part = 0; part < partCount; ++part) {
                fragments[index][part] = input.readUTF();
            }
        }

        arrays = new String[count = input.readInt()][];

        for(int index = 0; index < count; ++index) {
            short length = input.readShort();
            arrays[index] = new String[length];

            for(int item = 0; item < length; ++item) {
                arrays[index][item] = input.readUTF();
            }
        }

        int tableCount = input.readInt();
        tables = new String[tableCount][][];

        for(int index = 0; index < tableCount; ++index) {
            short rows = input.readShort();
            tables[index] = new String[rows][];

            // each table row refers to one of the string arrays read above
            for(int row = 0; row < rows; ++row) {
                // Rows hold references to the arrays, not copies, so the arrays section must be
                // read first, and one array can appear in several rows or tables.
                short arrayIndex = input.readShort();
                tables[index][row] = arrays[arrayIndex];
            }
        }

        loaded = true;
    }

    private LocaleStrings() {
    }
}
