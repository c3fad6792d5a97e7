// Working replacement of walle (WalleChannelReader): reads the install channel written into the
// app's own APK, either as a JSON entry {"channel": ...} in the APK signing block (id 0x71777777)
// or as the same JSON in the zip comment. Answers null when the APK carries no channel.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WalleChannelReader {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || TextUtils.isEmpty(info.sourceDir)) {
            return null;
        }
        File apk = new File(info.sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            return readChannel(file);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String readChannel(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            return null;
        }
        // The end of central directory record sits at the end, followed only by the comment.
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        byte[] tail = new byte[tailSize];
        file.seek(length - tailSize);
        file.readFully(tail);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buffer.getInt(i) == EOCD_SIGNATURE
                    && (buffer.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirOffset = buffer.getInt(eocd + 16) & 0xffffffffL;

        String channel = channelOf(readSigningBlockValue(file, centralDirOffset));
        if (channel != null) {
            return channel;
        }
        // Reading the zip comment is this stub's own fallback; walle reads the channel only from
        // the APK signing block.
        int commentLength = buffer.getShort(eocd + 20) & 0xffff;
        if (commentLength > 0) {
            return channelOf(new String(tail, eocd + EOCD_MIN_SIZE, commentLength, UTF_8));
        }
        return null;
    }

    /** The value stored under the channel id in the signing block before the central directory. */
    private static String readSigningBlockValue(RandomAccessFile file, long centralDirOffset) throws IOException {
        if (centralDirOffset < 32) {
            return null;
        }
        byte[] footer = new byte[24];
        file.seek(centralDirOffset - 24);
        file.readFully(footer);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(footer, 8, 16, UTF_8))) {
            return null;
        }
        long blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
        // blockSize counts everything after the leading size field, the footer included.
        if (blockSize < 24 || blockSize > centralDirOffset - 8 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        int pairsSize = (int) (blockSize - 24);
        byte[] pairs = new byte[pairsSize];
        file.seek(centralDirOffset - blockSize);
        file.readFully(pairs);
        ByteBuffer pairBuffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
        while (pairBuffer.remaining() >= 12) {
            long pairLength = pairBuffer.getLong();
            if (pairLength < 4 || pairLength > pairBuffer.remaining()) {
                return null;
            }
            int id = pairBuffer.getInt();
            int valueLength = (int) (pairLength - 4);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(pairs, pairBuffer.position(), valueLength, UTF_8);
            }
            pairBuffer.position(pairBuffer.position() + valueLength);
        }
        return null;
    }

    private static String channelOf(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String channel = new JSONObject(json.trim()).optString("channel", null);
            return TextUtils.isEmpty(channel) ? null : channel;
        } catch (JSONException e) {
            return null;
        }
    }
}
