/*
 * Groups a list of categories with its own Fusion properties and a bulk-categories expression, and
 * notifies listeners whenever any of these change. Built from another CategorySet with a
 * JRBaseObjectFactory, it compiles its properties and expression and wraps every source category
 * in a new StandardCategory, so the compile pass reaches one level deeper. Add and remove methods
 * fire collection events carrying the affected index, and clone copies both lists element by
 * element.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardCategorySet implements CategorySet, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_BULK_CATEGORIES_EXPRESSION = "bulkCategoriesExpression";
	public static final String PROPERTY_CATEGORIES = "categories";

	private List<FusionProperty> properties;
	private JRExpression bulkCategoriesExpression;
	private List<Category> categories;

	private transient JRPropertyChangeSupport eventSupport;

	/**
	 * Both lists start empty so addProperty and addCategory work right away; the bulk expression
	 * stays null.
	 */
	public StandardCategorySet()
	{
		this.properties = new ArrayList<FusionProperty>();
		this.categories = new ArrayList<Category>();
	}

	public StandardCategorySet(CategorySet categorySet, JRBaseObjectFactory factory)
	{
		// collect compiled properties
		this.properties = FusionUtils.getCompiledProperties(categorySet.getProperties(), factory);
		this.bulkCategoriesExpression = factory.getExpression(categorySet.getBulkCategoriesExpression());

		// compile categories
		List<Category> setCategories = categorySet.getCategories();
		// Sized to the source count, and the loop keeps source order, so category i here is
		// compiled from category i there; the source's getCategories must not return null because
		// size() is called on it.
		this.categories = new ArrayList<Category>(setCategories.size());
		for (Category setCategory : setCategories)
		{
			// Each entry becomes a StandardCategory whatever the source's concrete type, so its
			// expressions and hyperlink are compiled by the same factory.
			StandardCategory category = new StandardCategory(setCategory, factory);
			this.categories.add(category);
		}

	}

	@Override
	public JRExpression getBulkCategoriesExpression()
	{
		return bulkCategoriesExpression;
	}

	public void setBulkCategoriesExpression(JRExpression bulkCategoriesExpression)
	{
		Object old = this.bulkCategoriesExpression;
		this.bulkCategoriesExpression = bulkCategoriesExpression;
		// Fires after the field is set, so a listener calling getBulkCategoriesExpression already
		// sees the new value.
		this.getEventSupport().firePropertyChange(
				PROPERTY_BULK_CATEGORIES_EXPRESSION, old, this.bulkCategoriesExpression);
	}

	@Override
	public List<FusionProperty> getProperties()
	{
		return properties;
	}

	public void addProperty(FusionProperty property)
	{
		properties.add(property);
		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_PROPERTIES, property, properties.size() - 1);
	}

	public void removeProperty(FusionProperty property)
	{
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES,
					property, idx);
		}
	}

	@Override
	public List<Category> getCategories()
	{
		// Live list: edits made through it bypass the added and removed events.
		return categories;
	}

	public void addCategory(Category categories)
	{
		this.categories.add(categories);
		// The reported index is the appended slot, size minus one: the first category added to an
		// empty set is index 0.
		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_CATEGORIES, categories, this.categories.size() - 1);
	}

	public void removeCategory(Category categories)
	{
		// Removes only the first entry equal to the argument; nothing happens and no event fires
		// when it is absent.
		int idx = this.categories.indexOf(categories);
		if (idx >= 0)
		{
			this.categories.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CATEGORIES,
					categories, idx);
		}
	}

	public JRPropertyChangeSupport getEventSupport()
	{
		// Lazy creation under a lock so concurrent callers share one support object; because the
		// field is transient, this also rebuilds it after deserialization.
		synchronized (this)
		{
			if (eventSupport == null)
			{
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}

		return eventSupport;
	}

	@Override
	public Object clone()
	{
		try
		{
			StandardCategorySet clone = (StandardCategorySet)super.clone();

			clone.properties = JRCloneUtils.cloneList(properties);
			clone.bulkCategoriesExpression = JRCloneUtils.nullSafeClone(
					this.bulkCategoriesExpression);
			// cloneList clones each category as well, so the copied set does not share category
			// objects with this one.
			clone.categories = JRCloneUtils.cloneList(categories);
			// Cleared so the clone starts with no listeners instead of the reference super.clone
			// copied.
			clone.eventSupport = null;

			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// CloneNotSupportedException is wrapped in the unchecked JRRuntimeException so clone
			// declares no checked exception.
			throw new JRRuntimeException(e);
		}
	}
}
