/*
 * Full-screen picker for one of 33 alliance insignias, laid out as hex buttons four to a row in a
 * scroll pane below a title bar. The caller passes the index to pre-check and the create popup
 * that owns the choice. Clicking an icon reads its index from the widget id suffix and passes it
 * to that popup. It then checks only that button and stashes the picker.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.IconButton;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class AllianceSelectInsigniaPopUp extends PopUp {
    private IconButton[] buttons;
    /**
     * Index of the checked insignia, between 0 and 32.
     */
    int selected = 0;
    AllianceCreatePopUp allianceCreatePopUp;
    private VerticalContainer insigniaContainer;
	
	private static UiAsset getTitleBgAsset(){
    	return UiAsset.get("ui/alliance/bgtitlepatch.png", 0, 0, 644, 59, false);
    }
    
    private static UiAsset getReturnButtonAsset(){
    	return UiAsset.get("ui/alliance/btnback2.png", 0, 0, 61, 60, false);
    }
    
    public static UiAsset getHexButtonAsset() {
		return UiAsset.get("ui/alliance/btnoctgn.png", 0, 0, 125, 125, false);
	}
	
    public static UiAsset getHexButtonAsset_H() {
		return UiAsset.get("ui/alliance/btnoctgnh.png", 0, 0, 125, 125, false);
	}	
    
    /**
     * Gives you the asset for one of the insignias. Just tell us the ID number and we'll do the rest
     */
    public static UiAsset getInsigniaImage(int i) {
		return UiAsset.get("ui/alliance/insignia/iconinsignia"+i+".png", 0, 0, 106, 106, false);
	}	
    
    public AllianceSelectInsigniaPopUp(int defaultSelected , AllianceCreatePopUp allianceCreatePopup) {
        super(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT, WidgetId.ALLIANCE_SELECT_INSIGNIA_POP_UP);
        selected = defaultSelected;
        allianceCreatePopUp = allianceCreatePopup;
        
        Container bottomContainer = new Container();
        insigniaContainer = new VerticalContainer(); 
        
        Container titleContainer = new Container(getTitleBgAsset());
        titleContainer.addLabel(UiText.ALLIANCE_SELECT_INSIGNIA_TITLE.getText(), titleLabelStyle).expand();

		add(titleContainer).top();
        
		// The buttons must exist before the scroll pane below wraps insigniaContainer.
		addReturnButton();
		addInsigniaImages();
		
		ScrollPane scrollPane = new ScrollPane(insigniaContainer);
		bottomContainer.add(scrollPane);
		
        // The scroll area fills the height left under the title bar, less a gap of TEN.
        add(bottomContainer).width(Config.UI_VIEWPORT_WIDTH).height(Config.UI_VIEWPORT_HEIGHT - titleContainer.getHeight() -UIProperties.TEN.getValue()).expand().fill();
    }
    
    public AllianceSelectInsigniaPopUp(AllianceCreatePopUp allianceCreatePopup) {
        // With no default given, insignia 0 is pre-checked.
        this(0  , allianceCreatePopup);
    }
    
    private void addInsigniaImages(){    	
    	Container imageContainer = new Container();
    	imageContainer.setListener(this);
    	buttons = new IconButton[33];
    	for(int i=0; i < buttons.length; i++) {    		
    		// A new row starts at indexes 0, 4, 8 and so on, so the 33 buttons form nine rows and
    		// the last row holds one button.
    		if(i % 4 == 0){
    			imageContainer.row();
    		}
    		// The index is carried as the widget id suffix, and click parses it back to find the
    		// chosen insignia.
    		IconButton button = imageContainer.addIconButton(getHexButtonAsset(), getHexButtonAsset_H(), getHexButtonAsset_H(), WidgetId.ALLIANCE_SELECT_INSIGNIA_ICON.setSuffix("" + i), "", KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE), getInsigniaImage(i) , 1f , 1f).getWidget();    		
			buttons[i] = button;
			// An out-of-range default leaves every button unchecked.
			if (i == selected) button.setChecked(true);
    	}
    	insigniaContainer.add(imageContainer).expand();
    }
    
    private void addReturnButton(){
		Container returnButton = new Container(PowerUpPopUp.getCloseButtonBgAsset()){

			@Override
			public void draw(SpriteBatch batch, float parentAlpha) {
				// The shared background texture is flipped on both axes just for this draw and
				// flipped back right after, so other users of the asset still see it the normal
				// way.
				backgroundAsset.getAsset().flip(true, true);
				super.draw(batch, parentAlpha);
				backgroundAsset.getAsset().flip(true, true);
			}
			
		};
		returnButton.setListener(this);
		returnButton.addTextButton(getReturnButtonAsset(), getReturnButtonAsset(), WidgetId.CLOSE_BUTTON, "", KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).expand().bottom().left().padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.FOUR.getValue());
		returnButton.setX(0);
		returnButton.setY(0);
		// Added as a plain actor at the origin, so it sits in the bottom-left corner outside the
		// table layout.
		addActor(returnButton);
    }   
   
    @Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
			case CLOSE_BUTTON:
				this.stash();
				break;
			case ALLIANCE_SELECT_INSIGNIA_ICON:
				// The suffix was set from the loop index, so it parses to a number from 0 to 32.
				int index = Integer.valueOf(widgetId.getSuffix());
				selected = index;
				allianceCreatePopUp.setSelectedImage(selected);
				// Every other button is unchecked, so only one insignia stays checked.
				for(int i=0;i<buttons.length;i++) {
					if (i == index) {
						buttons[i].setChecked(true);
					} else {
						buttons[i].setChecked(false);
					}
				}				
				this.stash();
				break;
		}
	}


	@Override
	protected void pushRequiredTextureAssets() {
	}
   
}
