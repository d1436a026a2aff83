package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.type.EnumUtil;
import net.sf.jasperreports.engine.type.NamedEnum;

/**
 * Rendering types.
 * 
 */
public enum RenderTypeEnum implements NamedEnum
{
	/**
	 * Flash rendering.
	 */
	FLASH ("flash"),
	/**
	 * HTML 5 rendering.
	 */
	HTML5 ("html5");
	
	
	/**
	 * The lowercase name used for lookup, e.g. "html5" for HTML5.
	 */
	private final transient String name;
	
	
	private RenderTypeEnum(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the name of this enum value.
	 * 
	 * @return the name of this enum value
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the enum value corresponding to a given name.
	 * 
	 * @param name the name to match
	 * @return the enum value corresponding to the name
	 */
	public static RenderTypeEnum getByName(String name)
	{
		// Lookup runs through EnumUtil over all values, so "flash" yields FLASH.
		return EnumUtil.getEnumByName(values(), name);
	}
}
