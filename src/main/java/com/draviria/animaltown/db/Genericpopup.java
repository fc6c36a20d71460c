/*
 * Maps a row of the genericpopups table, which holds a title, message and character name tied to a
 * widget id. init loads every row into the static genericPopupData map keyed by widgetid, and
 * onExit empties it. getGenericPopupBasedOnId bypasses that map and queries AssetHelper directly
 * by row id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "genericpopups")
public class Genericpopup extends BaseDaoEnabled<Genericpopup, Integer> {
    
    @DatabaseField(columnName = "genericpopup_id", id = true)
    public int id;
    
    @DatabaseField(columnName = "widget_id")
    public String widgetid;

    @DatabaseField(columnName = "title")
    public String title;
    
    @DatabaseField(columnName = "message")
    public String message;

    @DatabaseField(columnName = "charactername")
    public String charactername;

    /**
     * One entry per widgetid. When several rows share a widgetid, the last one loaded replaces the
     * others.
     */
    public static Map<String, Genericpopup> genericPopupData = new HashMap<String, Genericpopup>();
    
    public Genericpopup(){
        
    }
    
    public Genericpopup(int id, String widgetid, String title, String message, String charactername){
        this.id = id;
        this.widgetid = widgetid;
        this.title = title;
        this.message = message;
        this.charactername = charactername;
    }
    
    public String getTitle(){
        return title;
    }
    
    public String getMessage(){
        return message;
    }
    
    public String getCharacterName(){
        return charactername;
    }

    public static List<Genericpopup> getGenericPopupDetails(){
        return AssetHelper.getAllGenericPopups();
    }

    /**
     * Any exception is printed and swallowed. A failure partway through leaves the map holding
     * only the rows added so far.
     */
    public static void init() {
        try {
        	List<Genericpopup> result = getGenericPopupDetails();
        	for (Genericpopup popupDetail : result) {
        		genericPopupData.put(popupDetail.widgetid, popupDetail);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the numeric id to a string for the lookup. Returns the popup's title, not its
     * message, or null when no row matches.
     */
    public static String getGenericPopupBasedOnId(int genericPopupId) {
    	Genericpopup popupDetail = AssetHelper.getGenericPopup("" + genericPopupId);
    	String message = popupDetail != null ? popupDetail.title : null;
    	return message;
    }

    public static void onExit() {
        genericPopupData.clear();
    }
}
