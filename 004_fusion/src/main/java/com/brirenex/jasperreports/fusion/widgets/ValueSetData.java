/*
 * Carries the evaluated data of a value-set widget: its list of items, plus the properties and
 * hyperlink handed to AbstractWidgetData.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class ValueSetData extends AbstractWidgetData 
{

	private final List<ValueSetDataItem> dataItems;
	
	public ValueSetData(Map<String, Object> properties,
			JRPrintHyperlink hyperlink, List<ValueSetDataItem> dataItems) {
		super(properties, hyperlink);
		this.dataItems = dataItems;
	}

	public List<ValueSetDataItem> getDataItems() {
		return dataItems;
	}

}
