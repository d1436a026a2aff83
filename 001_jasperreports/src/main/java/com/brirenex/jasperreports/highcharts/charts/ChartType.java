/*
 * Holds a fixed registry of chart types, keyed by name. Each constant pairs a dataset kind with a
 * Highcharts series type, an optional data-output contributor and a list of config contributors.
 * Each constructor call registers its instance in TYPES, so the map must exist before the
 * constants, and lookups by name go through that map. Static initializers run in textual order, so
 * each static block that adds a stacking or spider contributor runs right after its constant is
 * built and after that shared contributor's field is set. The contributor lists are filled only
 * during class initialization.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRRuntimeException;

public final class ChartType
{
	/**
	 * Names the shape of input data a chart type expects. Several chart types can share one kind;
	 * for example, the line, area, spline and column variants of CATEGORY.
	 */
	public enum DatasetType
	{
		CATEGORY,
		PIE,
		DUAL_LEVEL_PIE,
		DATETIME,
		SCATTER,
		BUBBLE,
		HEAT_MAP,
		TILE_MAP,
		TREE_MAP,
		GAUGE,
		MAP,
		UNSUPPORTED;
	}
	
	// must be initialized before the chart type constants, which register themselves here
	private static final Map<String, ChartType> TYPES = new LinkedHashMap<String, ChartType>();
	
	/**
	 * Each name passed here becomes the registry key, so it must be unique. A repeated name would
	 * replace the earlier map entry while both constants still existed.
	 */
	public static final ChartType BAR_CHART = new ChartType("Bar", DatasetType.CATEGORY, "bar");
	public static final ChartType COLUMN_CHART = new ChartType("Column", DatasetType.CATEGORY, "column");
	
	public static final ChartType LINE_CHART = new ChartType("Line", DatasetType.CATEGORY, "line");
	public static final ChartType AREA_CHART = new ChartType("Area", DatasetType.CATEGORY, "area");
	
	public static final ChartType SPLINE_CHART = new ChartType("Spline", DatasetType.CATEGORY, "spline");
	public static final ChartType AREA_SPLINE_CHART = new ChartType("AreaSpline", DatasetType.CATEGORY, "areaspline");

	public static final ChartType HEAT_MAP = new ChartType("HeatMap", DatasetType.HEAT_MAP, "heatmap");

	public static final ChartType TILE_MAP = new ChartType("TileMap", DatasetType.TILE_MAP, "tilemap");
	
	/**
	 * One instance of each stacking contributor is shared by every stacked type below. Each must
	 * be declared before the first static block that uses it, or that block would add a null.
	 */
	private static final ChartConfigContributor NORMAL_STACKING = new StackingConfigContributor("normal");
	private static final ChartConfigContributor PERCENT_STACKING = new StackingConfigContributor("percent");
	
	/**
	 * Stacked types reuse the plain Highcharts series type (for example "bar") and differ from the
	 * plain type only by the stacking contributor added in the following static block.
	 */
	public static final ChartType STACKED_BAR_CHART = new ChartType("StackedBar", DatasetType.CATEGORY, "bar");
	static { STACKED_BAR_CHART.addConfigContributor(NORMAL_STACKING); }
	public static final ChartType STACKED_COLUMN_CHART = new ChartType("StackedColumn", DatasetType.CATEGORY, "column");
	static { STACKED_COLUMN_CHART.addConfigContributor(NORMAL_STACKING); }

	public static final ChartType STACKED_LINE_CHART = new ChartType("StackedLine", DatasetType.CATEGORY, "line");
	static { STACKED_LINE_CHART.addConfigContributor(NORMAL_STACKING); }
	public static final ChartType STACKED_AREA_CHART = new ChartType("StackedArea", DatasetType.CATEGORY, "area");
	static { STACKED_AREA_CHART.addConfigContributor(NORMAL_STACKING); }
	
	public static final ChartType STACKED_SPLINE_CHART = new ChartType("StackedSpline", DatasetType.CATEGORY, "spline");
	static { STACKED_SPLINE_CHART.addConfigContributor(NORMAL_STACKING); }
	public static final ChartType STACKED_AREA_SPLINE_CHART = new ChartType("StackedAreaSpline", DatasetType.CATEGORY, "areaspline");
	static { STACKED_AREA_SPLINE_CHART.addConfigContributor(NORMAL_STACKING); }
	
	/**
	 * The percent variants mirror the normal stacked ones, but use the shared "percent" stacking
	 * contributor instead of "normal".
	 */
	public static final ChartType STACKED_PERCENT_BAR_CHART = new ChartType("StackedPercentBar", DatasetType.CATEGORY, "bar");
	static { STACKED_PERCENT_BAR_CHART.addConfigContributor(PERCENT_STACKING); }
	public static final ChartType STACKED_PERCENT_COLUMN_CHART = new ChartType("StackedPercentColumn", DatasetType.CATEGORY, "column");
	static { STACKED_PERCENT_COLUMN_CHART.addConfigContributor(PERCENT_STACKING); }

	public static final ChartType STACKED_PERCENT_LINE_CHART = new ChartType("StackedPercentLine", DatasetType.CATEGORY, "line");
	static { STACKED_PERCENT_LINE_CHART.addConfigContributor(PERCENT_STACKING); }
	public static final ChartType STACKED_PERCENT_AREA_CHART = new ChartType("StackedPercentArea", DatasetType.CATEGORY, "area");
	static { STACKED_PERCENT_AREA_CHART.addConfigContributor(PERCENT_STACKING); }
	
	public static final ChartType STACKED_PERCENT_SPLINE_CHART = new ChartType("StackedPercentSpline", DatasetType.CATEGORY, "spline");
	static { STACKED_PERCENT_SPLINE_CHART.addConfigContributor(PERCENT_STACKING); }
	public static final ChartType STACKED_PERCENT_AREA_SPLINE_CHART = new ChartType("StackedPercentAreaSpline", DatasetType.CATEGORY, "areaspline");
	static { STACKED_PERCENT_AREA_SPLINE_CHART.addConfigContributor(PERCENT_STACKING); }
	
	public static final ChartType PIE_CHART = new ChartType("Pie", DatasetType.PIE, "pie");
	/**
	 * The dual-level pie keeps the Highcharts "pie" type but gets its own dataset kind, so it is
	 * distinguished from the plain pie only by DatasetType.
	 */
	public static final ChartType DUAL_LEVEL_PIE = new ChartType("DualLevelPie", DatasetType.DUAL_LEVEL_PIE, "pie");
	/**
	 * Unlike the stacked types, the semi pie gets its contributor as a data-output contributor
	 * through the four-argument constructor, not as a config contributor.
	 */
	public static final ChartType SEMI_PIE = new ChartType("SemiPie", DatasetType.PIE, "pie", new SemiPieContributor());
	
	public static final ChartType TIME_SERIES_LINE_CHART = new ChartType("TimeSeriesLine", DatasetType.DATETIME, "line");
	public static final ChartType TIME_SERIES_AREA_CHART = new ChartType("TimeSeriesArea", DatasetType.DATETIME, "area");
	public static final ChartType TIME_SERIES_SPLINE_CHART = new ChartType("TimeSeriesSpline", DatasetType.DATETIME, "spline");
	public static final ChartType TIME_SERIES_AREA_SPLINE_CHART = new ChartType("TimeSeriesAreaSpline", DatasetType.DATETIME, "areaspline");
	/**
	 * A heat map over a DATETIME dataset, unlike HEAT_MAP, which has its own HEAT_MAP dataset
	 * kind.
	 */
	public static final ChartType TIME_SERIES_HEAT_MAP = new ChartType("TimeSeriesHeatMap", DatasetType.DATETIME, "heatmap");
	
	/**
	 * The column/line combinations keep "column" as the main series type and pass the secondary
	 * type ("line" or "spline") to a dual-axis data contributor.
	 */
	public static final ChartType COLUMN_LINE = new ChartType("ColumnLine", DatasetType.CATEGORY, "column", 
			new ChartDataOutputDualAxisContributor("line"));
	public static final ChartType COLUMN_SPLINE = new ChartType("ColumnSpline", DatasetType.CATEGORY, "column",
			new ChartDataOutputDualAxisContributor("spline"));

	/**
	 * Combines both mechanisms: a dual-axis data contributor from the constructor plus normal
	 * stacking added in the static block.
	 */
	public static final ChartType STACKED_COLUMN_LINE = new ChartType("StackedColumnLine", DatasetType.CATEGORY, "column", 
			new ChartDataOutputDualAxisContributor("line"));
	static { STACKED_COLUMN_LINE.addConfigContributor(NORMAL_STACKING); }

	public static final ChartType STACKED_COLUMN_SPLINE = new ChartType("StackedColumnSpline", DatasetType.CATEGORY, "column",
			new ChartDataOutputDualAxisContributor("spline"));
	static { STACKED_COLUMN_SPLINE.addConfigContributor(NORMAL_STACKING); }

	/**
	 * All three multi-axis types share the contributor returned by instance(), and each differs
	 * only in its Highcharts series type.
	 */
	public static final ChartType MULTI_AXIS_LINE = new ChartType("MultiAxisLine", DatasetType.CATEGORY, "line", 
			ChartDataOutputMultiAxisContributor.instance());
	public static final ChartType MULTI_AXIS_SPLINE = new ChartType("MultiAxisSpline", DatasetType.CATEGORY, "spline",
			ChartDataOutputMultiAxisContributor.instance());
	public static final ChartType MULTI_AXIS_COLUMN = new ChartType("MultiAxisColumn", DatasetType.CATEGORY, "column",
			ChartDataOutputMultiAxisContributor.instance());
	
	public static final ChartType SCATTER = new ChartType("Scatter", DatasetType.SCATTER, "scatter");
	
	public static final ChartType BUBBLE = new ChartType("Bubble", DatasetType.BUBBLE, "bubble");
	
	/**
	 * Shared by the three spider types, and declared before their static blocks so it is already
	 * set when they add it.
	 */
	private static final ChartConfigContributor SPIDER_CONFIG = new SpiderConfigContributor();
	
	public static final ChartType SPIDER_COLUMN = new ChartType("SpiderColumn", DatasetType.CATEGORY, "column");
	static { SPIDER_COLUMN.addConfigContributor(SPIDER_CONFIG); }
	public static final ChartType SPIDER_LINE = new ChartType("SpiderLine", DatasetType.CATEGORY, "line");
	static { SPIDER_LINE.addConfigContributor(SPIDER_CONFIG); }
	public static final ChartType SPIDER_AREA = new ChartType("SpiderArea", DatasetType.CATEGORY, "area");
	static { SPIDER_AREA.addConfigContributor(SPIDER_CONFIG); }
	
	/**
	 * The three tree map types are identical in dataset kind and Highcharts type, and differ only
	 * in registered name.
	 */
	public static final ChartType DUAL_MEASURE_TREE_MAP = new ChartType("DualMeasureTreeMap", DatasetType.TREE_MAP, "treemap");
	public static final ChartType TREE_MAP = new ChartType("TreeMap", DatasetType.TREE_MAP, "treemap");
	public static final ChartType ONE_PARENT_TREE_MAP = new ChartType("OneParentTreeMap", DatasetType.TREE_MAP, "treemap");
	
	/**
	 * All gauge variants map to the "solidgauge" series type and are told apart only by name.
	 */
	public static final ChartType GAUGE = new ChartType("Gauge", DatasetType.GAUGE, "solidgauge");
	public static final ChartType MULTI_LEVEL_GAUGE = new ChartType("MultiLevelGauge", DatasetType.GAUGE, "solidgauge");
	public static final ChartType ARC_GAUGE = new ChartType("ArcGauge", DatasetType.GAUGE, "solidgauge");
	
	public static final ChartType MAP = new ChartType("Map", DatasetType.MAP, "map");

	/**
	 * Returns a new array on each call, in registration order, because TYPES is a LinkedHashMap.
	 * BAR_CHART comes first and MAP last.
	 */
	public static ChartType[] getTypes()
	{
		return TYPES.values().toArray(new ChartType[TYPES.size()]);
	}
	
	/**
	 * Keys come back in the same declaration order as getTypes, for example "Bar", "Column",
	 * "Line" and so on.
	 */
	public static String[] getTypeNames()
	{
		return TYPES.keySet().toArray(new String[TYPES.size()]);
	}
	
	/**
	 * Lets callers test a name before calling getTypeForName, which throws for names it does not
	 * know. The check is case-sensitive, so "bar" does not match "Bar".
	 */
	public static boolean isTypeSupported(String name)
	{
		return TYPES.containsKey(name);
	}

	/**
	 * The exact-match counterpart of isTypeSupported. An unknown or null name fails with
	 * JRRuntimeException instead of returning null.
	 */
	public static ChartType getTypeForName(String name)
	{
		ChartType type = TYPES.get(name);
		if(type == null)
		{
			throw new JRRuntimeException("Unknown chart type " + name);
		}
		return type;
	}
	
	private final String name;
	private final DatasetType datasetType;
	private final String highchartsType;
	private final ChartDataOutputContributor dataContributor;
	/**
	 * Filled only through addConfigContributor during static initialization. Outside callers see
	 * it only through the unmodifiable view.
	 */
	private final List<ChartConfigContributor> configContributors;
	/**
	 * A view over configContributors, not a copy, so contributors added by the static blocks after
	 * construction still show up in getContributors.
	 */
	private final List<ChartConfigContributor> unmodifiableContributors;
	
	private ChartType(String name, DatasetType datasetType, String highchartsType) {
		// Types built this way have a null data contributor, so callers of getDataContributor must
		// handle null.
		this(name, datasetType, highchartsType, null);
	}
		
	
	private ChartType(String name, DatasetType datasetType, String highchartsType, 
			ChartDataOutputContributor dataContributor)
	{
		this.name = name;
		this.datasetType = datasetType;
		this.highchartsType = highchartsType;
		this.dataContributor = dataContributor;
		
		this.configContributors = new ArrayList<ChartConfigContributor>();
		// The view is created once here and shared by all callers of getContributors.
		this.unmodifiableContributors = Collections.unmodifiableList(configContributors);
		
		// Publishes the instance into the static registry from inside the constructor. This only
		// works because TYPES is initialized above every constant.
		TYPES.put(this.name, this);
	}

	public String getName() {
		return name;
	}

	public DatasetType getDatasetType() {
		return datasetType;
	}

	public String getHighchartsType() {
		return highchartsType;
	}

	public ChartDataOutputContributor getDataContributor() {
		return dataContributor;
	}
	
	/**
	 * Private and called only from this class's static blocks, so each type's contributor list is
	 * complete once class initialization ends.
	 */
	private void addConfigContributor(ChartConfigContributor contributor)
	{
		configContributors.add(contributor);
	}

	/**
	 * Callers get a read-only list. Trying to add or remove through it throws
	 * UnsupportedOperationException.
	 */
	public List<ChartConfigContributor> getContributors()
	{
		return unmodifiableContributors;
	}
}
