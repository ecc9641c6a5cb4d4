/*
 * Checks that a byte array is a PNG with an 8-bit indexed palette, standard compression and
 * filtering, and no interlacing, then lets its palette colors be rewritten in place before the
 * bytes become an image. seekChunk walks the chunk list from the start and leaves chunkOffset and
 * chunkLength on the chunk it finds. The constructor reads the IHDR header from that position, and
 * replacePalette edits PLTE there and recomputes its CRC with crc32. toImage decodes the current
 * bytes, so replacePalette has to run before it for new colors to show.
 */
package unnamed;

public final class PalettedPng {
    /**
     * Built by the first crc32 call and shared by every instance afterwards.
     */
    private static long[] crcTable = null;
    /**
     * The whole PNG file, which replacePalette edits in place.
     */
    private byte[] data = null;
    /**
     * Byte offset of the current chunk's length field, as left by the last seekChunk call.
     */
    private int chunkOffset = 0;
    /**
     * Data length of that chunk, not counting its length, type and CRC fields.
     */
    private int chunkLength = 0;
    private int width = 0;
    private int height = 0;
    private int bitDepth = 0;
    private int colorType = 0;
    private int compressionMethod = 0;
    private int filterMethod = 0;
    private static final byte[] PNG_SIGNATURE = new byte[]{ -119, 80, 78, 71, 13, 10, 26, 10};
    private int interlaceMethod = 0;

    public static PalettedPng fromResource(String path) {
        byte[] bytes = ResourceLoader.readResource(path);
        return (new PalettedPng(bytes));
    }

    private PalettedPng(byte[] bytes) {
        super();
        int index = 0;
        if(bytes == null) {
            throw new NullPointerException("image data is not inialized");
        }

        this.data = bytes;
        if(this.data.length < PalettedPng.PNG_SIGNATURE.length) {
            throw new IllegalStateException("wrong image data length");
        }

        // Compares the leading bytes with the signature one at a time, and any mismatch rejects
        // the data.
        while(index < PalettedPng.PNG_SIGNATURE.length) {
            if(this.data[index] != PalettedPng.PNG_SIGNATURE[index]) {
                throw new IllegalStateException("input data is not a PNG");
            }

            ++index;
        }

        this.seekChunk("IHDR".getBytes());
        // Skips the chunk's 4-byte length and 4-byte type to reach the header data.
        int headerStart = this.chunkOffset + 8;
        // Width and height are big-endian 32-bit values, so the bytes 0x00 0x00 0x01 0x40 give
        // 320.
        this.width = ((this.data[headerStart] & 255) << 24 | (this.data[headerStart + 1] & 255) << 16 | (this.data[headerStart + 2] & 255) << 8 | this.data[headerStart + 3] & 255);
        this.height = ((this.data[headerStart + 4] & 255) << 24 | (this.data[headerStart + 5] & 255) << 16 | (this.data[headerStart + 6] & 255) << 8 | this.data[headerStart + 7] & 255);
        this.bitDepth = (this.data[headerStart + 8] & 255);
        this.colorType = (this.data[headerStart + 9] & 255);
        this.compressionMethod = (this.data[headerStart + 10] & 255);
        this.filterMethod = (this.data[headerStart + 11] & 255);
        this.interlaceMethod = (this.data[headerStart + 12] & 255);
        if(this.width <= 0 || this.height <= 0) {
            throw new IllegalStateException("illegal size of image");
        }

        if(this.bitDepth != 8) {
            throw new IllegalStateException("illegal bit depth of image");
        }

        // Only color type 3, the palette-indexed type, is accepted, and every other type throws.
        if(this.colorType == 3) {
            if(this.compressionMethod == 0) {
                if(this.filterMethod != 0) {
                    throw new IllegalStateException("wrong method of data structure (filtering)");
                }

                if(this.interlaceMethod != 0) {
                    throw new IllegalStateException("wrong method of data structure (interlaced)");
                }
            }
            else {
                throw new IllegalStateException("wrong method of data structure (compression)");
            }
        }
        else {
            throw new IllegalStateException("image has no index palette");
        }
    }

    public final GameImage toImage() {
        return GameImage.fromBytes(this.data, 0, this.data.length);
    }

