/*
 * Reads a Pixmap from a deflate-compressed file whose stream starts with width, height and format
 * integers followed by raw pixel bytes, copying the pixels through one of four shared 32,000-byte
 * buffers.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.acore.EventLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.zip.InflaterInputStream;

public class PixmapReader {

	private static final byte[][] readBuffer;
	private static Random random;

	static {
		readBuffer = new byte[4][32 * 1000];
		random = new Random(System.currentTimeMillis());
	}

	private static final int BUFFER_SIZE = 32 * 1000;
	private static final int NUM_OF_BUFFERS = 4;

	public static Pixmap read(FileHandle file) {
        DataInputStream in = null;
		try {
			in = new DataInputStream(new InflaterInputStream(new BufferedInputStream(file.read())));
			int width = in.readInt();
			int height = in.readInt();
			Pixmap.Format format = Pixmap.Format.fromGdx2DPixmapFormat(in.readInt());
			Pixmap pixmap = new Pixmap(width, height, format);
			ByteBuffer pixelBuf = pixmap.getPixels();
			((Buffer) pixelBuf).position(0);
			((Buffer) pixelBuf).limit(pixelBuf.capacity());
            // nextInt(17) gives 0 to 16, so the modulo yields an index from 0 to 3; reads that
            // pick the same buffer take turns on its lock while the others copy in parallel.
            int bufferIndex = (random.nextInt(17))%NUM_OF_BUFFERS;
			EventLogger.ASSETS.debug("AsyncTextureLoader : Using buffer ", bufferIndex);
			byte[] currentReadBuffer = readBuffer[bufferIndex];
			synchronized (currentReadBuffer) {
				int readBytes = 0;
				// Reads until the stream ends, appending each chunk at the pixel buffer's current
				// position; the position is reset afterwards so the pixmap is read from the start.
				while ((readBytes = in.read(currentReadBuffer)) > 0) {
					pixelBuf.put(currentReadBuffer, 0, readBytes);
				}
			}
			((Buffer) pixelBuf).position(0);
			((Buffer) pixelBuf).limit(pixelBuf.capacity());
			return pixmap;
		} catch (Exception e) {
			// Any failure, including a truncated header, is rethrown as a GdxRuntimeException
			// naming the file; errors on close are ignored.
			throw new GdxRuntimeException("Couldn't read Pixmap from file '" + file + "'", e);
		} finally {
		    if(in != null) {
		        try {
		            in.close();
                }catch(Exception e) {

                }
			}
		}
	}
}
