/*
 * Extends the libGDX skin so that, when the game isn't using local fonts, styles fetched from it
 * carry generated international bitmap fonts instead of the skin's own. The constructor builds
 * those fonts and dispose releases them, so a skin instance owns their lifetime. Style lookups,
 * including most helper getters, go through the overridden get. Unless the public useOrigFont flag
 * is set, get swaps the font on a copy of the style. The next get that keeps the skin font resets
 * that flag, so one request affects one lookup. Texture regions not declared in the skin are
 * loaded from PNG files on first request.
 */
package com.draviria.animaltown.ui;

import static com.draviria.animaltown.intl.IntlFontGenerator.INTL_MINI_BITMAP_FONT_SIZE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.intl.IntlFontGenerator;
import com.draviria.animaltown.util.Utility;

public class CustomSkin extends Skin {

    /**
     * Added to a font's truncated cap height before an intl font size is chosen; the constructor
     * doubles it to 8 in high resolution.
     */
    private int padding = 4;

    // When set, the next style lookup keeps the skin's own font; reset after that lookup
    public boolean useOrigFont = false;
    /**
     * Each constant names a color in the skin: getColor looks it up by the constant's name passed
     * through Utility.toLowerCase.
     */
    public enum FontColor {
        CUSTOMBROWN, WHITE, BLUE, CUSTOMRED, CUSTOMBLUE, OILORANGE, GOLDYELLOW, TIMERBLUE, CUSTOMBLUELIGHT, CUSTOMBLUEDARK, CRYSTALGREEN, CUSTOMCYAN,SEMIWHITE
    }

    // Font weight is supported for Intl languages, not others
    public enum FontWeight {
        BOLD, NORMAL, SHADOW, EXTRABOLD
    }

