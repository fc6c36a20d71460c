/*
 * A Label that can pass its text through IntlTranslation and draw a one-pixel drop shadow beneath
 * itself. It never receives touches. The translate flag is fixed at construction and applies to
 * every later setText(CharSequence). previousColor keeps the last tint given to setColor(Color),
 * so draw can put it back after the shadow pass.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.util.Utility;

public class CustomLabel extends Label{
    boolean drawShadow=false;
    private boolean translate=false;
    private Color shadowColor;
    /**
     * Only tints passed through setColor(Color) are recorded here, and draw restores this value
     * after each shadow pass.
     */
    private Color previousColor=new Color(1, 1, 1, 1);

    public CustomLabel(String text, LabelStyle style, boolean translate) {
        super(translate ? IntlTranslation.getTranslation(text) : text, style);
        this.translate = translate;
        setTouchable(Touchable.disabled);
    }
    public CustomLabel(CharSequence text, LabelStyle style) {
        this(text.toString(), style, false);
    }

    public CustomLabel drawShadow(Color shadowColor){
        this.drawShadow=true;
        this.shadowColor=shadowColor;
        return this;
    }

    @Override
    public void setColor(Color tint) {
        super.setColor(tint);
        // The caller's Color object itself is kept, not a copy.
        previousColor = tint;
    }

    public String toString(){
        return "CustomLabel : " + getText();
    }

    public void setText(String newText, boolean needTranslation, boolean upperCase,boolean lowerCase){
        if(needTranslation){
            // The setText call below goes through the override, which translates again when the
            // label was built with translate set. When upperCase and lowerCase are both true,
            // lowercase wins because it runs last.
            newText = IntlTranslation.getTranslation(newText);
        }
        if(upperCase){
            newText = Utility.toUpperCase(newText);
        }
        newText = lowerCase ? Utility.toLowerCase(newText) : newText;
        setText(newText);
    }

    @Override
    public void setText(CharSequence newText){
        super.setText(translate ? IntlTranslation.getTranslation(newText.toString()) : newText);
    }

    @Override
        public void draw(SpriteBatch batch, float parentAlpha) {

        if(drawShadow){
            Color prevStyleFontColor = getStyle().fontColor;
            // The style font color is cleared for the shadow pass so the text is tinted by
            // shadowColor instead, and it is restored right after.
            getStyle().fontColor = null;

            super.setColor(shadowColor);
            // The shadow sits one pixel right and one pixel down, since y grows upward. The shift
            // is undone afterwards so the label's position is unchanged.
            this.setX(this.getX() + 1);
            this.setY(this.getY() - 1);
            super.draw(batch, parentAlpha);

            super.setColor(previousColor);
            this.getStyle().fontColor = prevStyleFontColor;
            this.setX(this.getX() - 1);
            this.setY(this.getY() + 1);
        }
        // The normal pass runs last so the text covers its shadow.
        super.draw(batch, parentAlpha);
    }
}
