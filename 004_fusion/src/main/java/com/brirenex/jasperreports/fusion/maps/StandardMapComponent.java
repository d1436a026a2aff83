/*
 * Holds the design-time definition of a map element: when it is evaluated, the map name
 * expression, lists of map properties and color ranges, the entity dataset, an entity names bundle
 * and optional marker and shape item data. Each setter and each add or remove on the lists reports
 * the change through a lazily created property change support, so editors can track edits. The
 * protected copy constructor builds the compiled form through a JRBaseObjectFactory, clone makes a
 * deep copy, and readObject maps a serialized byte evaluation time onto the enum field.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.ColorRange;
import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.components.items.StandardItemData;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Standard Map component implementation.
 * 
 */
public class StandardMapComponent implements MapComponent, Serializable, JRChangeEventsSupport {

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_EVALUATION_TIME = "evaluationTime";
	public static final String PROPERTY_EVALUATION_GROUP = "evaluationGroup";
	public static final String PROPERTY_MAP_NAME_EXPRESSION = "mapNameExpression";
	public static final String PROPERTY_MAP_PROPERTIES = "mapProperties";
	public static final String PROPERTY_COLOR_RANGES = "colorRanges";
	public static final String PROPERTY_DATASET = "dataset";
	public static final String PROPERTY_MARKER_DATA = "markerData";
	public static final String PROPERTY_SHAPE_DATA = "shapeData";
	public static final String PROPERTY_ENTITY_NAMES_BUNDLE = "entityNamesBundle";
	
	/**
	 * Transient and created on first use in getEventSupport, so it is null after deserialization
	 * and after clone until something asks for it.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	/**
	 * Defaults to NOW; readObject may overwrite it from the byte field evaluationTime when the
	 * stream did not carry PSEUDO_SERIAL_VERSION_UID.
	 */
	private EvaluationTimeEnum evaluationTimeValue = EvaluationTimeEnum.NOW;
	private String evaluationGroup;
	
	private JRExpression mapNameExpression;
	private List<FusionProperty> mapProperties;
	private List<ColorRange> colorRanges;
	
	private MapDataset dataset;
	private String entityNamesBundle;
	
	private ItemData markerData;
	private ItemData shapeData;
	
	/**
	 * Starts both lists empty so addMapProperty and addColorRange can append at once; dataset,
	 * mapNameExpression and the item data stay null until set.
	 */
	public StandardMapComponent() {
		this.mapProperties = new ArrayList<FusionProperty>();
		this.colorRanges = new ArrayList<ColorRange>();
	}
	
	/**
	 * Map component copy constructor.
	 * 
	 * @param map MapComponent object
	 */
	protected StandardMapComponent(MapComponent map, JRBaseObjectFactory baseFactory) {
		// Fail, if no Fusion found
		FusionUtils.requireFusionFeature(DefaultJasperReportsContext.getInstance());
		
		// Evaluation time, group and bundle name are enum or string values and are copied
		// directly; the fields below go through baseFactory to get their compiled forms.
		this.evaluationTimeValue = map.getEvaluationTimeValue();
		this.evaluationGroup = map.getEvaluationGroup();
		this.entityNamesBundle = map.getEntityNamesBundle();
		
		this.mapNameExpression = baseFactory.getExpression(map.getMapNameExpression());
		this.mapProperties = FusionUtils.getCompiledProperties(map.getMapProperties(), baseFactory);
		this.colorRanges = FusionUtils.getCompiledColorRanges(map.getColorRanges(), baseFactory);
		// The dataset is always wrapped in a CompiledMapDataset, whereas marker and shape data are
		// copied only when the source has them, so they stay null otherwise.
		this.dataset = new CompiledMapDataset(map.getDataset(), baseFactory);
		
		if (map.getMarkerData() != null) {
			this.markerData = new StandardItemData(map.getMarkerData(), baseFactory);
		}
		if (map.getShapeData() != null) {
			this.shapeData = new StandardItemData(map.getShapeData(), baseFactory);
		}
	}
	
	/**
	 * Returns map dataset.
	 */
	@Override
	public MapDataset getDataset() {
		return dataset;
	}
	
	/**
	 * Sets map dataset.
	 * 
	 * @param dataset dataset
	 */
	public void setDataset(MapDataset dataset) {
		// The old value is captured before assignment so the change event can report both the
		// previous and the new dataset.
		Object old = this.dataset;
		this.dataset = dataset;
		this.getEventSupport().firePropertyChange(PROPERTY_DATASET, old, this.dataset);
	}

	/**
	 * Returns marker item data.
	 */
	@Override
	public ItemData getMarkerData() {
		return markerData;
	}
	
	/**
	 * Sets marker item data.
	 * 
	 * @param markerData {@link ItemData}
	 */
	public void setMarkerData(ItemData markerData) {
		Object old = this.markerData;
		this.markerData = markerData;
		this.getEventSupport().firePropertyChange(PROPERTY_MARKER_DATA, old, this.markerData);
	}
	
	/**
	 * Adds marker item data.
	 * 
	 * @param markerData {@link ItemData}
	 */
	public void addMarkerData(ItemData markerData)
	{
		// Delegates to setMarkerData, so a second call replaces the stored marker data rather than
		// adding to it, and fires the markerData change event.
		setMarkerData(markerData);
	}
	
	/**
	 * Returns shape item data.
	 */
	@Override
	public ItemData getShapeData() {
		return shapeData;
	}
	
