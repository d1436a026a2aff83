/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;


public class ClientJobSimpleTrigger
{
	private Integer startType;
	private Integer occurrenceCount;

	public Integer getStartType()
	{
		return startType;
	}

	public void setStartType(Integer startType)
	{
		this.startType = startType;
	}

	public Integer getOccurrenceCount()
	{
		return occurrenceCount;
	}

	public void setOccurrenceCount(Integer occurrenceCount)
	{
		this.occurrenceCount = occurrenceCount;
	}
}
