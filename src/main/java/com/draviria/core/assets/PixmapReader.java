/*
 * Reads a pixmap from a deflate-compressed file that begins with width, height and a Gdx2D format
 * code as big-endian ints, followed by raw pixel bytes copied into a new Pixmap. The copy goes
 * through one of four shared 32000-byte buffers, each locked while in use, so parallel reads share
 * memory without mixing their data.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.zip.InflaterInputStream;

/**
 * <p>Class for parallel reading of pixmap, making use of several static read buffers
 * 
 *
 */
public class PixmapReader {

	private static final int NUM_OF_BUFFERS=4;
	
	private static final int BUFFER_SIZE=32000;
	
	private static final byte[][] readBuffer=new byte[NUM_OF_BUFFERS][BUFFER_SIZE];
	
	private static Random random=new Random(System.currentTimeMillis());
	
	public static Pixmap read(FileHandle file){
		DataInputStream in = null;
		try {
			in = new DataInputStream(new InflaterInputStream(new BufferedInputStream(file.read())));
			int width = in.readInt();
			int height = in.readInt();
			Pixmap.Format format = Pixmap.Format.fromGdx2DPixmapFormat(in.readInt());
			Pixmap pixmap = new Pixmap(width, height, format);
			ByteBuffer pixels = pixmap.getPixels();
			((Buffer)pixels).position(0);
			((Buffer)pixels).limit(pixels.capacity());
			
			// nextInt(17) gives 0 to 16, so buffer 0 comes up for five values and each other
			// buffer for four.
			int bufferToUse=random.nextInt(NUM_OF_BUFFERS*4+1)%NUM_OF_BUFFERS;
			AssetLogger.debug("AsyncTextureLoader : Using buffer ", (bufferToUse));
			byte[] currentReadBuffer=readBuffer[bufferToUse];
			synchronized(currentReadBuffer){
				int readBytes = 0;
		        // Copies chunks until the end of the stream; afterwards the pixel buffer is
		        // rewound so the pixmap reads from the start.
		        while ((readBytes = in.read(currentReadBuffer)) > 0) {
		        	pixels.put(currentReadBuffer, 0, readBytes);
		        }
			}
	        ((Buffer)pixels).position(0);
			((Buffer)pixels).limit(pixels.capacity());
			return pixmap;
		} catch (Exception e) {
			// Any failure, including a short or malformed file, surfaces as a GdxRuntimeException,
			// while errors on close are ignored.
			throw new GdxRuntimeException("Couldn't read Pixmap from file '" + file + "'", e);
		} finally {
			try {
				if(in != null) in.close();
			} catch (Exception e) {
			}
		}
	}
	
}
