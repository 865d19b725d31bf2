/*
 * Stores named, typed settings (boolean, int or float) in a key-sorted map and lets callers read,
 * change, parse and dump them. No method here adds a key. Every setter and the string parser
 * change only an existing key, and only when its stored type matches; otherwise they return false.
 * Getters fall back to false, 0 or 0f when the key is missing or the type differs.
 */
package com.calterix.android.locator.base;

import java.util.TreeMap;

public class FunctionSettings {
	/**
	 * Typed value cell: type decides which getter and setter apply, and a mismatch yields the
	 * default or false instead of a cast.
	 */
	public class SetEntry {
		public Object value;
		public int type;
		public static final int UNDEF = 0;
		public static final int BOOL = 1;
		public static final int INT = 2;
		public static final int FLOAT = 3;
		public String key;
		
		/**
		 * value must be of the boxed class for type (Boolean, Integer or Float), because the typed
		 * getters cast it without checking.
		 */
		public SetEntry(int type, Object value) {
			super();
			this.type = type;
			this.value = value;
		}
		public SetEntry(boolean value) {
			super();
			this.type = BOOL;
			this.value = new Boolean(value);
		}
		public SetEntry(int value) {
			super();
			this.type = INT;
			this.value = new Integer(value);
		}
		public SetEntry(float value) {
			super();
			this.type = FLOAT;
			this.value = new Float(value);
		}
		public boolean getBoolean(){
			if(type==BOOL)
				return (Boolean)(value);
			else
				return false;
		}
		public int getInt(){
			if(type==INT)
				return (Integer)(value);
			else
				return 0;
		}
		public float getFloat(){
			if(type==FLOAT)
				return (Float)(value);
			else
				return 0f;
		}

		public boolean setBoolean(boolean value){
			if(type==BOOL){
				this.value = new Boolean(value);
				return true;
			} else {
				return false;
			}
		}
		public boolean setInt(int value){
			if(type==INT){
				this.value = new Integer(value);
				return true;
			} else {
				return false;
			}
		}
		public boolean setFloat(float value){
			if(type==FLOAT){
				this.value = new Float(value);
				return true;
			} else {
				return false;
			}
		}
	}

	protected TreeMap<String, SetEntry> params = new TreeMap<String, SetEntry>();

	public FunctionSettings() {
	}


	/**
	 * One line per entry in ascending key order: the key, two spaces, then the value's toString.
	 * For example, key gain holding FLOAT 1.5 gives "gain  1.5". An empty map gives an empty
	 * array.
	 */
	public String[] dumpSettings(){
		String[] res = new String[params.size()];
		int indx = 0;
		for (String key:params.keySet()) {
			SetEntry set = params.get(key);
			String line = key + "  ";
			line += set.value;
			res[indx] = line;
			indx++;
		}
		
		return res;
	}
	
	
	public boolean getBoolean(String name){
		if(params.containsKey(name)){
			SetEntry set = params.get(name);
			return set.getBoolean();
		}else{
			return false;
		}
	}
	
	public int getInt(String name){
		if(params.containsKey(name)){
			SetEntry set = params.get(name);
			return set.getInt();
		}else{
			return 0;
		}
	}
	
	public float getFloat(String name){
		if(params.containsKey(name)){
			SetEntry set = params.get(name);
			return set.getFloat();
		}else{
			return 0f;
		}
	}
	
	public boolean setBoolean(String name, boolean value){
		if(params.containsKey(name)){
			SetEntry set = params.get(name);
			if(set.setBoolean(value)){
				// The entry object was already changed in place by set.setBoolean, so this put
				// stores the same object again.
				params.put(name, set);
				return true;
			} else{
				return false;
			}
		}
		return false;
	}

	public boolean setInt(String name, int value){
		if(params.containsKey(name)){
			SetEntry set = params.get(name);
			if(set.setInt(value)){
				params.put(name, set);
				return true;
			} else{
				return false;
			}
		}
		return false;
	}
	
	public boolean setFloat(String name, float value){
		if(params.containsKey(name)){
			SetEntry set = params.get(name);
			if(set.setFloat(value)){
				params.put(name, set);
				return true;
			} else{
				return false;
			}
		}
		return false;
	}

	/**
	 * Parses value by the stored entry's type and writes it only when it differs from the current
	 * value, returning true just in that case. A missing key, an UNDEF entry, unparsable text or
	 * an equal value all return false. Boolean.parseBoolean does not throw; it maps anything but
	 * "true" in any letter case to false.
	 */
	public boolean doApplyAndReturnChanged(String name, String value) {
		if (!params.containsKey(name)) {
			return false;
		}
		
		SetEntry set = params.get(name);
		try {
			if (set.type == SetEntry.BOOL) {
				boolean val = Boolean.parseBoolean(value);
				if (val == set.getBoolean()) {
					return false;
				}
				// Autoboxing keeps value a Boolean, Integer or Float, matching the class the typed
				// getters cast to.
				set.value = val;
				params.put(name, set);
				return true;
			} else if (set.type == SetEntry.INT) {
				int val = Integer.parseInt(value);
				if (val == set.getInt()) {
					return false;
				}
				set.value = val;
				params.put(name, set);
				return true;
			} else if (set.type == SetEntry.FLOAT) {
				// accept a comma as decimal separator
				value = value.replace(',', '.');
				// After the replace, "1,5" parses to 1.5; text that still fails throws
				// NumberFormatException, which the catch below turns into false.
				float val = Float.parseFloat(value);
				// Exact float comparison: "0.10" against a stored 0.1 parses to the same float and
				// counts as unchanged.
				if (val == set.getFloat()) {
					return false;
				}
				set.value = val;
				params.put(name, set);
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
}
