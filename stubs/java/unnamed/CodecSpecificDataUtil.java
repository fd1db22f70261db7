// Stand-in for the video player library's CodecSpecificDataUtil (not served here): builds codec setup data.
package unnamed;

import java.io.ByteArrayOutputStream;

public final class CodecSpecificDataUtil {

    private CodecSpecificDataUtil() {
    }

    /**
     * A baseline H.264 sequence parameter set (with its start code) for the picture size, for
     * video whose manifest gives no codec data.
     */
    public static byte[] buildAvcData(int height, int width) {
        int widthMbs = Math.max(1, (width + 15) / 16);
        int heightMbs = Math.max(1, (height + 15) / 16);
        BitWriter bits = new BitWriter();
        bits.write(66, 8);      // profile_idc: baseline
        bits.write(0, 8);       // constraint flags
        bits.write(31, 8);      // level_idc 3.1
        bits.writeUe(0);        // seq_parameter_set_id
        bits.writeUe(0);        // log2_max_frame_num_minus4
        bits.writeUe(2);        // pic_order_cnt_type
        bits.writeUe(1);        // max_num_ref_frames
        bits.write(0, 1);       // gaps_in_frame_num_value_allowed_flag
        bits.writeUe(widthMbs - 1);
        bits.writeUe(heightMbs - 1);
        bits.write(1, 1);       // frame_mbs_only_flag
        bits.write(1, 1);       // direct_8x8_inference_flag
        int cropRight = (widthMbs * 16 - Math.max(width, 1)) / 2;
        int cropBottom = (heightMbs * 16 - Math.max(height, 1)) / 2;
        boolean crop = width > 0 && height > 0 && (cropRight > 0 || cropBottom > 0);
        bits.write(crop ? 1 : 0, 1);
        if (crop) {
            bits.writeUe(0);
            bits.writeUe(cropRight);
            bits.writeUe(0);
            bits.writeUe(cropBottom);
        }
        bits.write(0, 1);       // vui_parameters_present_flag
        bits.write(1, 1);       // rbsp stop bit
        byte[] rbsp = bits.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(0x67);        // NAL header: SPS
        int zeros = 0;
        for (byte b : rbsp) {
            // Emulation prevention: no 00 00 0x (x <= 3) inside the NAL unit.
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void write(int value, int bitCount) {
            for (int i = bitCount - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        /** Unsigned exp-Golomb code. */
        void writeUe(int value) {
            int codeNum = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(codeNum);
            write(0, length - 1);
            write(codeNum, length);
        }

        byte[] toByteArray() {
            if (count > 0) {
                out.write(current << (8 - count));
                current = 0;
                count = 0;
            }
            return out.toByteArray();
        }
    }
}
