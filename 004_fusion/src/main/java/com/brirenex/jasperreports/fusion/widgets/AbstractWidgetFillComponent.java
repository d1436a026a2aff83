/*
 * Fills a widget component into a generic print element. The widget's properties and hyperlink are
 * evaluated either during the normal fill or later, through delayed evaluation. That choice
 * follows the component's evaluation time: NOW copies data at fill time, and any other time
 * registers the print element for delayed evaluation. Subclasses supply the data XML, per-item
 * hyperlinks, print decision and custom evaluation step. Evaluated state lives in protected fields
 * that copyWidgetData reads.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericElementType;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.component.BaseFillComponent;
import net.sf.jasperreports.engine.component.ComponentKey;
import net.sf.jasperreports.engine.component.FillPrepareResult;
import net.sf.jasperreports.engine.export.HyperlinkUtil;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplateGenericElement;
import net.sf.jasperreports.engine.fill.JRTemplateGenericPrintElement;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

public abstract class AbstractWidgetFillComponent extends BaseFillComponent {

	/**
	 * The widget-level hyperlink is stored under this parameter, separate from per-item links.
	 */
	protected static final String PARAMETER_WIDGET_LINK = "link-widget";



	private final WidgetComponent widgetComponent;
	
	protected Map<String,Object> widgetProperties;

	protected JRPrintHyperlink hyperlink;
	


	/**
	 * Default constructor
	 * 
	 * @param widgetComponent the widget component
	 */
	protected AbstractWidgetFillComponent(WidgetComponent widgetComponent, JRFillObjectFactory factory) {
		FusionUtils.requireFusionFeature(DefaultJasperReportsContext.getInstance());
		
		this.widgetComponent = widgetComponent;
	}
	
	
	/**
	 * Clone constructor
	 * 
	 * @param fillWidget
	 */
	protected AbstractWidgetFillComponent(
			AbstractWidgetFillComponent fillWidget, JRFillCloneFactory factory) {
		
		// The clone shares the design component only; evaluated properties and the hyperlink are
		// left unset until the clone evaluates.
		this.widgetComponent = fillWidget.widgetComponent;
		
	}


	protected boolean isEvaluateNow()
	{
		return widgetComponent.getEvaluationTimeValue() == EvaluationTimeEnum.NOW;
	}


	@Override
	public void evaluate(byte evaluation) throws JRException {
		// For any time other than NOW, evaluation is skipped here and happens in
		// evaluateDelayedElement instead.
		if (isEvaluateNow())
		{
			evaluateWidget(evaluation);
		}
	}


	protected void evaluateWidget(byte evaluation) throws JRException {
		// Properties and the hyperlink are evaluated before the subclass hook, so
		// customEvaluateWidget can rely on them.
		widgetProperties = 
				FusionUtils.evaluateProperties(widgetComponent.getWidgetProperties(), fillContext, evaluation);

		hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(widgetComponent.getHyperlink(), fillContext, evaluation);

		customEvaluateWidget(evaluation);
	}


	protected abstract void customEvaluateWidget(byte evaluation) throws JRException;


	@Override
	public void evaluateDelayedElement(JRPrintElement element, byte evaluation)
			throws JRException {
		evaluateWidget(evaluation);
		// The delayed element is cast to a generic print element, which is the type fill creates.
		copyWidgetData((JRGenericPrintElement) element);
	}
	

	protected void copyWidgetData(JRGenericPrintElement element) {

		// dataXML is always set, whatever the subclass returns, while links are added only when
		// meaningful.
		element.setParameterValue("dataXML", getDataXML());

		// A null link or a link of type NONE adds no parameter.
		if (hyperlink != null && hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE){
			element.setParameterValue(PARAMETER_WIDGET_LINK, hyperlink);
		}

		List<JRPrintHyperlink> hyperlinks = getWidgetHyperlinks();
		if (hyperlinks != null && !hyperlinks.isEmpty()) {
			for (JRPrintHyperlink hyperlink : hyperlinks) {
				if (hyperlink != null && hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE){
					// Each per-item link gets its own parameter name from HyperlinkUtil; null and
					// NONE links are skipped.
					element.setParameterValue(HyperlinkUtil.makeLinkParameterName(hyperlink), hyperlink);
				}
			}
		}

	}

	protected abstract String getDataXML();
	
	protected abstract List<JRPrintHyperlink> getWidgetHyperlinks();


	@Override
	public FillPrepareResult prepare(int availableHeight) {
		// Only widgets evaluated now can be suppressed: NOW with toPrint false yields
		// NO_PRINT_NO_OVERFLOW, and delayed widgets always print because their data is not yet
		// known.
		return (isEvaluateNow() && !toPrint() ?
				FillPrepareResult.NO_PRINT_NO_OVERFLOW :
				FillPrepareResult.PRINT_NO_STRETCH
		);
	}

	protected abstract boolean toPrint();


	@Override
	public JRPrintElement fill()
	{
		JRComponentElement element = fillContext.getComponentElement();

		// The print type comes from the component key's namespace and name, and exporters dispatch
		// on that type.
		JRTemplateGenericElement template = 
				new JRTemplateGenericElement(
					fillContext.getElementOrigin(),
					fillContext.getDefaultStyleProvider(),
					fillContext.getComponentElement(),
					getGenericPrintType()
					);

		JRTemplateGenericPrintElement printElement = 
				new JRTemplateGenericPrintElement(
					template,
					fillContext.getPrintElementOriginator()
					);

		// Position and size match the design element, except that Y comes from the fill's current
		// print position.
		printElement.setX(element.getX());
		printElement.setY(fillContext.getElementPrintY());
		printElement.setWidth(element.getWidth());
		printElement.setHeight(element.getHeight());

		if (isEvaluateNow())
		{
			copyWidgetData(printElement);
		}
		else
		{
			// A delayed element is returned without data; it is filled in later by
			// evaluateDelayedElement at the component's time and group.
			fillContext.registerDelayedEvaluation(
					printElement, 
					widgetComponent.getEvaluationTimeValue(),
					widgetComponent.getEvaluationGroup()
					);
		}

		return printElement;
	}


	protected JRGenericElementType getGenericPrintType() {
		ComponentKey componentKey = fillContext.getComponentElement().getComponentKey();
		return new JRGenericElementType(componentKey.getNamespace(), componentKey.getName());		
	}


	protected WidgetDataXmlGenerator getXmlGenerator() {
		return DefaultWidgetDataXmlGenerator.getInstance(fillContext);
	}


}
