/*
 * Maps one name/value property of a user asset to an ORMLite row in user_asset_properties.
 * Alongside the stored columns, it keeps an in-memory isDirty flag that is raised when the value
 * is set or changed. setDirty clears the flag.
 */
package com.draviria.animaltown.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_asset_properties")
public class UserAssetProperty extends BaseDaoEnabled<UserAssetProperty, Long> {

	/**
	 * With generatedId, the database assigns this id on insert.
	 */
	@DatabaseField(columnName = "user_asset_property_id", generatedId = true)
	public long id;
	
	public static final String USER_ID_COLUMN = "user_id";
	@DatabaseField(columnName = USER_ID_COLUMN)
	public String userId;
	
	public static final String USER_ASSET_ID_COLUMN = "user_asset_id" ;
	@DatabaseField(columnName = USER_ASSET_ID_COLUMN)
	public long userAssetId;

	public static final String PROPERTY_NAME_COLUMN = "property_name" ;
	@DatabaseField(columnName = PROPERTY_NAME_COLUMN)
	private String propertyName;
	
	@DatabaseField(columnName = "property_value")
	private String propertyValue;
	
	/**
	 * This field has no DatabaseField annotation, so it is never stored. Rows loaded through the
	 * no-argument constructor start clean.
	 */
	private boolean isDirty = false;
	
	public UserAssetProperty() {
		
	}
	
	public UserAssetProperty(long userAssetId, String name, String value) {
		this.userAssetId = userAssetId;
		this.propertyName = name;
		this.propertyValue = value;
		this.isDirty = true;
	}
	/**
	 * The value is replaced and marked dirty only if it differs or the current value is null. With
	 * "3" stored, updateProperty("3") changes nothing. With null stored, even updateProperty(null)
	 * marks the property dirty.
	 */
	public void updateProperty(String value) {
		if (this.propertyValue==null || this.propertyValue.equals(value) == false) {
			this.propertyValue = value;
			this.isDirty = true;
		}
	}
	
	@Override
	public String toString() {
		return this.propertyName + " : " + this.propertyValue;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	/**
	 * Unlike updateProperty, this setter leaves the dirty flag unchanged.
	 */
	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

}