    /**
     * The resource holds RGB triplets, and entry n overwrites palette entry n; entries past the
     * PLTE chunk's are dropped. Null data, a length not divisible by 3 or a missing PLTE chunk
     * leaves the image unchanged.
     */
    public final void replacePalette(String path) {
        byte[] colors = ResourceLoader.readResource(path);
        if(colors != null && colors.length % 3 == 0) {
            int entry;
            for (entry = 0; entry < colors.length / 3; ++entry) {
                // Packs one triplet into 0xRRGGBB, so the bytes 0x12 0x34 0x56 give 0x123456, and
                // the lines below split it back into bytes.
                int rgb = (((colors[entry * 3] & 255) << 16) | ((colors[entry * 3 + 1] & 255) << 8)) | (colors[entry * 3 + 2] & 255);
                // PLTE is looked up again for each entry, and the CRC below is recomputed after
                // each one.
                if(this.seekChunk("PLTE".getBytes()) && entry * 3 < this.chunkLength) {
                    if(this.chunkLength % 3 == 0) {
                        int paletteStart = this.chunkOffset + 8;
                        byte[] components = new byte[3];
                        components[0] = ((byte)(rgb >> 16));
                        components[1] = ((byte)(rgb >> 8));
                        components[2] = ((byte)rgb);
                        for (int component = 0; component < components.length; ++component) {
                            this.data[paletteStart + entry * 3 + component] = components[component];
                        }

                        // the CRC covers the chunk type and the chunk data
                        long crc = PalettedPng.crc32(this.data, this.chunkOffset + 4, this.chunkLength + 4);
                        // Stores the CRC big-endian in the 4 bytes right after the chunk data,
                        // where a PNG reader checks it.
                        this.data[this.chunkOffset + 8 + this.chunkLength] = (byte)(crc >> 24 & 255);
                        this.data[this.chunkOffset + 8 + this.chunkLength + 1] = (byte)(crc >> 16 & 255);
                        this.data[this.chunkOffset + 8 + this.chunkLength + 2] = (byte)(crc >> 8 & 255);
                        this.data[this.chunkOffset + 8 + this.chunkLength + 3] = (byte)(crc & 255);
                    } else {
                        throw new IllegalStateException("illegal palette size");
                    }
                }
            }

            return;
        }
    }

    private static long crc32(byte[] bytes, int offset, int length) {
        // Starts from all ones and is inverted at the end, as the PNG chunk CRC requires.
        long crc = 4294967295L;
        if(PalettedPng.crcTable == null) {
            // Each table entry is its byte value run through eight shift-and-xor rounds, so the
            // main loop can handle a whole byte per step.
            PalettedPng.crcTable = new long[256];
            int entry = 0;
            while(entry < PalettedPng.crcTable.length) {
                long value = entry;
                int bit = 0;
                while(bit < 8) {
                    if((value & 1L) == 1L) {
                        value = 3988292384L ^ value >> 1;
                    }
                    else {
                        value >>= 1;
                    }

                    ++bit;
                }

                PalettedPng.crcTable[entry] = value;
                ++entry;
            }
        }

        int index = offset;
        // Stops at the end of the array or after length bytes, whichever comes first.
        while(index < bytes.length) {
            if(index >= offset + length) {
                break;
            }

            // Shifts out the low byte and folds in the table entry picked by that byte xored with
            // the data byte; the & 255 also cancels the sign extension of Java bytes.
            crc = crc >> 8 ^ PalettedPng.crcTable[((int)((crc ^ bytes[index]) & 255))];
            ++index;
        }

        return 0xffffffffL ^ crc;
    }

    private boolean seekChunk(byte[] type) {
        boolean found;
        // Always scans from the start of the file, so the first chunk of the wanted type wins.
        this.chunkOffset = 0;
        do {
            if(this.chunkOffset >= this.data.length - 12) {
                return false;
            }

            // The first step jumps past the signature. Later steps skip a whole chunk of 4 length
            // bytes, 4 type bytes, the data and 4 CRC bytes, which is why they add chunkLength +
            // 12.
            if(this.chunkOffset < PalettedPng.PNG_SIGNATURE.length) {
                this.chunkOffset = PalettedPng.PNG_SIGNATURE.length;
            }
            else {
                this.chunkOffset += this.chunkLength + 12;
            }

            this.chunkLength = ((this.data[this.chunkOffset] & 255) << 24 | (this.data[this.chunkOffset + 1] & 255) << 16 | (this.data[this.chunkOffset + 2] & 255) << 8 | this.data[this.chunkOffset + 3] & 255);
            // Gives up when 12 or fewer bytes remain from the chunk start.
            if(this.chunkOffset >= this.data.length - 12) {
                return false;
            }

            found = true;
            // Matches the wanted type against the 4 type bytes that follow the length field.
            int index = 0;
            while(true) {
                if(index >= type.length) {
                    break;
                }
                else if(type[index] != this.data[this.chunkOffset + 4 + index]) {
                    found = false;
                    break;
                }
                else {
                    ++index;
                }
            }
        }
        while(!found);

        return true;
    }
}
