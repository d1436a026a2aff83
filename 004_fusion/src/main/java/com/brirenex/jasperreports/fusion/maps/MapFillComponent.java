/*
 * Fill-time side of a map: evaluateMap computes the name, properties, colour ranges, dataset run,
 * entity defs and item data into fields, and copy writes them into a generic print element as the
 * map name, generated XML and link parameters. fill() builds that element and copies at once for
 * NOW evaluation; otherwise it registers a delayed evaluation, and evaluateDelayedElement later
 * evaluates and copies. evaluateMap must run before copy, and each run overwrites the last
 * results.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.ColorRangeItem;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.components.items.fill.FillItemData;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericElementType;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.component.BaseFillComponent;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.component.FillContextProvider;
import net.sf.jasperreports.engine.component.FillPrepareResult;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillCloneable;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplateGenericElement;
import net.sf.jasperreports.engine.fill.JRTemplateGenericPrintElement;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;
import net.sf.jasperreports.engine.util.JRResourcesUtil;
import net.sf.jasperreports.extensions.ExtensionsEnvironment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapFillComponent extends BaseFillComponent implements JRFillCloneable, FillContextProvider
{
	private static final Log log = LogFactory.getLog(MapFillComponent.class);
	
	public static final JRGenericElementType MAP_PRINT_TYPE = 
			new JRGenericElementType("http://brirenex.com/fusion", "map");

	private final MapComponent map;
	private final MapFillDataset dataset;
	
	/**
	 * Results of the latest evaluateMap call, read later by copy and getMapXml.
	 */
	private String mapName;
	private Map<String, Object> properties;
	private List<ColorRangeItem> colorRanges;
	private List<EntityDef> entityDefs;
	private FillItemData shapeData;
	private List<Map<String, Object>> shapes;
	private FillItemData markerData;
	private List<Map<String, Object>> markers;

	public MapFillComponent(MapComponent mapComponent, JRFillObjectFactory factory)
	{
		FusionUtils
				.requireFusionFeature(DefaultJasperReportsContext.getInstance());
		
		this.map = mapComponent;
		// The fill dataset is registered with the factory here and run by evaluateMap through
		// evaluateDatasetRun.
		this.dataset = new MapFillDataset(mapComponent.getDataset(), factory);
		factory.registerElementDataset(dataset);
		
		// Marker and shape fill data stay null when the design has none; evaluateMap checks the
		// design getters under the same conditions before using them.
		if (mapComponent.getMarkerData() != null)
		{
			this.markerData = new FillPositionItemData(
					this, mapComponent.getMarkerData(), factory
					);
		}

		if (mapComponent.getShapeData() != null)
		{
			this.shapeData = new FillShapeItemData(
					this, mapComponent.getShapeData(), factory
					);
		}
	}

	protected boolean isEvaluateNow()
	{
		return map.getEvaluationTimeValue() == EvaluationTimeEnum.NOW;
	}
	
	@Override
	public void evaluate(byte evaluation) throws JRException
	{
		if (isEvaluateNow())
		{
			evaluateMap(evaluation);
		}
	}

	protected void evaluateMap(byte evaluation) throws JRException
	{
		this.mapName = (String) fillContext.evaluate(map.getMapNameExpression(), evaluation);
		
		this.properties = FusionUtils.evaluateProperties(
				map.getMapProperties(), fillContext, evaluation);
		
		evaluateColorRanges(evaluation);
		
		this.dataset.setEvaluation(evaluation);
		this.dataset.evaluateDatasetRun(evaluation);

		// Entity definitions are loaded after the map name is evaluated, because provider lookup
		// and the names bundle both key on mapName.
		loadEntityDefs();

		// Markers and shapes are refreshed only when the design has them; otherwise they keep
		// their earlier value, null if never set.
		if (map.getMarkerData() != null)
		{
			markers = markerData.getEvaluateItems(evaluation);
		}

		if (map.getShapeData() != null)
		{
			shapes = shapeData.getEvaluateItems(evaluation);
		}
	}

	/**
	 * Starts from null and takes the defs from the first registered provider whose supportsMap
	 * accepts the map name, so with two such providers only the first in registry order is used. A
	 * names bundle, if set, is loaded for the report locale and merged in.
	 */
	protected void loadEntityDefs()
	{
		entityDefs = null;
		List<EntityDefsProvider> providers = 
				ExtensionsEnvironment.getExtensionsRegistry().getExtensions(EntityDefsProvider.class);
		if (providers != null)
		{
			for (Iterator iterator = providers.iterator(); iterator.hasNext();)
			{
				EntityDefsProvider provider = (EntityDefsProvider) iterator.next();
				
				if (provider.supportsMap(mapName))
				{
					if (log.isDebugEnabled())
					{
						log.debug("Loading entity defs for map " +  mapName 
								+ " from provider " + provider);
					}
					
					entityDefs = provider.getEntityDefs(mapName, fillContext);
					break;
				}
			}
		}

		String namesBundle = map.getEntityNamesBundle();
		if (namesBundle != null)
		{
			ResourceBundle bundle = JRResourcesUtil.loadResourceBundle(namesBundle, 
					fillContext.getReportLocale());
			entityDefs = BundleEntityDefsReader.mergeEntityDefs(bundle, mapName, entityDefs);
		}
	}

	protected void evaluateColorRanges(byte evaluation) throws JRException
	{
		colorRanges = FusionUtils.evaluateColorRanges(
				map.getColorRanges(), fillContext, evaluation);
	}
	
	@Override
	public JRPrintElement fill()
	{
		JRComponentElement element = fillContext.getComponentElement();

		JRTemplateGenericElement template =
				new JRTemplateGenericElement(
						fillContext.getElementOrigin(),
						fillContext.getDefaultStyleProvider(),
						fillContext.getComponentElement(),
						MAP_PRINT_TYPE
						);
		
		JRTemplateGenericPrintElement printElement = 
				new JRTemplateGenericPrintElement(template, fillContext.getPrintElementOriginator());
		printElement.setX(element.getX());
		// Y comes from the fill context's current print position, while x, width and height are
		// the design element's own.
		printElement.setY(fillContext.getElementPrintY());
		printElement.setWidth(element.getWidth());
		printElement.setHeight(element.getHeight());
		
		// A delayed element is returned without map data; its parameters are set later when the
		// engine calls evaluateDelayedElement for the registered time and group.
		if (isEvaluateNow())
		{
			copy(printElement);
		}
		else
		{
			fillContext.registerDelayedEvaluation(printElement, 
					map.getEvaluationTimeValue(), 
					map.getEvaluationGroup());
		}
		
		return printElement;
	}

	@Override
	public FillPrepareResult prepare(int availableHeight)
	{
		// The map always prints at its design height, whatever height is available.
		return FillPrepareResult.PRINT_NO_STRETCH;
	}
	
	@Override
	public JRFillCloneable createClone(JRFillCloneFactory factory)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void evaluateDelayedElement(JRPrintElement element, byte evaluation) throws JRException
	{
		evaluateMap(evaluation);
		copy((JRGenericPrintElement) element);
	}

	protected void copy(JRGenericPrintElement printElement)
	{
		// copy runs once per filled map on both the immediate and delayed paths, so the dataset is
		// incremented once per map.
		dataset.increment();
		
		printElement.setParameterValue("mapName", mapName);

		String mapData = getMapXml();
		printElement.setParameterValue("dataXML", mapData);

		setHyperlinkParameters(printElement);
	}

	/**
	 * A new DefaultMapGenerator is made on each call; a subclass may override this to change how
	 * the XML is produced.
	 */
	protected MapGenerator getMapGenerator()
	{
		return new DefaultMapGenerator();
	}

	protected String getMapXml()
	{
		MapData mapData = 
			new MapData(properties, colorRanges, 
					dataset.getEntityItems(), entityDefs, shapes, markers
					);
		
		MapGenerator mapGenerator = getMapGenerator();
		String mapXml = mapGenerator.generateMapXml(fillContext, mapData);

		return mapXml;
	}

	/**
	 * Adds a parameter named link- plus the entity's list index for each hyperlink that is set and
	 * not NONE. For entities a (no link), b (link) and c (type NONE), only link-1 is set.
	 */
	protected void setHyperlinkParameters(JRGenericPrintElement printElement)
	{
		List<MapEntityItem> items = dataset.getEntityItems();

		for (
			ListIterator<MapEntityItem> it = items.listIterator(); 
			it.hasNext();
			)
		{
			MapEntityItem entityItem = it.next();

			JRPrintHyperlink hyperlink = entityItem.getHyperlink();
			if (hyperlink != null 
					&& hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
			{
				int itemIndex = it.previousIndex();
				printElement.setParameterValue("link-" + itemIndex, hyperlink);
			}
		}
	}

	/**
	 * Exposes the inherited fill context to the marker and shape item data, which were given this
	 * component as their context provider.
	 */
	@Override
	public FillContext getFillContext()
	{
		return fillContext;
	}
	
}
