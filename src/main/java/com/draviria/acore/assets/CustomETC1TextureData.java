/*
 * Reads a gzip-wrapped PKM texture into a direct buffer from the constructor and hands it to GL
 * when the texture calls consumeCompressedData. prepare is run once by the constructor and fills
 * width, height, the buffer and the header offset. consumeCompressedData uploads either the raw
 * ETC1 blocks or an RGB565 decode of them, then drops the buffer and clears the prepared flag. A
 * later upload therefore needs prepare first, which reads the file anew.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1;
import com.badlogic.gdx.graphics.glutils.MipMapGenerator;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.draviria.acore.EventLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * Texture data for ".etc1" files: a gzip stream holding the byte count followed by a PKM file (the
 * layout libGDX's ETC1 tools write). Unlike ETC1TextureData, the file is read when the object is
 * built, so a missing or broken file throws GdxRuntimeException right there, which is where
 * TransparencyTextureLoader's fallback chain catches it, and the read runs on the loader's thread
 * rather than the GL thread. The PKM header is parsed here, so nothing native runs before the data
 * reaches GL. The compressed data goes to GL as it is when the GPU has ETC1 and full
 * non-power-of-two support; otherwise it is decoded and uploaded as RGB565. After the upload the
 * data is dropped; a reload after a lost GL context reads the file again.
 */
public class CustomETC1TextureData implements TextureData {

    /**
     * Both extensions are checked at upload time; lacking either one sends the data down the
     * decoded RGB565 path.
     */
    private static final String ETC1_EXTENSION = "GL_OES_compressed_ETC1_RGB8_texture";
    private static final String NPOT_EXTENSION = "GL_OES_texture_npot";
    /**
     * Byte positions of big-endian 16-bit fields in the PKM header: 12 and 14 hold the image size,
     * 8 and 10 the encoded size, which the header check requires to be at least the image size.
     */
    private static final int PKM_WIDTH_OFFSET = 12;
    private static final int PKM_HEIGHT_OFFSET = 14;
    private static final int PKM_ENCODED_WIDTH_OFFSET = 8;
    private static final int PKM_ENCODED_HEIGHT_OFFSET = 10;

    private final FileHandle file;
    /**
     * Not final: the RGB565 path clears it after building the mipmaps from the pixmap, so
     * useMipMaps() reports false from then on.
     */
    private boolean useMipMaps;
    private int width = 0;
    private int height = 0;
    /**
     * Direct buffer holding the whole PKM file, header included; null before prepare and again
     * after an upload.
     */
    private ByteBuffer compressedData;
    /**
     * Set to the PKM header size once read, so both the GL upload and the decoder start past the
     * header.
     */
    private int dataOffset;
    private boolean isPrepared = false;

