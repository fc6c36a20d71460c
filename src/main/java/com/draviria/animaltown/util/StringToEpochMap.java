/*
 * Maps named keys to epoch seconds that are read lazily from public String fields of an owner
 * object. The keys are registered with null values at construction. The first getValue for a key
 * looks up the owner's field of the same name through reflection, parses it, and caches the
 * result. A missing field, a null field or a parse failure all cache 0.
 */
package com.draviria.animaltown.util;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

public class StringToEpochMap extends HashMap<String, Long>{
	Object parent = null;

	public StringToEpochMap (Object owner, String... args){
		parent = owner;
		for(String arg: args){
			this.put(arg, null);
		}
	}

	public long getValue(String key){
		if(!this.containsKey(key)){
			// The sentinel -1 is returned only for keys that were never registered.
			return -1l;
		}
		
		if(this.get(key) != null){
			return this.get(key);
		}

		try {
			// getField finds only public fields, so each key must name a public field of the
			// owner. A non-public field lands in the catch and caches 0.
			Field f = parent.getClass().getField(key);
			String field  = (String) f.get(parent);
			if(field == null){
				this.put(key, 0l);
				return this.get(key);
			}
            // Date.parse returns milliseconds, so dividing by 1000 gives seconds. For example,
            // 1500000 becomes 1500.
            this.put(key, Date.parse(field)/1000);
			return this.get(key);
		} catch (Exception e) {
			e.printStackTrace();
			this.put(key, 0l);
            return this.get(key);
		} 
	}
}
