/*
 * Static helpers for device byte frames. They pack and unpack 16- and 32-bit integers in big- or
 * little-endian order, and convert between bytes and hex or packed-BCD text. They also build an
 * 8-byte BCD clock frame from the current Calendar. DateToByteArray depends on DecToBCDArray and
 * stringToSubString, while the other converters stand alone. Alongside them are a trimmer that
 * cuts a string to a byte width, a log writer into external storage and a contact-name lookup by
 * phone number. Every member is static and no state is shared between calls.
 */
package com.alronor.wearable.band.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Converter {
    /**
     * Reads bytes[0..1] as a big-endian 16-bit value, so {0x12, 0x34} gives 0x1234. An array
     * shorter than two bytes gives 0 instead of throwing.
     */
    public static short ByteArrayToShort(byte[] bytes) {
        try {
            return (short) ((((bytes[0] & 255) << 8) | (bytes[1] & 255)) & 65535);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Same big-endian read starting at offset. It returns 0 if offset or offset+1 lies outside the
     * array.
     */
    public static short ByteArrayToShort(byte[] bytes, int offset) {
        try {
            return (short) ((((bytes[offset] & 255) << 8) | (bytes[offset + 1] & 255)) & 65535);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Little-endian read: bytes[1] is the high byte, so {0x34, 0x12} gives 0x1234. Short arrays
     * give 0.
     */
    public static short InvertByteArrayToShort(byte[] bytes) {
        try {
            return (short) ((((bytes[1] & 255) << 8) | (bytes[0] & 255)) & 65535);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Little-endian read at offset, so bytes[offset+1] supplies the high byte. Out-of-range
     * indexes give 0.
     */
    public static short InvertByteArrayToShort(byte[] bytes, int offset) {
        try {
            return (short) ((((bytes[offset + 1] & 255) << 8) | (bytes[offset] & 255)) & 65535);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Writes s little-endian at offset, low byte first. The high byte is stored at offset+1 before
     * anything else, so if that index is out of range nothing is written and the exception is
     * dropped.
     */
    public static void InvertShortToByteArray(short s, byte[] bytes, int offset) {
        try {
            bytes[offset + 1] = (byte) ((s & 65280) >> 8);
            bytes[offset] = (byte) (s & 255);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Big-endian 32-bit read of bytes[0..3]. The four parts occupy disjoint bits, so + acts like
     * |. Unlike the short readers, it throws on arrays shorter than four.
     */
    public static int ByteToInt(byte[] bytes) {
        return ((bytes[0] & 255) << 24) + ((bytes[1] & 255) << 16) + ((bytes[2] & 255) << 8) + (bytes[3] & 255);
    }

    /**
     * Produces lowercase two-digit hex per byte with no separators. Null or empty input returns
     * null rather than "".
     */
    public static String ByteArrayToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("0");
            // Prefixing "0" and then keeping the last two characters zero-pads single digits. For
            // example, 0x0A gives "a", then "0a", while 0xFF gives "0ff", then "ff".
            stringBuilder.append(Integer.toHexString(bytes[i] & 255));
            String hex = stringBuilder.toString();
            stringBuffer.append(hex.substring(hex.length() - 2));
        }
        return stringBuffer.toString();
    }

    /**
     * Encodes only the first length bytes. length is not checked against bytes.length, so a larger
     * value throws ArrayIndexOutOfBoundsException; length 0 returns null.
     */
    public static String ByteArrayToHexString(byte[] bytes, int length) {
        if (bytes == null || length == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(length * 2);
        for (int i = 0; i < length; i++) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("0");
            stringBuilder.append(Integer.toHexString(bytes[i] & 255));
            String hex = stringBuilder.toString();
            stringBuffer.append(hex.substring(hex.length() - 2));
        }
        return stringBuffer.toString();
    }

    /**
     * Encodes bytes[offset .. offset+length-1]. Null or length 0 returns null.
     */
    public static String ByteArrayToHexString(byte[] bytes, int offset, int length) {
        if (bytes == null || length == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(length * 2);
        for (int i = offset; i < offset + length; i++) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("0");
            stringBuilder.append(Integer.toHexString(bytes[i] & 255));
            String hex = stringBuilder.toString();
            stringBuffer.append(hex.substring(hex.length() - 2));
        }
        return stringBuffer.toString();
    }

    /**
     * Returns four zero bytes; nothing else is filled in.
     */
    public static byte[] UserProfileToByteArray() {
        return new byte[4];
    }

    /**
     * Packs value big-endian into a new array of size bytes. Size 1 keeps the low byte, size 2 the
     * low 16 bits (0x1234 gives {0x12, 0x34}) and size 4 all 32 bits; any other size returns that
     * many zero bytes. The ORs with bytes[0] and bytes[1] combine with the zeros of the fresh
     * array, so they simply store the low byte.
     */
    public static byte[] IntToByte(int value, int size) {
        byte[] bytes = new byte[size];
        if (size != 1) {
            if (size != 2) {
                if (size == 4) {
                    bytes[3] = (byte) (value & 255);
                    bytes[2] = (byte) ((value >> 8) & 255);
                    bytes[1] = (byte) ((value >> 16) & 255);
                    bytes[0] = (byte) ((value >> 24) & 255);
                }
            } else {
                bytes[0] = (byte) ((65280 & value) >> 8);
                bytes[1] = (byte) (((byte) (value & 255)) | bytes[1]);
            }
        } else {
            bytes[0] = (byte) (((byte) (value & 255)) | bytes[0]);
        }
        return bytes;
    }

    /**
     * Uses ByteBuffer's default big-endian order, so 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] ShortToByteArray(short s) {
        return ByteBuffer.allocate(2).putShort(s).array();
    }

    /**
     * Writes s big-endian at offset. bytes[offset] is stored before bytes[offset+1], so if only
     * offset+1 is out of range the high byte is already written when the exception is ignored.
     */
    public static void ShortToByteArray(short s, byte[] bytes, int offset) {
        try {
            bytes[offset] = (byte) ((65280 & s) >> 8);
            bytes[offset + 1] = (byte) (s & 255);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Builds the 8-byte clock frame with one packed-BCD byte per field: two-digit year, month
     * 1-12, day, hour on a 12-hour face, minute, second, Calendar weekday and AM/PM flag. Each
     * value has at most two decimal digits, so DecToBCDArray returns one byte and index 0 is
     * taken.
     */
    public static byte[] DateToByteArray() {
        byte[] bytes = new byte[8];
        try {
            new Date(System.currentTimeMillis());
            new SimpleDateFormat("yyMMddHHmmss");
            Calendar instance = Calendar.getInstance();
            // Calendar field 1 is YEAR. Characters 1 to 3 of the four-digit year are parsed, so a
            // year 20yy becomes yy and then the BCD byte 0xyy.
            byte[] yearBcd = DecToBCDArray((long) stringToSubString(String.valueOf(instance.get(1)), 1, 4));
            // MONTH (field 2) is zero-based, hence the +1.
            byte[] monthBcd = DecToBCDArray((long) (instance.get(2) + 1));
            byte[] dayBcd = DecToBCDArray((long) instance.get(5));
            // Field 10 is HOUR, which runs 0-11. The steps below turn 0 into 12, giving a range of
            // 1-12, and the AM_PM byte tells the two halves apart. For example, 00:30 and 12:30
            // both send hour 0x12.
            int hour = instance.get(10);
            int displayHour = 12;
            if (hour == 12) {
                hour = 0;
            }
            if (hour != 0) {
                displayHour = hour;
            }
            byte[] hourBcd = DecToBCDArray((long) displayHour);
            byte[] minuteBcd = DecToBCDArray((long) instance.get(12));
            byte[] secondBcd = DecToBCDArray((long) instance.get(13));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7; any value below 1 is mapped to 7.
            int weekday = instance.get(7);
            if (weekday < 1) {
                weekday = 7;
            }
            byte[] weekdayBcd = DecToBCDArray((long) weekday);
            instance.get(9);
            // AM_PM (field 9) is 0 for AM and 1 for PM, encoded as 0x00 or 0x01.
            byte[] amPmBcd = DecToBCDArray((long) instance.get(9));
            bytes[0] = yearBcd[0];
            bytes[1] = monthBcd[0];
            bytes[2] = dayBcd[0];
            bytes[3] = hourBcd[0];
            bytes[4] = minuteBcd[0];
            bytes[5] = secondBcd[0];
            bytes[6] = weekdayBcd[0];
            bytes[7] = amPmBcd[0];
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return bytes;
    }

    /**
     * Builds the same frame as DateToByteArray() but writes it into the caller's array and returns
     * that array. The array needs at least 8 bytes; with fewer, fields up to the first bad index
     * are stored and the rest are skipped silently.
     */
    public static byte[] DateToByteArray(byte[] bytes) {
        try {
            new Date(System.currentTimeMillis());
            new SimpleDateFormat("yyMMddHHmmss");
            Calendar instance = Calendar.getInstance();
            byte[] yearBcd = DecToBCDArray((long) stringToSubString(String.valueOf(instance.get(1)), 1, 4));
            byte[] monthBcd = DecToBCDArray((long) (instance.get(2) + 1));
            byte[] dayBcd = DecToBCDArray((long) instance.get(5));
            int hour = instance.get(10);
            int displayHour = 12;
            if (hour == 12) {
                hour = 0;
            }
            if (hour != 0) {
                displayHour = hour;
            }
            byte[] hourBcd = DecToBCDArray((long) displayHour);
            byte[] minuteBcd = DecToBCDArray((long) instance.get(12));
            byte[] secondBcd = DecToBCDArray((long) instance.get(13));
            int weekday = instance.get(7);
            if (weekday < 1) {
                weekday = 7;
            }
            byte[] weekdayBcd = DecToBCDArray((long) weekday);
            byte[] amPmBcd = DecToBCDArray((long) instance.get(9));
            bytes[0] = yearBcd[0];
            bytes[1] = monthBcd[0];
            bytes[2] = dayBcd[0];
            bytes[3] = hourBcd[0];
            bytes[4] = minuteBcd[0];
            bytes[5] = secondBcd[0];
            bytes[6] = weekdayBcd[0];
            bytes[7] = amPmBcd[0];
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return bytes;
    }

    /**
     * Parses characters start..end-1 as a decimal int. Non-digit text throws
     * NumberFormatException.
     */
    public static int stringToSubString(String str, int start, int end) {
        return Integer.parseInt(str.substring(start, end));
    }

    /**
     * Note the parameter order: end comes before start. The bytes are decoded with the platform
     * default charset before slicing, so the indexes count chars, not bytes.
     */
    public static char[] ByteArrayToCharArray(byte[] bytes, int end, int start) {
        return new String(bytes).substring(start, end).toCharArray();
    }

    /**
     * Writes two bytes per char in UTF-16 big-endian order, so 'A' gives {0x00, 0x41}.
     */
    public static byte[] CharArrayToByteArray(char[] chars) {
        byte[] bytes = new byte[(chars.length * 2)];
        ByteBuffer.wrap(bytes).asCharBuffer().put(chars);
        return bytes;
    }

    /**
     * Parses two hex digits per byte. An odd trailing digit is dropped ("1A2" gives {0x1A}),
     * non-hex text throws NumberFormatException, and null or empty input gives null.
     */
    public static byte[] HexStringToByteArray(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[(str.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) Integer.parseInt(str.substring(pos, pos + 2), 16);
        }
        return bytes;
    }

    /**
     * Each char becomes "0xNN " with a space after every entry, so "AB" gives "0x41 0x42 ". Chars
     * above 0xFF print more than two digits.
     */
    public static String stringToHex0x(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(result);
            stringBuilder.append(String.format("0x%02X ", new Object[]{Integer.valueOf(str.charAt(i))}));
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Same as stringToHex0x but with no prefix or spaces, so "AB" gives "4142".
     */
    public static String stringToHex(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(result);
            stringBuilder.append(String.format("%02X", new Object[]{Integer.valueOf(str.charAt(i))}));
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Reverses stringToHex for two-digit codes: each pair becomes one char, and a lone final digit
     * is ignored.
     */
    public static String HexToString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length() - 1; i += 2) {
            stringBuilder.append((char) Integer.parseInt(str.substring(i, i + 2), 16));
        }
        return stringBuilder.toString();
    }

    /**
     * Works like HexToString, but returns "N/A" for null, empty or odd-length input and drops 00
     * pairs. For example, "410042" gives "AB".
     */
    public static String getURLDecodeWithoutPrefix(String str) {
        if (str == null || str.equals("") || str.length() % 2 == 1) {
            return "N/A";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int length = str.length();
        for (int i = 0; i < length; i += 2) {
            int parseInt = Integer.parseInt(str.substring(i, i + 2), 16);
            if (parseInt > 0) {
                stringBuilder.append(new Character((char) parseInt).toString());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Produces packed BCD, most significant digits first, two per byte: 1234 gives {0x12, 0x34}.
     * An odd digit count puts the leading digit alone in the first byte, so 123 gives {0x01,
     * 0x23}, and 0 gives {0x00}.
     */
    public static byte[] DecToBCDArray(long value) {
        int i = 0;
        // 0 has no digits for the counting loop to find, so the count starts at 1 for it.
        int digits = value == 0 ? 1 : 0;
        long remaining = value;
        while (remaining != 0) {
            digits++;
            remaining /= 10;
        }
        boolean odd = digits % 2 != 0;
        byte[] bytes = new byte[(odd ? (digits + 1) / 2 : digits / 2)];
        if (value == 0) {
            bytes[0] = 0;
            return bytes;
        }
        // Digits are taken from least significant upward. Even positions fill a byte's low nibble,
        // odd positions OR into its high nibble, and a final odd digit gets a byte of its own. For
        // 123 this builds {0x23, 0x01} before the reversal.
        for (int digit = 0; digit < digits; digit++) {
            byte b = (byte) (value % 10);
            if (digit == digits - 1 && odd) {
                bytes[digit / 2] = b;
            } else if (digit % 2 == 0) {
                bytes[digit / 2] = b;
            } else {
                int index = digit / 2;
                bytes[index] = (byte) (bytes[index] | ((byte) (b << 4)));
            }
            value /= 10;
        }
        // reverse so the most significant digits come first
        while (i < bytes.length / 2) {
            byte tmp = bytes[i];
            int other = (bytes.length - i) - 1;
            bytes[i] = bytes[other];
            bytes[other] = tmp;
            i++;
        }
        return bytes;
    }

    /**
     * Concatenates the two-digit decoding of each byte, so {0x12, 0x34} gives "1234".
     */
    public static String BCDtoString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            stringBuffer.append(BCDtoString(b));
        }
        return stringBuffer.toString();
    }

    /**
     * Appends the high nibble and then the low nibble, each as a decimal number, so 0x12 gives
     * "12". Nibbles above 9 print as two digits, so 0xAB gives "1011".
     */
    public static String BCDtoString(byte b) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append((byte) (((b & 240) >>> 4) & 15));
        stringBuffer.append((byte) (b & 15));
        return stringBuffer.toString();
    }

    /**
     * Does no zero padding: 0x05 gives "0x5" and 0xFF gives "0xff".
     */
    public static String byteToHexString(byte b) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("0x");
        stringBuilder.append(Integer.toHexString(b & 255));
        return stringBuilder.toString();
    }

    /**
     * Returns the longest prefix of str that fits within maxBytes, counting chars above 127 as two
     * and all others as one. Mode 1 filters the text first and returns null if nothing is left.
     */
    public static String subStringBytes(int mode, String str, int maxBytes) {
        if (mode == 1) {
            // keep only letters, digits and Hangul syllables
            String filtered = "";
            for (int i = 0; i < str.length(); i++) {
                int next = i + 1;
                // Each char is tested on its own against ASCII letters and digits or the Hangul
                // syllable block U+AC00 to U+D7A3. Spaces, punctuation and other scripts are
                // dropped.
                if (Pattern.matches("^[a-zA-Z0-9]*$", str.substring(i, next)) || Pattern.matches("^[\uac00-\ud7a3]*$", str.substring(i, next))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(filtered);
                    stringBuilder.append(str.substring(i, next));
                    filtered = stringBuilder.toString();
                }
            }
            if (filtered.isEmpty()) {
                return null;
            }
            str = filtered;
        }
        int length = str.length();
        int count = 0;
        int byteCount = 0;
        // non-ASCII characters count as two bytes
        for (int pos = 1; pos <= length; pos++) {
            // Trace with "ab가c" and maxBytes 3: 'a' and 'b' bring the count to 2, then '가' would
            // make it 4, which exceeds 3, so "ab" is returned. A wide char that exactly reaches
            // maxBytes is kept, and once the limit is reached further narrow chars are passed over
            // without being counted.
            if (str.charAt(pos - 1) > 127) {
                byteCount += 2;
                if (maxBytes < byteCount) {
                    return str.substring(0, count);
                }
            } else {
                if (maxBytes <= byteCount) {
                    continue;
                }
                byteCount++;
            }
            count++;
        }
        return str.substring(0, count);
    }

    /**
     * Replaces every comma with a point, so "1,5" gives "1.5".
     */
    public static String getStringNumberFormat(String str) {
        return str.contains(",") ? str.replace(",", ".") : str;
    }

    /**
     * Writes str and a newline to a new file named log_<millis>.log under external storage, in
     * BLE_LOG for type 0 and Aa for any other type. Null or empty str writes nothing.
     */
    public static void writeLog(String str, int type) {
        if (str != null && !TextUtils.isEmpty(str)) {
            StringBuilder stringBuilder;
            if (type == 0) {
                stringBuilder = new StringBuilder();
                stringBuilder.append(Environment.getExternalStorageDirectory());
                stringBuilder.append(File.separator);
                stringBuilder.append("BLE_LOG");
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append(Environment.getExternalStorageDirectory());
                stringBuilder.append(File.separator);
                stringBuilder.append("Aa");
            }
            String dirPath = stringBuilder.toString();
            File file = new File(dirPath);
            // mkdir returns false when the folder already exists, so the isDirectory check lets
            // that case continue.
            if (file.mkdir() || file.isDirectory()) {
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append("log_");
                nameBuilder.append(System.currentTimeMillis());
                nameBuilder.append(".log");
                try {
                    file = new File(dirPath, nameBuilder.toString());
                    // createNewFile returns false when a file of that name already exists, for
                    // example after two calls in one millisecond, and then the message is not
                    // written. IOExceptions are swallowed.
                    if (file.createNewFile()) {
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                        try {
                            bufferedWriter.write(str);
                            bufferedWriter.write("\n");
                            bufferedWriter.flush();
                        } finally {
                            bufferedWriter.close();
                        }
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Looks up str as a phone number through ContactsContract.PhoneLookup and returns the display
     * name of the first match. It returns null when the query gives no cursor or no rows.
     */
    public static String getContactName(Context context, String str) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
        String column = "display_name";
        Cursor query = contentResolver.query(withAppendedPath, new String[]{column}, null, null, null);
        if (query == null) {
            return null;
        }
        String string = query.moveToFirst() ? query.getString(query.getColumnIndex(column)) : null;
        if (!query.isClosed()) {
            query.close();
        }
        return string;
    }
}
