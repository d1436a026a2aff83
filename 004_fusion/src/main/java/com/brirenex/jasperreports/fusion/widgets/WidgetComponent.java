/*
 * Shared contract of widget components: when they are evaluated, their widget-level properties,
 * and their own hyperlink. Extending JRCloneable lets implementations be copied.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public interface WidgetComponent extends Component, JRCloneable
{

	EvaluationTimeEnum getEvaluationTimeValue();
	
	/**
	 * Names the group used together with the evaluation time.
	 */
	String getEvaluationGroup();
	
	List<FusionProperty> getWidgetProperties();

	JRHyperlink getHyperlink();
	
}