	/**
	 * Sets shape item data.
	 * 
	 * @param shapeData ShapeData
	 */
	public void setShapeData(ItemData shapeData) {
		Object old = this.shapeData;
		this.shapeData = shapeData;
		this.getEventSupport().firePropertyChange(PROPERTY_SHAPE_DATA, old, this.shapeData);
	}

	@Override
	public EvaluationTimeEnum getEvaluationTimeValue() {
		return evaluationTimeValue;
	}

	public void setEvaluationTimeValue(EvaluationTimeEnum evaluationTimeValue) {
		EvaluationTimeEnum old = this.evaluationTimeValue;
		this.evaluationTimeValue = evaluationTimeValue;
		this.getEventSupport().firePropertyChange(PROPERTY_EVALUATION_TIME, old, this.evaluationTimeValue);
	}

	@Override
	public String getEvaluationGroup() {
		return evaluationGroup;
	}

	public void setEvaluationGroup(String evaluationGroup) {
		Object old = this.evaluationGroup;
		this.evaluationGroup = evaluationGroup;
		this.getEventSupport().firePropertyChange(PROPERTY_EVALUATION_GROUP, old, this.evaluationGroup);
	}

	@Override
	public JRExpression getMapNameExpression() {
		return mapNameExpression;
	}

	public void setMapNameExpression(JRExpression mapName) {
		Object old = this.mapNameExpression;
		this.mapNameExpression = mapName;
		this.getEventSupport().firePropertyChange(PROPERTY_MAP_NAME_EXPRESSION, old, this.mapNameExpression);
	}

	public void addMapProperty(FusionProperty prop) {
		this.mapProperties.add(prop);
		// The index sent with the event is the position of the appended element, for example 2
		// when the list already held two properties.
		this.getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_MAP_PROPERTIES, prop, mapProperties.size() - 1);
	}
	
	public void removeMapProperty(FusionProperty prop) {
		// indexOf matches with equals and finds the first occurrence only; when the property is
		// absent nothing is removed and no event fires.
		int idx = mapProperties.indexOf(prop);
		if (idx >= 0) {
			mapProperties.remove(idx);
			this.getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_MAP_PROPERTIES, prop, idx);
		}
	}
	
	@Override
	public List<FusionProperty> getMapProperties() {
		// Returns the live list, so changes made through it bypass the collection events fired by
		// addMapProperty and removeMapProperty.
		return mapProperties;
	}
	
	@Override
	public List<ColorRange> getColorRanges() {
		// Also the live list; edits through it skip the events that addColorRange and
		// removeColorRange send.
		return colorRanges;
	}

	public void addColorRange(ColorRange range) {
		this.colorRanges.add(range);
		this.getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_COLOR_RANGES, range, colorRanges.size() - 1);
	}
	
	public void removeColorRange(ColorRange range) {
		int idx = colorRanges.indexOf(range);
		if (idx >= 0) {
			colorRanges.remove(idx);
			this.getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_COLOR_RANGES, range, idx);
		}
	}

	@Override
	public JRPropertyChangeSupport getEventSupport() {
		// Locking on this keeps two threads from each creating their own support object on first
		// use; the shared object is then returned outside the lock.
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}

	@Override
	public Object clone() {
		StandardMapComponent clone = null;
		try {
			// super.clone copies every field shallowly; the lines below replace the mutable ones
			// with copies so the clone shares no expressions, lists, dataset or item data with
			// this component, while strings and the enum stay shared.
			clone = (StandardMapComponent) super.clone();
		} catch (CloneNotSupportedException e) {
			// never
			throw new JRRuntimeException(e);
		}
		
		clone.mapNameExpression = JRCloneUtils.nullSafeClone(this.mapNameExpression);
		clone.mapProperties = JRCloneUtils.cloneList(this.mapProperties);
		clone.colorRanges = JRCloneUtils.cloneList(this.colorRanges);
		clone.dataset = JRCloneUtils.nullSafeClone(this.dataset);
		clone.shapeData = JRCloneUtils.nullSafeClone(this.shapeData);
		clone.markerData = JRCloneUtils.nullSafeClone(this.markerData);
		
		// Reset so the clone builds its own listener support on first use instead of reusing the
		// one bound to this component.
		clone.eventSupport = null;
		return clone;
	}

	@Override
	public final String getEntityNamesBundle() {
		return this.entityNamesBundle;
	}

	public final void setEntityNamesBundle(String name) {
		Object old = this.entityNamesBundle;
		this.entityNamesBundle = name;
		this.getEventSupport().firePropertyChange(PROPERTY_ENTITY_NAMES_BUNDLE, old, this.entityNamesBundle);
	}

	/**
	 * Written with each serialized instance; a stream that lacks this field leaves it at 0 after
	 * defaultReadObject, because field initializers do not run on deserialization, and readObject
	 * tests for exactly that.
	 */
	private int PSEUDO_SERIAL_VERSION_UID = 40000;
	
	/**
	 * @serial
	 */
	private byte evaluationTime;

	/**
	 * Reads from deprecated evaluationTime field.
	 * 
	 * @param stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();

		// Only a stream without PSEUDO_SERIAL_VERSION_UID yields a value below 40000; then the
		// byte evaluationTime is converted through EvaluationTimeEnum.getByValue, while streams
		// carrying the field keep the evaluationTimeValue that was read.
		if (PSEUDO_SERIAL_VERSION_UID < 40000)
		{
			evaluationTimeValue = EvaluationTimeEnum.getByValue(evaluationTime);
		}
	}
	
}
