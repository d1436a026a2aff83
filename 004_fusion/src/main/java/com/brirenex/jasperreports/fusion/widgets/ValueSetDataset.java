/*
 * Declares an element dataset that exposes its list of value sets.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;

import net.sf.jasperreports.engine.JRElementDataset;

public interface ValueSetDataset extends JRElementDataset {

	List<ValueSet> getValueSets();

}
