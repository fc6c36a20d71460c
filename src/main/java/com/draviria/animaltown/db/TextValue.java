/*
 * Maps rows of the text_values table, keyed by a string id. findAllByType passes the type to
 * AssetHelper.getAll as a filter on the type column, and callers read each row through getValue.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.List;

/**
 * Text values that can be looked up by type.
 */
@DatabaseTable(tableName = "text_values")
public class TextValue extends BaseDaoEnabled<TextValue, String>{
	
	@DatabaseField(columnName = "text_value_id", id = true)
	private String id;
	
	@DatabaseField
	private String type;
	
	@DatabaseField
	private String value;

	public String getId() {
		return id;
	}
	
	public String getValue(){
		return value;
	}
	
	public static List<TextValue> findAllByType(String type) {
		// The literal "type" must stay equal to the column name of the type field.
		return AssetHelper.getAll(TextValue.class,"type",type);
	}
	
	

}
