/*
 * Stores the audio capture settings and writes a fixed 44-byte header in front of raw sample data.
 * The constructor keeps the sample rate, channel layout, channel count and encoding, and asks
 * AudioRecord for the minimum buffer size for them. writeHeader fills the header from the lengths
 * and rates it is given and writes it to the stream in one call.
 */
package app.media.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.FileOutputStream;
import java.io.IOException;

public class WavWriter {
    public int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public int mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public int mChannelCount = 2;
    public int mMinBufferSize;
    public int mSampleRate = 8000;

    /**
     * Each multi-byte field is stored little-endian, low byte first, using shifts of 0, 8, 16 and
     * 24 bits. Only the low 32 bits of each long are kept. For example, longSampleRate 44100
     * (0xAC44) puts 0x44, 0xAC, 0, 0 into bytes 24 to 27. The caller must supply consistent
     * lengths, because nothing is derived from the stream.
     */
    public final void writeHeader(FileOutputStream fos, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = (byte) 82;
        header[1] = (byte) 73;
        header[2] = (byte) 70;
        header[3] = (byte) 70;
        header[4] = (byte) ((int) (totalDataLen & 255));
        header[5] = (byte) ((int) ((totalDataLen >> 8) & 255));
        header[6] = (byte) ((int) ((totalDataLen >> 16) & 255));
        header[7] = (byte) ((int) ((totalDataLen >> 24) & 255));
        header[8] = (byte) 87;
        header[9] = (byte) 65;
        header[10] = (byte) 86;
        header[11] = (byte) 69;
        header[12] = (byte) 102;
        header[13] = (byte) 109;
        header[14] = (byte) 116;
        header[15] = (byte) 32;
        header[16] = (byte) 16;
        header[17] = (byte) 0;
        header[18] = (byte) 0;
        header[19] = (byte) 0;
        header[20] = (byte) 1;
        header[21] = (byte) 0;
        // The channel count goes into a single byte, so only its low 8 bits are written, and byte
        // 23 stays 0.
        header[22] = (byte) channels;
        header[23] = (byte) 0;
        header[24] = (byte) ((int) (longSampleRate & 255));
        header[25] = (byte) ((int) ((longSampleRate >> 8) & 255));
        header[26] = (byte) ((int) ((longSampleRate >> 16) & 255));
        header[27] = (byte) ((int) ((longSampleRate >> 24) & 255));
        header[28] = (byte) ((int) (byteRate & 255));
        header[29] = (byte) ((int) ((byteRate >> 8) & 255));
        header[30] = (byte) ((int) ((byteRate >> 16) & 255));
        header[31] = (byte) ((int) ((byteRate >> 24) & 255));
        header[32] = (byte) 4;
        header[33] = (byte) 0;
        header[34] = (byte) 16;
        header[35] = (byte) 0;
        header[36] = (byte) 100;
        header[37] = (byte) 97;
        header[38] = (byte) 116;
        header[39] = (byte) 97;
        header[40] = (byte) ((int) (totalAudioLen & 255));
        header[41] = (byte) ((int) ((totalAudioLen >> 8) & 255));
        header[42] = (byte) ((int) ((totalAudioLen >> 16) & 255));
        header[43] = (byte) ((int) ((totalAudioLen >> 24) & 255));
        // The stream is not flushed or closed here; the caller owns it and writes the sample data
        // after this header.
        fos.write(header, 0, 44);
    }

    public WavWriter(int sampleRate, int channelConfig, int channelCount, int audioEncoding) {
        this.mSampleRate = sampleRate;
        this.mChannelConfig = channelConfig;
        this.mChannelCount = channelCount;
        this.mAudioEncoding = audioEncoding;
        // getMinBufferSize returns a negative error code when the rate, channel layout and
        // encoding combination is not supported, so this value must be checked before it is used
        // as a size.
        this.mMinBufferSize = AudioRecord.getMinBufferSize(this.mSampleRate, this.mChannelConfig, this.mAudioEncoding);
    }
}
