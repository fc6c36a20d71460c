package com.draviria.enemylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.tiled.TileSet;
import com.badlogic.gdx.graphics.g2d.tiled.TiledLoader;
import com.badlogic.gdx.graphics.g2d.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.acore.AssetStorage;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The art, skin and fonts the start and the town screen load, read through the launched game's own
 * files as far as no libGDX native is needed: images are checked by their headers (decoding them is
 * native), the rest is parsed by the classes the game uses.
 */
@RunWith(RobolectricTestRunner.class)
public class StartArtTest {

	private GLCommon gl;
	private GL20 gl20;

	@Before
	public void keepGl() {
		gl = Gdx.gl;
		gl20 = Gdx.gl20;
	}

	@After
	public void stop() {
		Gdx.gl = gl;
		Gdx.gl20 = gl20;
		GameServerStandIn.stop();
	}

	@Test
	public void startAndTownArtIsShippedAndReads() throws Exception {
		GameFixture.launch();

		// LoadingScreen (the paths as it reads them): gzip'd PKM data of the logo and the loading screen, 800x480
		for (String etc1 : new String[] {Config.LOGO_IMAGE, Config.getLoadingScreenImagePath()}) {
			// Each file is gzip'd; inside it, an int length comes before that many bytes of PKM
			// data.
			try (DataInputStream in = new DataInputStream(new GZIPInputStream(Gdx.files.internal(AssetStorage.getRelativeAssetPath(etc1)).read()))) {
				byte[] pkm = new byte[in.readInt()];
				in.readFully(pkm);
				assertEquals("PKM ", new String(pkm, 0, 4, "US-ASCII"));
				// In the PKM header, bytes 12 to 15 hold the original width and height, each a
				// big-endian 16-bit number; the mask keeps bytes above 127 from turning negative.
				assertEquals(800, (pkm[12] & 0xff) << 8 | pkm[13] & 0xff);
				assertEquals(480, (pkm[14] & 0xff) << 8 | pkm[15] & 0xff);
			}
		}

		// CacheManager's map: its tile sets are regions of the tiles pack, its offsets integers,
		// and it covers the iso map area at the base tile's size
		TiledMap map = TiledLoader.createMap(Gdx.files.internal(Config.ASSET_FOLDER_BG + "/env/base.tmx"));
		TextureAtlasData tiles = atlas("tiles");
		for (TileSet tileSet : map.tileSets) {
			// Each tile set must be a region of the tiles pack at least one tile in size.
			assertRegion(tiles, tileSet.name, map.tileWidth, map.tileHeight);
		}
		// The first layer has one row of tiles per map row.
		assertEquals(map.height, map.layers.get(0).tiles.length);
		int[] tile = png("bgs/bgTile_base1x1.png");
		int offsetX = Integer.parseInt(map.properties.get("bottomTileOffsetX"));
		int offsetY = Integer.parseInt(map.properties.get("bottomTileOffsetY"));
		int span = Config.mapEndX - Config.mapStartX;
		// Tiles spread half a tile per step on each side of the offset, over span steps, and the
		// result must fit in the map's pixels. With a 128-pixel tile and a span of 10, offsetX -
		// 640 must be at least 0 and offsetX + 640 + 128 at most map.width * map.tileWidth.
		// tile[0] / 2 is integer division.
		assertTrue(offsetX - tile[0] / 2 * span >= 0 && offsetX + tile[0] / 2 * span + tile[0] <= map.width * map.tileWidth);
		assertTrue(offsetY - tile[1] / 2 * span >= 0 && offsetY + tile[1] / 2 * span + tile[1] <= map.height * map.tileHeight);

		// ActiveUserModeHud's fonts: every glyph lies inside its region of the HUD pack
		TextureAtlasData hud = atlas("au-hud");
		for (String font : new String[] {"fontgold", "fontsteel1", "fontsteel2", "fontfuel1", "fontfuel2", "fontlevel", "fontmedal"}) {
			BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(Gdx.files.internal(Config.ASSET_SKIN_DIR + "/" + font + ".fnt"), false);
			// A minimum of 1 by 1 only asks that the region exists and is not empty.
			TextureAtlasData.Region region = assertRegion(hud, font, 1, 1);
			for (char c = '0'; c <= '9'; c++) {
				BitmapFont.Glyph glyph = data.getGlyph(c);
				// Glyph positions are taken as relative to the font's region, so each digit must
				// have a width and lie within the region's width and height.
				assertTrue(font + " " + c, glyph.width > 0 && glyph.srcX + glyph.width <= region.width && glyph.srcY + glyph.height <= region.height);
			}
		}
		// The enemy HUD pack only has to parse, have png pages and hold at least one region.
		assertTrue(atlas("enemyhud").getRegions().size > 0);

		// KiwiGame.getSkin(): the styles and colours the code asks for, their fonts parsed
		Gdx.gl20 = (GL20) GameStart.glStandIn();
		Gdx.gl = Gdx.gl20;
		CustomSkin skin = new HeaderOnlySkin(Gdx.files.internal(Config.SKIN_FILE));
		for (LabelStyleName name : new LabelStyleName[] {LabelStyleName.HYBREA_11, LabelStyleName.HYBREA_14,
				LabelStyleName.HYBREA_18, LabelStyleName.HYBREA_21, LabelStyleName.HYBREA_24, LabelStyleName.POPUP_TITLE}) {
			LabelStyle style = skin.getStyle(name);
			assertNotNull(name + " draws 'A'", style.font.getData().getGlyph('A'));
		}
		for (TextButtonStyleName name : new TextButtonStyleName[] {TextButtonStyleName.HYBREA_11, TextButtonStyleName.HYBREA_14}) {
			TextButtonStyle style = skin.getStyle(name);
			// Both states must have drawables, and pressing must show a different one.
			assertTrue(style.up != null && style.down != null && style.down != style.up);
		}
		for (CustomSkin.FontColor color : CustomSkin.FontColor.values()) {
			// Every FontColor value must resolve to a colour in the skin.
			assertNotNull(color.name(), skin.getColor(color));
		}
	}

