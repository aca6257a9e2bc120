package com.allenia.gamesome.v2.core.mvvm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * One emulator definition read from an XML config. EmulatorExtra is a non-static inner class, so
 * serializing an extra also serializes its enclosing Emulator.
 */
public class Emulator implements Serializable {

	public String name;		// Name to use on the app
	public String alias;		// Alias of the emulator
	public String packageName;		// Emulator's package name
	public String componentName;	// Emulator's launch component name
	public String action;			// Intent action to use when launching the game
	public String category;			// Intent category for the intent
	public String dataType;			// Data type for game's data. Leave blank for normal file
	public ArrayList<EmulatorExtra> extras = new ArrayList<EmulatorExtra>();

	public Emulator(XMLConfiguration config) {
		// Keys missing from the XML come back as null; the launcher treats a null category or
		// data_type as not set. alias is not read here.
		name = config.getString("name");
		packageName = config.getString("package_name");
		componentName = config.getString("component_name");
		action = config.getString("action");
		dataType = config.getString("data_type");
		category = config.getString("category");
		
		// Each <extra> element becomes one EmulatorExtra, kept in file order.
		List<HierarchicalConfiguration> extraFields = config.configurationsAt("extra");
		for (HierarchicalConfiguration confKey : extraFields)
			extras.add(new EmulatorExtra(confKey));
		
	}
		
	/**
	 * True when at least one <extra> element was present.
	 */
	public boolean hasExtras() {
		return extras.size() > 0;
	}
	
	public class EmulatorExtra implements Serializable  {
		public String key;
		public String value;
		public String type;
		
		public EmulatorExtra(HierarchicalConfiguration config) {
			key = config.getString("key");
			value = config.getString("value");
			type = config.getString("type");
		}
		
	}
	
}
