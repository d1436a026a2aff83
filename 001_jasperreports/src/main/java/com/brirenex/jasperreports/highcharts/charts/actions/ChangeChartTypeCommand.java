/*
 * Undoable command that sets a chart component's type to the requested one and remembers the
 * previous type so it can be restored.
 */
package com.brirenex.jasperreports.highcharts.charts.actions;

import com.brirenex.jasperreports.highcharts.charts.StandardChartComponent;

import net.sf.jasperreports.web.commands.Command;
import net.sf.jasperreports.web.commands.CommandException;

public class ChangeChartTypeCommand implements Command 
{
	private static final long serialVersionUID = 1L;

	protected StandardChartComponent chartComponent;
	protected ChangeChartTypeData changeChartTypeData;
	protected String oldChartType;

	public ChangeChartTypeCommand(StandardChartComponent chartComponent, ChangeChartTypeData changeChartTypeData) 
	{
		this.chartComponent = chartComponent;
		this.changeChartTypeData = changeChartTypeData;
	}

	/**
	 * Captures the old type before overwriting it. Undo restores that value, and redo reapplies
	 * the requested type without reading the old one again.
	 */
	public void execute() throws CommandException
	{
		oldChartType = chartComponent.getType();
		chartComponent.setType(changeChartTypeData.getChartType());
	}

	public void undo() 
	{
		chartComponent.setType(oldChartType);
	}

	public void redo()
	{
		chartComponent.setType(changeChartTypeData.getChartType());
	}
}
