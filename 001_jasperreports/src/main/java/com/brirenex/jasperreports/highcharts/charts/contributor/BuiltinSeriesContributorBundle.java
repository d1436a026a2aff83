/*
 * Supplies the three built-in series contributors: it publishes their names in a fixed list and,
 * given one of those names and a context, builds the matching service object. The bundle is shared
 * through a single static instance.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuiltinSeriesContributorBundle implements SeriesContributorBundle
{
	public static final String CONTRIBUTOR_SERIES_PROPERTY = "SeriesProperty";
	public static final String CONTRIBUTOR_SERIES_ITEM_PROPERTY = "SeriesItemProperty";
	public static final String CONTRIBUTOR_SERIES_ITEM_HYPERLINK = "SeriesItemHyperlink";
	
	private static final BuiltinSeriesContributorBundle INSTANCE = new BuiltinSeriesContributorBundle();
	
	public static BuiltinSeriesContributorBundle instance()
	{
		return INSTANCE;
	}
	
	private final List<String> contributorNames;
	
	/**
	 * Fills the name list in a fixed order and wraps it as unmodifiable, so callers of
	 * getSeriesContributorNames cannot change what the bundle advertises.
	 */
	protected BuiltinSeriesContributorBundle()
	{
		List<String> names = new ArrayList<>(3);
		names.add(CONTRIBUTOR_SERIES_PROPERTY);
		names.add(CONTRIBUTOR_SERIES_ITEM_PROPERTY);
		names.add(CONTRIBUTOR_SERIES_ITEM_HYPERLINK);
		this.contributorNames = Collections.unmodifiableList(names);
	}

	@Override
	public List<String> getSeriesContributorNames()
	{
		return contributorNames;
	}

	@Override
	public SeriesContributorService createSeriesContributorService(SeriesContributorContext context, String name)
	{
		if (CONTRIBUTOR_SERIES_PROPERTY.equals(name))
		{
			return new SeriesPropertyContributor(context);
		}
		
		if (CONTRIBUTOR_SERIES_ITEM_PROPERTY.equals(name))
		{
			return new SeriesItemPropertyContributor(context);
		}
		
		if (CONTRIBUTOR_SERIES_ITEM_HYPERLINK.equals(name))
		{
			return new SeriesItemHyperlinkContributor(context);
		}
		
		// A null or unknown name falls through to null, because equals is called on the constants
		// and not on the argument; callers must check the result.
		return null;
	}

}
