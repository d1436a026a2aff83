/*
 * Holds the compile-time checks shared by widget components. Expressions from the widget's
 * hyperlink and properties are handed to the collector. Verification records broken rules for
 * unsupported or incomplete evaluation settings, then verifies the hyperlink and properties.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.component.ComponentCompiler;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public abstract class AbstractWidgetCompiler implements ComponentCompiler {

	/**
	 * Collects the base widget expressions (hyperlink and properties).
	 */
	protected void collectBaseWidgetExpressions(WidgetComponent widget, JRExpressionCollector collector) {
		
		collector.collectHyperlink(widget.getHyperlink());
		
		FusionUtils.collectProperties(widget.getWidgetProperties(), collector);
  	}


	/**
	 * Verifies the base widget evaluation time, hyperlink and properties.
	 */
	protected void verifyBaseWidget(WidgetComponent widget, JRVerifier verifier) {

		EvaluationTimeEnum evaluationTime = widget.getEvaluationTimeValue();
		
		// AUTO is rejected outright; only GROUP needs further checks, and NOW and the other times
		// pass this step.
		if (evaluationTime == EvaluationTimeEnum.AUTO){
			verifier.addBrokenRule("Auto evaluation time is not supported for widgets", widget);
		}
		else if (evaluationTime == EvaluationTimeEnum.GROUP){
			String evaluationGroup = widget.getEvaluationGroup();
			// An empty string counts as missing, the same as null.
			if (evaluationGroup == null || evaluationGroup.length() == 0){
				verifier.addBrokenRule("No evaluation group set for widgets", widget);
			}
			else if (!verifier.getReportDesign().getGroupsMap().containsKey(evaluationGroup)) {
				verifier.addBrokenRule(
					"Widget evalution group \"" + evaluationGroup + " not found", 
					widget
					);
			}
		}
		
		// Hyperlink and property checks run even after a broken rule was added, so one pass
		// reports every problem.
		verifier.verifyHyperlink(widget.getHyperlink());
		
		FusionUtils.verifyProperties(widget.getWidgetProperties(), verifier);

	}


	
	
}