    public CustomETC1TextureData(FileHandle file, boolean useMipMaps) {
        this.file = file;
        this.useMipMaps = useMipMaps;
        // After this call isPrepared() is true, and a second call to prepare throws until
        // consumeCompressedData has cleared the flag.
        prepare();
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Compressed;
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void prepare() {
        if (isPrepared) {
            throw new GdxRuntimeException("Already prepared");
        }
        if (file == null) {
            throw new GdxRuntimeException("No file to read the ETC1 data from");
        }
        read();
        isPrepared = true;
    }

    private void read() {
        DataInputStream in = null;
        ByteBuffer data;
        try {
            in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(file.read())));
            // The leading int is the byte count of the PKM data and sizes the buffer; a negative
            // count or more bytes than it allows makes the buffer throw, which the catch below
            // reports as a load failure.
            int size = in.readInt();
            data = BufferUtils.newByteBuffer(size);
            byte[] buffer = new byte[10 * 1024];
            int readBytes;
            while ((readBytes = in.read(buffer)) != -1) {
                data.put(buffer, 0, readBytes);
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Couldn't load etc1 file '" + file + "'", e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
        int headerSize = ETC1.PKM_HEADER_SIZE;
        // The capacity test comes first so a short file fails with this message instead of an
        // index error; the first four bytes must read "PKM ".
        if (data.capacity() < headerSize || data.get(0) != 'P' || data.get(1) != 'K' || data.get(2) != 'M' || data.get(3) != ' ') {
            throw new GdxRuntimeException("Not a PKM file : " + file);
        }
        int pkmWidth = readBigEndianShort(data, PKM_WIDTH_OFFSET);
        int pkmHeight = readBigEndianShort(data, PKM_HEIGHT_OFFSET);
        // Rejects zero or negative sizes and an encoded size smaller than the image size, so width
        // and height are positive when they reach GL.
        if (pkmWidth <= 0 || pkmHeight <= 0 || readBigEndianShort(data, PKM_ENCODED_WIDTH_OFFSET) < pkmWidth
                || readBigEndianShort(data, PKM_ENCODED_HEIGHT_OFFSET) < pkmHeight) {
            throw new GdxRuntimeException("Invalid PKM header : " + file);
        }
        ((Buffer) data).limit(data.capacity());
        ((Buffer) data).position(headerSize);
        compressedData = data;
        dataOffset = headerSize;
        width = pkmWidth;
        height = pkmHeight;
        EventLogger.ASSETS.debug("ETC1 data read : ", file.path());
    }

    private static int readBigEndianShort(ByteBuffer data, int offset) {
        // Each byte is masked to 0..255 before shifting so bytes from 128 up are not
        // sign-extended; bytes 0x01 and 0x40 give 256 + 64 = 320.
        return ((data.get(offset) & 0xff) << 8) | (data.get(offset + 1) & 0xff);
    }

    @Override
    public void consumeCompressedData(int target) {
        if (!isPrepared) {
            throw new GdxRuntimeException("Call prepare() before calling consumeCompressedData()");
        }
        // As in the other version of this layer (core.assets), the data is uploaded uncompressed
        // when the GPU lacks full non-power-of-two support; also when it lacks ETC1.
        boolean uncompressed = !Gdx.graphics.supportsExtension(ETC1_EXTENSION) || !Gdx.graphics.supportsExtension(NPOT_EXTENSION);
        if (!uncompressed) {
            ((Buffer) compressedData).position(dataOffset);
            // Position is reset first because GL reads from the buffer's position; the size passed
            // is every byte after the header.
            Gdx.gl.glCompressedTexImage2D(target, 0, ETC1.ETC1_RGB8_OES, width, height, 0,
                    compressedData.capacity() - dataOffset, compressedData);
            // Mipmaps of compressed data can only be generated by GL20.
            if (useMipMaps && Gdx.graphics.isGL20Available()) {
                Gdx.gl20.glGenerateMipmap(target);
            }
        } else {
            // Decoding starts at dataOffset, skipping the header, and yields a Pixmap of the PKM
            // width and height.
            Pixmap pixmap = ETC1.decodeImage(new ETC1.ETC1Data(width, height, compressedData, dataOffset), Pixmap.Format.RGB565);
            Gdx.gl.glTexImage2D(target, 0, pixmap.getGLInternalFormat(), pixmap.getWidth(), pixmap.getHeight(), 0,
                    pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
            if (useMipMaps) {
                // The mipmap levels are built from the pixmap, so this must run before the pixmap
                // is disposed on the next line.
                MipMapGenerator.generateMipMap(target, pixmap, pixmap.getWidth(), pixmap.getHeight());
            }
            pixmap.dispose();
            useMipMaps = false;
        }
        // Dropping the buffer releases the file data; with the flag cleared, a second consume
        // without prepare throws at the top of this method.
        compressedData = null;
        isPrepared = false;
    }

    @Override
    public Pixmap consumePixmap() {
        // getType reports Compressed, for which libGDX's Texture calls consumeCompressedData
        // instead of the pixmap methods.
        throw new GdxRuntimeException("This TextureData implementation does not return a Pixmap");
    }

    @Override
    public boolean disposePixmap() {
        throw new GdxRuntimeException("This TextureData implementation does not return a Pixmap");
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Pixmap.Format getFormat() {
        // Reports RGB565, the format of the decoded path, whichever path the upload takes.
        return Pixmap.Format.RGB565;
    }

    @Override
    public boolean useMipMaps() {
        return useMipMaps;
    }

    @Override
    public boolean isManaged() {
        // Managed: the texture keeps this data and uploads it again after a context loss, which
        // works because consumeCompressedData leaves isPrepared false and prepare then reads the
        // file again.
        return true;
    }
}
