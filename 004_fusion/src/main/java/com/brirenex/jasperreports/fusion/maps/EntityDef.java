package com.brirenex.jasperreports.fusion.maps;

/**
 * Objects of this class hold map entity definitions used in the report design.
 */
public class EntityDef {
	
	/**
	 * internalId is the key used when merging definitions. Short and long names may stay null.
	 */
	private String internalId;
	private String shortName;
	private String longName;
	
	public EntityDef() {
	}
	
	public EntityDef(String internalId, String shortName, String longName) {
		this.internalId = internalId;
		this.shortName = shortName;
		this.longName = longName;
	}

	/**
	 * @return the internalId
	 */
	public String getInternalId() {
		return internalId;
	}

	/**
	 * @return the shortName
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @return the longName
	 */
	public String getLongName() {
		return longName;
	}

	/**
	 * @param internalId the internalId to set
	 */
	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	/**
	 * @param shortName the shortName to set
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * @param longName the longName to set
	 */
	public void setLongName(String longName) {
		this.longName = longName;
	}
	
}