	/** The pack as PackedAsset names it, parsed as PackedAssetLoader does; its page is a png. */
	private static TextureAtlasData atlas(String pack) throws IOException {
		FileHandle file = Gdx.files.internal(PackedAsset.get(pack, null).getFileName());
		// Regions are read unflipped, with page paths relative to the atlas file's folder.
		TextureAtlasData data = new TextureAtlasData(file, file.parent(), false);
		for (TextureAtlasData.Page page : data.getPages()) {
			// Reading each page's header fails the test when a page is missing or is not a png.
			png(page.textureFile.path());
		}
		return data;
	}

	/**
	 * Finds the first region of that name, asserts its minimum size and returns it; a missing name
	 * fails the test.
	 */
	private static TextureAtlasData.Region assertRegion(TextureAtlasData atlas, String name, int minWidth, int minHeight) {
		for (TextureAtlasData.Region region : atlas.getRegions()) {
			if (region.name.equals(name)) {
				assertTrue(name, region.width >= minWidth && region.height >= minHeight);
				return region;
			}
		}
		throw new AssertionError("no region " + name);
	}

	/** Width and height from a png's header. */
	private static int[] png(String path) throws IOException {
		try (DataInputStream in = new DataInputStream(Gdx.files.internal(path).read())) {
			// 0x89504e47 is the first four bytes of the png signature. Skipping 12 bytes passes
			// the rest of the signature and the IHDR chunk's length and type, so the next two ints
			// are width and height.
			assertEquals(path, 0x89504e47, in.readInt());
			in.skipBytes(12);
			return new int[] {in.readInt(), in.readInt()};
		}
	}

	/**
	 * CustomSkin as KiwiGame.getSkin() makes it, except that each region's png is measured from its
	 * header rather than decoded (native), and its texture uploads nothing to the GL stand-in.
	 */
	private static class HeaderOnlySkin extends CustomSkin {
		HeaderOnlySkin(FileHandle file) {
			super(file);
		}

		@Override
		public <T> T optional(String name, Class<T> type) {
			// Only a TextureRegion not already in the skin is made here, so each region is made
			// once.
			if (type == TextureRegion.class && !has(name, type)) {
				try {
					// The region's png must sit in the skin folder under the region's name; a
					// missing file fails the test through the AssertionError below.
					int[] size = png(Config.ASSET_SKIN_DIR + "/" + name + ".png");
					add(name, new TextureRegion(new Texture(new SizeOnly(size[0], size[1]))), TextureRegion.class);
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}
			return super.optional(name, type);
		}
	}

	private static class SizeOnly implements TextureData {
		private final int width, height;

		SizeOnly(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/**
		 * Reported as compressed data, so the texture passes its upload to consumeCompressedData,
		 * which does nothing, rather than asking for a Pixmap.
		 */
		public TextureDataType getType() { return TextureDataType.Compressed; }
		public boolean isPrepared() { return true; }
		public void prepare() { }
		public Pixmap consumePixmap() { return null; }
		public boolean disposePixmap() { return false; }
		public void consumeCompressedData(int target) { }
		public int getWidth() { return width; }
		public int getHeight() { return height; }
		public Pixmap.Format getFormat() { return Pixmap.Format.RGBA8888; }
		public boolean useMipMaps() { return false; }
		public boolean isManaged() { return false; }
	}
}
