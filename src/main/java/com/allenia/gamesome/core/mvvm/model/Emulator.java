/*
 * Builds an emulator launch description from an XML configuration. The constructor copies the
 * top-level name, package, component, action, data type and category values. It then wraps each
 * "extra" sub-node in an EmulatorExtra holding a key, a value and a type. The launcher reads these
 * fields to build its intent, and hasExtras tells it whether that list is empty.
 */
package com.allenia.gamesome.core.mvvm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Emulator model class.
 */
public class Emulator implements Serializable {
    public String name;
    public String packageName;
    public String componentName;
    public String action;
    public String dataType;
    public String category;
    public String alias;
    /**
     * Filled by the constructor in the order the extra nodes appear in the XML, and empty when the
     * configuration has none.
     */
    public ArrayList<EmulatorExtra> extras = new ArrayList<EmulatorExtra>();

    /**
     * Emulator constructor.
     *
     * @param emulatorConfig Emulator XML configuration object.
     */
    public Emulator(XMLConfiguration emulatorConfig) {
        this.name = emulatorConfig.getString("name");
        this.packageName = emulatorConfig.getString("package_name");
        this.componentName = emulatorConfig.getString("component_name");
        this.action = emulatorConfig.getString("action");
        this.dataType = emulatorConfig.getString("data_type");
        this.category = emulatorConfig.getString("category");

        // Extracting Extras
        List<HierarchicalConfiguration> xmlExtras = emulatorConfig.configurationsAt("extra");
        for (HierarchicalConfiguration extra : xmlExtras) {
            this.extras.add(new EmulatorExtra(extra));
        }
    }

    /**
     * Determine if the emulator has extras.
     *
     * @return Boolean value
     */
    public boolean hasExtras() {
        return this.extras.size() > 0;
    }

    /**
     * Emulator extras class.
     */
    public class EmulatorExtra implements Serializable {
        public String key;
        public String value;
        public String type;

        /**
         * Reads key, value and type from one extra sub-node; the launcher substitutes placeholders
         * in value and picks the intent extra's kind from type.
         */
        public EmulatorExtra(HierarchicalConfiguration extra) {
            this.key = extra.getString("key");
            this.value = extra.getString("value");
            this.type = extra.getString("type");
        }
    }
}
