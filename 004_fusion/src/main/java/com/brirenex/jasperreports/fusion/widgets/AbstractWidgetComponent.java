/*
 * Holds the state shared by widget components: evaluation time and group, a list of Fusion
 * properties, and a hyperlink. Each design-time change fires a property-change or collection event
 * through lazily created change support. The compile constructor requires the Fusion feature and
 * copies state from a design widget through a base object factory. Cloning deep-copies the
 * property list and hyperlink. Custom deserialization restores the evaluation time from an older
 * byte form.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Common properties for a widget component
 * such as widgetProperties, evaluation time and hyperlink.
 */
public abstract class AbstractWidgetComponent implements WidgetComponent, JRChangeEventsSupport, Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_EVALUATION_TIME = "evaluationTime";

	public static final String PROPERTY_EVALUATION_GROUP = "evaluationGroup";

	public static final String PROPERTY_WIDGET_PROPERTIES = "widgetProperties";

	public static final String PROPERTY_HYPERLINK = "hyperlink";
	


	/**
	 * Widgets evaluate immediately unless configured otherwise.
	 */
	private EvaluationTimeEnum evaluationTimeValue = EvaluationTimeEnum.NOW;

	private String evaluationGroup;
	
	/**
	 * This list is the object that getWidgetProperties returns, so callers mutate the component's
	 * own state.
	 */
	private List<FusionProperty> properties = new ArrayList<FusionProperty>();

	private JRHyperlink hyperlink;
	
	

	protected AbstractWidgetComponent() {
	}
	
	/**
	 * Constructor used for creating widgets during template compilation.
	 * 
	 * @param widget the design widget
	 * @param baseFactory the factory for compiled objects
	 */
	protected AbstractWidgetComponent(WidgetComponent widget, JRBaseObjectFactory baseFactory)
	{
		// The feature check runs before any field is copied from the design widget.
		FusionUtils.requireFusionFeature(DefaultJasperReportsContext.getInstance());

		this.evaluationTimeValue = widget.getEvaluationTimeValue();
		this.evaluationGroup = widget.getEvaluationGroup();
		// Properties and the hyperlink pass through the base factory, so the compiled widget holds
		// factory-produced objects rather than the design ones.
		this.properties = FusionUtils.getCompiledProperties(widget.getWidgetProperties(), baseFactory);
		
		this.hyperlink = baseFactory.getHyperlink(widget.getHyperlink());
	}


	@Override
	public List<FusionProperty> getWidgetProperties() {
		return properties;
	}
	

	/**
	 * 
	 * @param property the property to add
	 */
	public void addWidgetProperty(FusionProperty property)
	{
		properties.add(property);
		// The event index is the new last position; adding to a list of 2 reports index 2.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_WIDGET_PROPERTIES, property, properties.size() - 1);
	}
	
	
	public void removeWidgetProperty(FusionProperty property)
	{
		// Only the first equal element is removed; a property that is not present fires no event.
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_WIDGET_PROPERTIES, property, idx);
		}
	}
	
	
	@Override
	public EvaluationTimeEnum getEvaluationTimeValue()
	{
		return evaluationTimeValue;
	}


	/**
	 * @see #getEvaluationTimeValue()
	 */
	public void setEvaluationTimeValue(EvaluationTimeEnum evaluationTimeValue)
	{
		// The old value is captured before assignment so listeners receive both the old and the
		// new values; the same pattern is used by the group and hyperlink setters.
		Object old = this.evaluationTimeValue;
		this.evaluationTimeValue = evaluationTimeValue;
		getEventSupport().firePropertyChange(PROPERTY_EVALUATION_TIME, old, this.evaluationTimeValue);
	}


	@Override
	public String getEvaluationGroup()
	{
		return evaluationGroup;
	}


	/**
	 * @see #getEvaluationGroup()
	 */
	public void setEvaluationGroup(String evaluationGroup)
	{
		Object old = this.evaluationGroup;
		this.evaluationGroup = evaluationGroup;
		getEventSupport().firePropertyChange(PROPERTY_EVALUATION_GROUP, old, this.evaluationGroup);
	}
	

	@Override
	public JRHyperlink getHyperlink() {
		return hyperlink;
	}
	

	/**
	 * @see #getHyperlink()
	 */
	public void setHyperlink(JRHyperlink hyperlink) {
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		try
		{
			AbstractWidgetComponent clone = (AbstractWidgetComponent) super.clone();
			// super.clone is shallow, so the list and hyperlink are copied explicitly to keep the
			// clone from sharing them with the original.
			clone.properties = JRCloneUtils.cloneList(properties);
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			// Clearing the support keeps the clone from sharing the original's listeners; the
			// clone gets fresh support on first use.
			clone.eventSupport = null;
			return clone;
		} 
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
	

	/**
	 * Transient, so listeners are not serialized; after deserialization the support is rebuilt
	 * lazily by getEventSupport.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	public JRPropertyChangeSupport getEventSupport()
	{
		// Locking makes concurrent first callers share a single support instance.
		synchronized (this)
		{
			if (eventSupport == null)
			{
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		
		return eventSupport;
	}


	/**
	 * Field initializers do not run during deserialization, so a stream without this field leaves
	 * it at 0.
	 */
	private int PSEUDO_SERIAL_VERSION_UID = 40000;
	private byte evaluationTime;
    /**
     * Restores the evaluation time of objects serialized with an older pseudo serial version.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	in.defaultReadObject();

		// older serialized forms stored the evaluation time as a byte
		if (PSEUDO_SERIAL_VERSION_UID < 40000){
			// For example, an older stream without the marker reads it as 0, which is below 40000,
			// so the enum is rebuilt from the stored byte.
			evaluationTimeValue = EvaluationTimeEnum.getByValue(evaluationTime);
		}
    }


}