    public CustomSkin(FileHandle skinFile) {
        super(skinFile);
        // High-resolution skins get double padding, so a cap height of 20 gives 28 rather than 24
        // before size correction.
        if (Config.HIGH_RESOLUTION) {
            padding*=2;
        }
        // Intl fonts must exist before any get call asks for them, which can happen as soon as
        // widgets are built from this skin.
        if (!IntlFontGenerator.isLocalFont()) {
            IntlFontGenerator.createIntlBitmapFonts();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        IntlFontGenerator.cleanIntlFonts();
    }

    @Override
    public <T> T get(String name, Class<T> type) {
        // Returns the style registered under the name; that object is shared by all callers, so
        // the intl branch changes a new copy rather than it.
        Object o = super.get(name, type);
        if (!IntlFontGenerator.isLocalFont() && !useOrigFont) {
            if (type == TextButtonStyle.class) {
                TextButtonStyle tbs;
                // Size is the truncated cap height plus padding, e.g. cap height 10.7 with padding
                // 4 gives 14, which getCorrectIntlFontSize then adjusts; every swapped style uses
                // the EXTRABOLD weight.
                int fontSize = IntlFontGenerator.getCorrectIntlFontSize(((int) (((TextButtonStyle) o).font
                                .getCapHeight()) + padding));
                tbs = new TextButtonStyle((TextButtonStyle) o);
                tbs.font = IntlFontGenerator.getIntlFont(fontSize, FontWeight.EXTRABOLD);
                o = tbs;
            } else if (type == LabelStyle.class) {
                int fontSize = IntlFontGenerator.getCorrectIntlFontSize(((int) (((LabelStyle) o).font
                                .getCapHeight()) + padding));
                LabelStyle labelStyle = new LabelStyle((LabelStyle) o);
                labelStyle.font = IntlFontGenerator.getIntlFont(fontSize, FontWeight.EXTRABOLD);
                o = labelStyle;
            } else if (type == TextFieldStyle.class) {
                int fontSize = IntlFontGenerator.getCorrectIntlFontSize(((int) (((TextFieldStyle) o).font
                        .getCapHeight()) + padding));
                TextFieldStyle textStyle= new TextFieldStyle((TextFieldStyle) o);
                textStyle.font = IntlFontGenerator.getIntlFont(fontSize, FontWeight.EXTRABOLD);
                o = textStyle;
            }
        } else {
            // Here the skin font is kept, so its texture is switched to linear filtering; this
            // changes the shared texture for every user of that font.
            if (type == LabelStyle.class) {
                ((LabelStyle) o).font.getRegion().getTexture()
                        .setFilter(TextureFilter.Linear, TextureFilter.Linear);
            } else if (type == TextButtonStyle.class) {
                ((TextButtonStyle) o).font.getRegion().getTexture()
                        .setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }
            // Clearing here makes a useOrigFont request last one lookup; in the intl branch the
            // flag is already false, so there is nothing to clear.
            useOrigFont = false;
        }
        return (T) o;
    }

    // Regions missing from the skin are loaded from the skin directory on demand
    @Override
    public <T> T optional(String name, Class<T> type) {
        // has() checks the skin's own registry, so a region is loaded once and later calls find
        // the entry added below.
        if (type == TextureRegion.class && !has(name, type)) {
            FileHandle handle = Gdx.files
                    .internal(Config.ASSET_SKIN_DIR + "/" + name + ".png");
            // The texture is created in the configured format without mipmaps, and the region
            // covers the whole image.
            TextureRegion region = new TextureRegion(new Texture(handle, Config.TEXTURE_FORMAT, false));
            add(name, region, TextureRegion.class);
        }
        // For names still absent, such as non-region types missing from the skin, the base lookup
        // yields null.
        return super.optional(name, type);
    }

    public LabelStyle getStyle(LabelStyleName labelStyleName) {
        return get(labelStyleName.getName(), LabelStyle.class);
    }

    /**
     * The flag set here is consumed and cleared by the get call that follows.
     */
    public LabelStyle getStyle(LabelStyleName labelStyleName, boolean useEngFont) {
        useOrigFont = useEngFont;
        return get(labelStyleName.getName(), LabelStyle.class);
    }

    public TextButtonStyle getStyle(TextButtonStyleName textButtonStyleName, boolean useEngFont) {
        useOrigFont = useEngFont;
        return get(textButtonStyleName.getName(), TextButtonStyle.class);
    }

    /**
     * With local fonts the returned style gets only the color and no font; otherwise the font
     * comes straight from the generator at the requested size and weight, bypassing get.
     */
    public LabelStyle getLabelStyle(int requiredSize, FontWeight weight, FontColor color) {
        BitmapFont font = null;
        if (!IntlFontGenerator.isLocalFont()) {
            font = IntlFontGenerator.getIntlFont(requiredSize, weight);
        }
        return new LabelStyle(font, getColor(color));
    }

    public LabelStyle getHybrea14LabelStyle(FontColor color, boolean useEngFont) {
        useOrigFont = useEngFont;
        return getHybrea14LabelStyle(color);
    }

    /**
     * In intl mode the label uses the mini intl font regardless of the 14 in the name; otherwise
     * the skin's HYBREA_14 font is reused through getStyle, whose get call also clears
     * useOrigFont.
     */
    public LabelStyle getHybrea14LabelStyle(FontColor color) {
        LabelStyle style;
        if (!IntlFontGenerator.isLocalFont() && !useOrigFont) {
            BitmapFont font = IntlFontGenerator.getIntlFont(INTL_MINI_BITMAP_FONT_SIZE, FontWeight.EXTRABOLD);
            style = new LabelStyle(font, getColor(color));
        } else {
            style = new LabelStyle(getStyle(LabelStyleName.HYBREA_14).font, getColor(color));
        }
        return style;
    }

    /**
     * The font comes through get, so it is already swapped or filtered; only the color is
     * replaced, in a new style.
     */
    public LabelStyle getStyle(LabelStyleName labelStyleName, FontColor color) {
        LabelStyle originStyle = getStyle(labelStyleName);
        return new LabelStyle(originStyle.font, getColor(color));
    }

    public LabelStyle getStyle(LabelStyleName labelStyleName, FontColor color, boolean useEngFont) {
        LabelStyle originStyle = getStyle(labelStyleName, useEngFont);
        return new LabelStyle(originStyle.font, getColor(color));
    }

    public TextButtonStyle getStyle(TextButtonStyleName textButtonStyleName) {
        return get(textButtonStyleName.getName(), TextButtonStyle.class);
    }

    public LabelStyle getHybrea11LabelStyle(FontColor color, boolean useEngFont) {
        useOrigFont = useEngFont;
        return getHybrea11LabelStyle(color);
    }

    /**
     * Same choice as the 14 variant, with HYBREA_11 as the skin fallback.
     */
    public LabelStyle getHybrea11LabelStyle(FontColor color) {
        LabelStyle style;
        if (!IntlFontGenerator.isLocalFont() && !useOrigFont) {
            BitmapFont font = IntlFontGenerator.getIntlFont(INTL_MINI_BITMAP_FONT_SIZE, FontWeight.EXTRABOLD);
            style = new LabelStyle(font, getColor(color));
        } else {
            style = new LabelStyle(getStyle(LabelStyleName.HYBREA_11).font, getColor(color));
        }
        return style;
    }

    /**
     * There is no overload that sets useOrigFont for this size, so the skin-font branch depends on
     * the flag already being set.
     */
    public LabelStyle getHybrea18LabelStyle(FontColor color) {
        LabelStyle style;
        if (!IntlFontGenerator.isLocalFont() && !useOrigFont) {
            BitmapFont font = IntlFontGenerator.getIntlFont(INTL_MINI_BITMAP_FONT_SIZE, FontWeight.EXTRABOLD);
            style = new LabelStyle(font, getColor(color));
        } else {
            style = new LabelStyle(getStyle(LabelStyleName.HYBREA_18).font, getColor(color));
        }
        return style;
    }

    public TextButtonStyle getHybrea14TextButtonStyle(FontColor color,boolean useEngFont) {
        useOrigFont = useEngFont;
        return getHybrea14TextButtonStyle(color);
    }

    /**
     * The intl branch starts from an empty style, so only font and color are set and no button
     * drawables; the other branch copies the skin's HYBREA_14 button style, drawables included.
     */
    public TextButtonStyle getHybrea14TextButtonStyle(FontColor color) {
        TextButtonStyle tbs;
        if (!IntlFontGenerator.isLocalFont() && !useOrigFont) {
            tbs = new TextButtonStyle();
            tbs.font = IntlFontGenerator.getIntlFont(INTL_MINI_BITMAP_FONT_SIZE, FontWeight.EXTRABOLD);
        } else {
            tbs = new TextButtonStyle(getStyle(TextButtonStyleName.HYBREA_14));
        }
        tbs.fontColor = getColor(color);
        return tbs;

    }

    public TextButtonStyle getHybrea11TextButtonStyle(FontColor color, boolean useEngFont) {
        useOrigFont = useEngFont;
        return getHybrea11TextButtonStyle(color);
    }

    /**
     * Mirrors the 14 variant, with the HYBREA_11 button style as the copied source.
     */
    public TextButtonStyle getHybrea11TextButtonStyle(FontColor color) {
        TextButtonStyle tbs;
        if (!IntlFontGenerator.isLocalFont() && !useOrigFont) {
            tbs = new TextButtonStyle();
            tbs.font = IntlFontGenerator.getIntlFont(INTL_MINI_BITMAP_FONT_SIZE, FontWeight.EXTRABOLD);
        } else {
            tbs = new TextButtonStyle(getStyle(TextButtonStyleName.HYBREA_11));
        }
        tbs.fontColor = getColor(color);
        return tbs;
    }

    public Color getColor(FontColor color) {
        return super.getColor(Utility.toLowerCase(color.name()));
    }
}
