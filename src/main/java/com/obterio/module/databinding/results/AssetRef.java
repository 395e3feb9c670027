/*
 * Simple XML binding for an element with id, usage and lang attributes, all three required;
 * strict=false lets parsing skip anything else.
 */
package com.obterio.module.databinding.results;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class AssetRef implements Serializable {


	
	@Attribute(name = "id", required = true)
	private String id = null;
	
	@Attribute(name = "usage", required = true)
	private String usage = null;

    /**
     * Stop.getAssetRefList compares this value against the requested language; because it is
     * required, parsed refs always carry one.
     */
    @Attribute(name = "lang", required = true)
    private String lang = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsage() {
		return usage;
	}

    public String getLang() {
        return lang;
    }

	public void setUsage(String usage) {
		this.usage = usage;
	}

	@Override
	public String toString() {
		return "AssetRef [id=" + id + ", usage=" + usage + "]";
	}
}
