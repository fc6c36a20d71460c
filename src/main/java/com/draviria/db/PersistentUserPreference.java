/*
 * Maps one named preference row in persistent_user_preferences, keyed by name, with a string and a
 * boolean stored in separate columns. Each constructor fills only one of the two, leaving the
 * other null or false. The DAO field has no column.
 */
package com.draviria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "persistent_user_preferences")
public class PersistentUserPreference extends BaseDaoEnabled<PersistentUserPreference, String> {

	@DatabaseField(columnName = "name", id = true)
	public String name;
	@DatabaseField(columnName = "value")
	public String value;
	@DatabaseField(columnName = "bvalue")
	public boolean bvalue;

	protected Dao<PersistentUserPreference, String> userPreference;	
	
	public PersistentUserPreference()
	{
	}
	
	public PersistentUserPreference(String _name, String _value)
	{
		this.name = _name;
		this.value = _value;
	}	 
	
	public PersistentUserPreference(String _name, boolean _value)
	{
		this.name = _name;
		this.bvalue = _value;
	}			
}
