/*
 * Fixed registry of the supported chart kinds, each with a name, the dataset modes it accepts and
 * whether it takes trend lines. Instances exist only as the static fields, because the constructor
 * is private. The static block indexes them by name in declaration order, so getTypes and
 * getTypeNames list them in that order. getTypeForName is the lookup used during fill and throws
 * for unknown names, while isTypeSupported lets callers check a name first.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRRuntimeException;

public final class ChartType
{
	
	/**
	 * ChartFillComponent.copyChartData reads these codes: SINGLE forces single series, MULTI
	 * forces multi series, and SINGLE_OR_MULTI lets the presence of series in the data decide.
	 */
	public static final byte DATASET_SINGLE = 1;
	public static final byte DATASET_MULTI = 2;
	public static final byte DATASET_SINGLE_OR_MULTI = 3;

	public static final ChartType BAR_CHART = 
			new ChartType("Bar", DATASET_SINGLE_OR_MULTI, true);

	/**
	 * Unlike Column3D, the 3D bar accepts only multi series, so data without series is still drawn
	 * in multi series mode.
	 */
	public static final ChartType BAR_3D_CHART = 
			new ChartType("Bar3D", DATASET_MULTI, true);

	public static final ChartType COLUMN_CHART = 
			new ChartType("Column", DATASET_SINGLE_OR_MULTI, true);

	public static final ChartType COLUMN_3D_CHART = 
			new ChartType("Column3D", DATASET_SINGLE_OR_MULTI, true);

	public static final ChartType LINE_CHART = 
			new ChartType("Line", DATASET_SINGLE_OR_MULTI, true);

	public static final ChartType AREA_CHART = 
			new ChartType("Area", DATASET_SINGLE_OR_MULTI, true);

	/**
	 * The pie and doughnut kinds are single series only and take no trend lines, so any series or
	 * trend lines in their data are ignored with warnings during fill.
	 */
	public static final ChartType PIE_CHART = 
			new ChartType("Pie", DATASET_SINGLE, false);

	public static final ChartType PIE_3D_CHART = 
			new ChartType("Pie3D", DATASET_SINGLE, false);

	public static final ChartType DOUGHNUT_CHART = 
			new ChartType("Doughnut", DATASET_SINGLE, false);

	public static final ChartType DOUGHNUT_3D_CHART = 
			new ChartType("Doughnut3D", DATASET_SINGLE, false);

	/**
	 * The stacked kinds are multi series only.
	 */
	public static final ChartType STACKED_COLUMN_CHART = 
			new ChartType("StackedColumn", DATASET_MULTI, true);

	public static final ChartType STACKED_COLUMN3D_CHART = 
			new ChartType("StackedColumn3D", DATASET_MULTI, true);

	public static final ChartType STACKED_BAR_CHART = 
			new ChartType("StackedBar", DATASET_MULTI, true);

	public static final ChartType STACKED_BAR_3D_CHART = 
			new ChartType("StackedBar3D", DATASET_MULTI, true);

	public static final ChartType STACKED_AREA_CHART = 
			new ChartType("StackedArea", DATASET_MULTI, true);

	
	private static final Map<String, ChartType> TYPES;
	/**
	 * Static initialisation runs in textual order, so the constants above already exist when they
	 * are added here. Keys come from getName, so a duplicate name would replace the earlier entry.
	 */
	static
	{
		TYPES = new LinkedHashMap<String, ChartType>();
		
		TYPES.put(BAR_CHART.getName(), BAR_CHART);
		TYPES.put(BAR_3D_CHART.getName(), BAR_3D_CHART);
		TYPES.put(COLUMN_CHART.getName(), COLUMN_CHART);
		TYPES.put(COLUMN_3D_CHART.getName(), COLUMN_3D_CHART);
		TYPES.put(LINE_CHART.getName(), LINE_CHART);
		TYPES.put(AREA_CHART.getName(), AREA_CHART);
		TYPES.put(PIE_CHART.getName(), PIE_CHART);
		TYPES.put(PIE_3D_CHART.getName(), PIE_3D_CHART);
		TYPES.put(DOUGHNUT_CHART.getName(), DOUGHNUT_CHART);
		TYPES.put(DOUGHNUT_3D_CHART.getName(), DOUGHNUT_3D_CHART);
		TYPES.put(STACKED_COLUMN_CHART.getName(), STACKED_COLUMN_CHART);
		TYPES.put(STACKED_COLUMN3D_CHART.getName(), STACKED_COLUMN3D_CHART);
		TYPES.put(STACKED_BAR_CHART.getName(), STACKED_BAR_CHART);
		TYPES.put(STACKED_BAR_3D_CHART.getName(), STACKED_BAR_3D_CHART);
		TYPES.put(STACKED_AREA_CHART.getName(), STACKED_AREA_CHART);
	}

	
	public static ChartType[] getTypes()
	{
		// A new array is built on each call, so changing it does not touch the registry.
		return TYPES.values().toArray(new ChartType[TYPES.size()]);
	}

	public static String[] getTypeNames()
	{
		return TYPES.keySet().toArray(new String[TYPES.size()]);
	}
	
	public static boolean isTypeSupported(String name)
	{
		return TYPES.containsKey(name);
	}

	/**
	 * An unknown or null name gets no entry from the map and raises JRRuntimeException instead of
	 * returning null.
	 */
	public static ChartType getTypeForName(String name)
	{
		ChartType type = TYPES.get(name);
		if (type == null)
		{
			throw new JRRuntimeException("Unknown chart type " + name);
		}
		return type;
	}
	
	private final String name;
	private final byte datasetType;
	private final boolean supportsTrendLines;
	
	private ChartType(String name, byte datasetType, boolean supportsTrendLines)
	{
		this.name = name;
		this.datasetType = datasetType;
		this.supportsTrendLines = supportsTrendLines;
	}

	public String getName()
	{
		return name;
	}

	public byte getDatasetType()
	{
		return datasetType;
	}

	public boolean supportsTrendLines()
	{
		return supportsTrendLines;
	}

}
