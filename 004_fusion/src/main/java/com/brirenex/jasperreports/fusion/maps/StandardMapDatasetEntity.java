/*
 * Holds one map dataset entity as expressions: an id, a value, a label and a color, plus an
 * optional hyperlink and a list of extra properties. MapFillDataset.FillEntity evaluates these for
 * each row and drops the entity when the id evaluates to null. Setters and the property add and
 * remove methods fire change events through a lazily created support object; the protected
 * constructor builds the compiled form through a JRBaseObjectFactory, and clone produces a deep
 * copy.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * {@link StandardMapDatasetEntity} object instances
 * represent map dataset entities.
 * 
 */
public class StandardMapDatasetEntity implements Serializable, MapDatasetEntity, JRChangeEventsSupport {

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_ID_EXPRESSION = "idExpression";
	public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	public static final String PROPERTY_COLOR_EXPRESSION = "colorExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";
	public static final String PROPERTY_ENTITY_PROPERTIES = "entityProperties";
	
	/**
	 * Transient and built on demand in getEventSupport, so deserialized and cloned instances start
	 * without one.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	private JRExpression idExpression;
	private JRExpression valueExpression;
	private JRExpression labelExpression;
	private JRExpression colorExpression;
	private JRHyperlink hyperlink;
	private List<FusionProperty> entityProperties;
	
	/**
	 * Only the property list is initialized; all four expressions and the hyperlink remain null
	 * until their setters are called.
	 */
	public StandardMapDatasetEntity() {
		this.entityProperties = new ArrayList<FusionProperty>();
	}
	
	/**
	 * Compiled entity copy constructor.
	 * 
	 * @param entity The dataset entity to copy
	 * @param factory Base factory
	 */
	protected StandardMapDatasetEntity(MapDatasetEntity entity, JRBaseObjectFactory factory) {
		// Each expression and the hyperlink is obtained from the factory, which supplies the
		// compiled counterpart of the design object; the property list is converted through
		// FusionUtils.
		this.idExpression = factory.getExpression(entity.getIdExpression());
		this.valueExpression = factory.getExpression(entity.getValueExpression());
		this.labelExpression = factory.getExpression(entity.getLabelExpression());
		this.colorExpression = factory.getExpression(entity.getColorExpression());
		this.hyperlink = factory.getHyperlink(entity.getHyperlink());
		this.entityProperties = FusionUtils.getCompiledProperties(entity.getEntityProperties(), factory);
	}
	
	@Override
	public JRExpression getIdExpression() {
		return idExpression;
	}

	public void setIdExpression(JRExpression idExpression) {
		Object old = this.idExpression;
		// Assigning before firing lets listeners read the new id expression from this entity while
		// handling the event.
		this.idExpression = idExpression;
		this.getEventSupport().firePropertyChange(PROPERTY_ID_EXPRESSION, old, this.idExpression);
	}
	
	@Override
	public JRExpression getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(JRExpression valueExpression) {
		Object old = this.valueExpression;
		this.valueExpression = valueExpression;
		this.getEventSupport().firePropertyChange(PROPERTY_VALUE_EXPRESSION, old, this.valueExpression);
	}

	@Override
	public JRExpression getLabelExpression() {
		return labelExpression;
	}

	public void setLabelExpression(JRExpression labelExpression) {
		Object old = this.labelExpression;
		this.labelExpression = labelExpression;
		this.getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION, old, this.labelExpression);
	}
	
	@Override
	public JRExpression getColorExpression() {
		return colorExpression;
	}

	public void setColorExpression(JRExpression valueExpression) {
		Object old = this.colorExpression;
		this.colorExpression = valueExpression;
		this.getEventSupport().firePropertyChange(PROPERTY_COLOR_EXPRESSION, old, this.colorExpression);
	}
	
	public void addEntityProperty(FusionProperty prop) {
		this.entityProperties.add(prop);
		// Reports the index of the newly appended property, which is the last position, for
		// example 0 for the first property added.
		this.getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_ENTITY_PROPERTIES, prop, entityProperties.size() - 1);
	}

	public void removeEntityProperty(FusionProperty prop) {
		// Removes only the first property equal to the argument; if none matches, the list is
		// unchanged and no event is sent.
		int idx = entityProperties.indexOf(prop);
		if (idx >= 0) {
			entityProperties.remove(idx);
			this.getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_ENTITY_PROPERTIES, prop, idx);
		}
	}

	
	@Override
	public List<FusionProperty> getEntityProperties() {
		// The live list is returned, so edits through it fire no collection events.
		return entityProperties;
	}
	
	@Override
	public JRPropertyChangeSupport getEventSupport() {
		// Synchronizing on this stops concurrent first calls from creating two support objects.
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}

	@Override
	public JRHyperlink getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(JRHyperlink hyperlink) {
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		this.getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}

	@Override
	public Object clone() {
		StandardMapDatasetEntity clone = null;
		try {
			clone = (StandardMapDatasetEntity) super.clone();
			// Cleared so the copy creates its own support object rather than notifying listeners
			// of this entity; the remaining lines swap the shallowly copied expressions, hyperlink
			// and property list for copies.
			clone.eventSupport = null;
			clone.idExpression = JRCloneUtils.nullSafeClone(this.idExpression);
			clone.valueExpression = JRCloneUtils.nullSafeClone(this.valueExpression);
			clone.labelExpression = JRCloneUtils.nullSafeClone(this.labelExpression);
			clone.colorExpression = JRCloneUtils.nullSafeClone(this.colorExpression);
			clone.hyperlink = JRCloneUtils.nullSafeClone(this.hyperlink);
			clone.entityProperties = JRCloneUtils.cloneList(this.entityProperties);
		}
		catch (CloneNotSupportedException e) {
			// CloneNotSupportedException is wrapped in the unchecked JRRuntimeException so clone
			// can keep a signature without a throws clause.
			throw new JRRuntimeException(e);
		}

		return clone;
	}
}
