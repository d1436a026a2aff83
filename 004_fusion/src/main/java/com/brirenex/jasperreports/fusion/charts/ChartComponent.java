/*
 * Design-time contract for a chart component: its type name, when and in which group it is
 * evaluated, property and trend line definitions, a chart hyperlink and the dataset that feeds it.
 * ChartCompiler reads these to collect expressions and verify the design.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.TrendLine;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public interface ChartComponent extends Component, JRCloneable {

	public String getType();

	public EvaluationTimeEnum getEvaluationTimeValue();

	public String getEvaluationGroup();

	public List<FusionProperty> getChartProperties();

	public JRHyperlink getHyperlink();

	public List<TrendLine> getTrendLines();

	public ChartDataset getDataset();

}
