/*
 * Stand-in for com.badlogic.gdx.graphics.g2d.tiled.TiledLoader of the old libGDX tiled API (removed
 * before libGDX 0.9.9, served by no libGDX release the project can use). It holds only the member
 * com.draviria.animaltown.CacheManager calls: createMap, which reads a .tmx file for real.
 */
package com.badlogic.gdx.graphics.g2d.tiled;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads a Tiled .tmx map: the map size and tile size, the map properties, the tile sets (also
 * external .tsx ones, resolved next to the map file) and the tile layers. Layer data may be plain
 * &lt;tile gid&gt; elements, csv, or base64 (uncompressed, gzip or zlib). The flip flags Tiled keeps
 * in the top bits of a global id are dropped.
 */
public class TiledLoader {

	private static final int FLIP_FLAGS = 0x80000000 | 0x40000000 | 0x20000000;

	public static TiledMap createMap(FileHandle tmxFile) {
		Element root;
		try {
			root = new XmlReader().parse(tmxFile);
		} catch (IOException e) {
			throw new GdxRuntimeException("Couldn't read tiled map '" + tmxFile + "'", e);
		}
		if (root == null || !"map".equals(root.getName())) {
			throw new GdxRuntimeException("Not a tiled map : " + tmxFile);
		}
		TiledMap map = new TiledMap();
		map.width = root.getIntAttribute("width");
		map.height = root.getIntAttribute("height");
		map.tileWidth = root.getIntAttribute("tilewidth");
		map.tileHeight = root.getIntAttribute("tileheight");

		// Only the map properties, tile sets and tile layers are read here. Any other child, such
		// as an object group, is skipped, unlike libGDX's own TiledLoader, which also read object
		// groups into the map.
		for (int i = 0; i < root.getChildCount(); i++) {
			Element child = root.getChild(i);
			String name = child.getName();
			if ("properties".equals(name)) {
				readProperties(child, map);
			} else if ("tileset".equals(name)) {
				map.tileSets.add(readTileSet(child, tmxFile));
			} else if ("layer".equals(name)) {
				map.layers.add(readLayer(child, map, tmxFile));
			}
		}
		return map;
	}

	private static void readProperties(Element properties, TiledMap map) {
		for (Element property : properties.getChildrenByName("property")) {
			String value = property.getAttribute("value", null);
			if (value == null) {
				value = property.getText();
			}
			map.properties.put(property.getAttribute("name"), value);
		}
	}

	private static TileSet readTileSet(Element element, FileHandle tmxFile) {
		TileSet tileSet = new TileSet();
		tileSet.firstgid = element.getIntAttribute("firstgid", 1);
		String source = element.getAttribute("source", null);
		if (source != null) {
			FileHandle tsxFile = tmxFile.parent().child(source);
			try {
				element = new XmlReader().parse(tsxFile);
			} catch (IOException e) {
				throw new GdxRuntimeException("Couldn't read tile set '" + tsxFile + "'", e);
			}
		}
		tileSet.name = element.getAttribute("name", "");
		return tileSet;
	}

	private static TileLayer readLayer(Element element, TiledMap map, FileHandle tmxFile) {
		TileLayer layer = new TileLayer();
		layer.name = element.getAttribute("name", "");
		int width = element.getIntAttribute("width", map.width);
		int height = element.getIntAttribute("height", map.height);
		int[] ids = readIds(element.getChildByName("data"), width * height, tmxFile);
		layer.tiles = new int[height][width];
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				layer.tiles[row][column] = ids[row * width + column] & ~FLIP_FLAGS;
			}
		}
		return layer;
	}

	private static int[] readIds(Element data, int count, FileHandle tmxFile) {
		int[] ids = new int[count];
		if (data == null) {
			return ids;
		}
		String encoding = data.getAttribute("encoding", null);
		if (encoding == null) {
			Array<Element> tiles = data.getChildrenByName("tile");
			for (int i = 0; i < tiles.size && i < count; i++) {
				ids[i] = (int) Long.parseLong(tiles.get(i).getAttribute("gid", "0"));
			}
		} else if ("csv".equals(encoding)) {
			String[] values = data.getText().split(",");
			for (int i = 0; i < values.length && i < count; i++) {
				ids[i] = (int) Long.parseLong(values[i].trim());
			}
		} else if ("base64".equals(encoding)) {
			byte[] bytes = Base64Coder.decode(data.getText().trim());
			String compression = data.getAttribute("compression", null);
			if (compression != null) {
				bytes = inflate(bytes, compression, tmxFile);
			}
			for (int i = 0; i < count && i * 4 + 3 < bytes.length; i++) {
				int offset = i * 4;
				ids[i] = (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
						| (bytes[offset + 3] & 0xff) << 24;
			}
		} else {
			throw new GdxRuntimeException("Unsupported layer encoding '" + encoding + "' in " + tmxFile);
		}
		return ids;
	}

	private static byte[] inflate(byte[] bytes, String compression, FileHandle tmxFile) {
		InputStream in = null;
		try {
			if ("gzip".equals(compression)) {
				in = new GZIPInputStream(new ByteArrayInputStream(bytes));
			} else if ("zlib".equals(compression)) {
				in = new InflaterInputStream(new ByteArrayInputStream(bytes));
			} else {
				throw new GdxRuntimeException("Unsupported layer compression '" + compression + "' in " + tmxFile);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 4);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new GdxRuntimeException("Couldn't inflate layer data of " + tmxFile, e);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}
}
