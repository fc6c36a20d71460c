/*
 * Maps one row of asset_skin_properties, a name and value attached to an asset skin, and builds
 * the text that VerifiableDaoEnabled asks for in getMD5HashString.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "asset_skin_properties")
public class AssetSkinProperty extends VerifiableDaoEnabled<AssetSkinProperty, Integer>{

	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField
	public String propertyValue;
	
	@DatabaseField
	public String propertyName;
	
	@DatabaseField(columnName = "asset_skin_id", foreign = true)
	public AssetSkin assetSkin;

	@Override
	public String getMD5HashString() {
		// Because propertyValue is a String, the int id is joined as text rather than added: id 7,
		// value "2" and name "x" give "72x" followed by the skin id. assetSkin must be set.
		return this.id+this.propertyValue+this.propertyName+this.assetSkin.id;
	}	
}
