/*
 * Encodes text into a "msg="-prefixed string over a 64-character alphabet, and decodes it back.
 * The constructor fills alphabetBytes and the reverse decodeTable, and both methods depend on
 * them. Encoding writes a random 24-bit seed as four characters. It then XORs each 3-byte block
 * with a key that starts as the seed and becomes the previous block's encoded value. Decoding
 * rebuilds the same key chain. Both directions apply scramble, which is its own inverse, and
 * trailing zero bytes are marked with '$' characters.
 */
package com.drarano.codec;

public final class CustomBase64Codec {

    private String alphabet = "qazwersdfxcvbgtyhnmjklpoiu5647382910+/POIKLMJUYTGHNBVFREWSDCXZAQ";

    private byte[] decodeTable;

    private byte[] alphabetBytes;

    public CustomBase64Codec() {
        // Maps each alphabet byte back to its position 0–63. The table has 128 slots, so every
        // alphabet character must be ASCII.
        byte index = 0;
        this.decodeTable = new byte[128];
        this.alphabetBytes = this.alphabet.getBytes();
        while (true) {
            byte current = index;
            if (current < this.alphabetBytes.length) {
                this.decodeTable[this.alphabetBytes[current]] = current;
                index = (byte) (current + 1);
            } else {
                // '$' marks padding
                this.decodeTable['$'] = -1;
                return;
            }
        }
    }

    /** Swaps a fixed set of positions in the first eight bytes; applying it twice restores the input. */
    private static void scramble(byte[] data) {
        byte firstSwap = data[0];
        data[0] = data[5];
        data[5] = firstSwap;
        byte secondSwap = data[1];
        data[1] = data[4];
        data[4] = secondSwap;
        byte thirdSwap = data[3];
        data[3] = data[7];
        data[7] = thirdSwap;
    }

    public final String encode(String str) {
        int inputIndex = 0;
        byte[] encoded;
        String result = "";
        if (str != null) {
            // Pads the input with zero bytes up to a multiple of three, so a 4-character string
            // gets a 6-byte buffer.
            byte[] bytes = new byte[(((str.length() + 2) / 3) * 3)];
            System.arraycopy(str.getBytes(), 0, bytes, 0, str.length());
            int blockCount = (bytes.length + 2) / 3;
            // Four characters per 3-byte block plus four for the seed: 6 bytes give 2 blocks and
            // 12 characters.
            encoded = new byte[((blockCount * 4) + 4)];
            // random 24-bit seed, stored in the first four characters
            int key = (int) (Math.random() * 1.6777215E7d);
            // The seed is written low six bits first, the same order decode reads it back.
            encoded[0] = this.alphabetBytes[key & 63];
            encoded[1] = this.alphabetBytes[(key >> 6) & 63];
            encoded[2] = this.alphabetBytes[(key >> 12) & 63];
            encoded[3] = this.alphabetBytes[63 & (key >> 18)];
            int block = 0;
            int outputIndex = 4;
            while (true) {
                int currentBlock = block;
                if (currentBlock >= blockCount) {
                    break;
                }
                int secondIndex = inputIndex + 1;
                int thirdIndex = secondIndex + 1;
                // Packs the block little-endian with the first byte lowest, so bytes 0x41, 0x42,
                // 0x43 give 0x434241 before the XOR. The result stays within 24 bits because both
                // operands do.
                int value = (((bytes[thirdIndex] & 255) << 16) + (((bytes[secondIndex] & 255) << 8) + (bytes[inputIndex] & 255))) ^ key;
                inputIndex = thirdIndex + 1;
                int out1 = outputIndex + 1;
                encoded[outputIndex] = this.alphabetBytes[63 & value];
                int out2 = out1 + 1;
                encoded[out1] = this.alphabetBytes[(value >> 6) & 63];
                int out3 = out2 + 1;
                encoded[out2] = this.alphabetBytes[(value >> 12) & 63];
                outputIndex = out3 + 1;
                encoded[out3] = this.alphabetBytes[(value >> 18) & 63];
                // each block is chained to the previous encoded block
                key = 16777215 & value;
                block = currentBlock + 1;
            }
            int padding = 0;
            // Each zero byte at the end of the padded input replaces one character from the end of
            // the output with '$'. For "abcd", the two pad bytes turn the last two of the 12
            // characters into '$'.
            for (int position = bytes.length - 1; position >= 0 && bytes[position] == 0; position--) {
                encoded[(encoded.length - padding) - 1] = (byte) '$';
                padding++;
            }
            // Swaps seed characters 0, 1 and 3 with characters 5, 4 and 7 of the first data block,
            // so decode must unscramble before reading the seed.
            scramble(encoded);
            result = new String(encoded);
            if (result.length() > 0) {
                result = "msg=" + result;
            }
        }
        return result;
    }

    public final String decode(String str) {
        int outputIndex = 0;
        byte[] decoded = null;
        String result = "";
        if (str != null && str.startsWith("msg=")) {
            byte[] bytes = str.substring(4).getBytes();
            // Input shorter than the seed plus one block, or not a whole number of 4-character
            // groups, yields an empty result.
            if (bytes.length < 8 || bytes.length % 4 != 0) {
                decoded = null;
            } else {
                byte[] buffer = new byte[((bytes.length - 4) * 3/4)];
                scramble(bytes);
                int keyThird = (this.decodeTable[bytes[2]] & 255) << 12;
                int keyFourth = (this.decodeTable[bytes[3]] & 255) << 18;
                int blockCount = (bytes.length - 4) / 4;
                int inputIndex = 4;
                int block = 0;
                // Reassembles the seed from the first four characters in the same bit order encode
                // used.
                int key = (keyFourth | keyThird | (this.decodeTable[bytes[1]] & 255) << 6 | (this.decodeTable[bytes[0]] & 255)) ^ 0;
                while (true) {
                    int currentBlock = block;
                    if (currentBlock >= blockCount) {
                        break;
                    }
                    int nextIndex = inputIndex + 1;
                    // Each character contributes six bits; the mask turns the -1 stored for '$'
                    // into 63.
                    int value = (this.decodeTable[bytes[inputIndex]] & 63) + ((this.decodeTable[bytes[nextIndex]] & 63) << 6) + ((this.decodeTable[bytes[nextIndex + 1]] & 63) << 12) + ((this.decodeTable[bytes[nextIndex + 2]] & 63) << 18);
                    int plain = value ^ key;
                    int out1 = outputIndex + 1;
                    buffer[outputIndex] = (byte) plain;
                    int out2 = out1 + 1;
                    buffer[out1] = (byte) (plain >> 8);
                    outputIndex = out2 + 1;
                    buffer[out2] = (byte) (plain >> 16);
                    block = currentBlock + 1;
                    // The next key is the raw encoded block value, matching encode, which chains
                    // on the value it wrote.
                    key = value;
                    inputIndex = nextIndex + 3;
                }
                int padding = 0;
                // Each trailing '$' zeroes one byte at the end of the buffer, undoing the pad
                // marking.
                for (int position = bytes.length - 1; position >= 0 && bytes[position] == '$'; position--) {
                    buffer[(buffer.length - padding) - 1] = 0;
                    padding++;
                }
                decoded = buffer;
            }
            if (decoded != null) {
                int end = decoded.length - 1;
                // Trailing zero bytes are dropped before building the string, so text that itself
                // ends in zero characters loses them.
                while (end >= 0 && decoded[end] == 0) {
                    end--;
                }
                result = new String(decoded, 0, end + 1);
            }
        }
        return result;
    }
}
