/*
 * Evaluated category set: the category data plus the evaluated properties for the set.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.List;
import java.util.Map;

public class CategorySetData
{
	private final Map<String, Object> categoriesProperties;
	private final List<CategoryData> categories;
	
	/**
	 * The arguments come in a different order from the fields: categories first, then properties.
	 * Both are stored as given.
	 */
	public CategorySetData(List<CategoryData> categories,
			Map<String, Object> categoriesProperties)
	{
		this.categoriesProperties = categoriesProperties;
		this.categories = categories;
	}

	public Map<String, Object> getCategoriesProperties()
	{
		return categoriesProperties;
	}

	public List<CategoryData> getCategories()
	{
		return categories;
	}
}
