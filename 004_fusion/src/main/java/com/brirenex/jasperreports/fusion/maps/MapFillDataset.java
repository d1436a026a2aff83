package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

/**
 * Map evaluated dataset, containing evaluated entities.
 * 
 * Used during the filling process.
 */
public class MapFillDataset extends JRFillElementDataset {
	
	/**
	 * Compiled dataset definition; also passed to the expression collector.
	 */
	private final MapDataset dataset; // compiled dataset
	private final List<FillEntity> fillEntities; // list of evaluated entities
	/**
	 * Created in customInitialize, so it stays null until the filler initializes this dataset.
	 */
	private List<MapEntityItem> entityItems; // list of MapEntityItems ready to be used in map producer
	
	/**
	 * Dataset entity, containing evaluated copy
	 * of dataset entity data.
	 * 
	 */
	protected static class FillEntity {
		
		protected final MapDatasetEntity entity;
		protected MapEntityItem item; // evaluated entity
		
		public FillEntity(MapDatasetEntity entity) {
			this.entity = entity;
		}

		/**
		 * Evaluates entity expressions
		 * to construct a {@link MapEntityItem}.
		 * 
		 * If ID expression evaluates to null, entity will be skipped.
		 * 
		 * @param calculator {@link JRCalculator}
		 * @param evaluation evaluation time
		 * @throws JRException
		 */
		public void evaluate(JRCalculator calculator, byte evaluation) throws JRException {
			// All expressions are evaluated before the id check, so a failing value, label or
			// color expression fails the row even when the entity would be skipped.
			String id = (String)calculator.evaluate(entity.getIdExpression());
			Number value = (Number)calculator.evaluate(entity.getValueExpression());
			String label = (String)calculator.evaluate(entity.getLabelExpression());
			Object color = calculator.evaluate(entity.getColorExpression());
			JRPrintHyperlink hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(entity.getHyperlink(), calculator, JRExpression.EVALUATION_DEFAULT);
			if (id == null) {
				// Cleared rather than left alone, so a skipped row cannot re-add the previous
				// row's item.
				item = null;
			}
			else {
				// Stays null when the entity has no property list; properties are only evaluated
				// for entities that produce an item.
				Map<String, Object> evaluatedProps = null;
				List<FusionProperty> properties = entity.getEntityProperties();
				if (properties != null) {
					evaluatedProps = FusionUtils.evaluateProperties(properties, calculator, evaluation);
				}
				
				item = new MapEntityItem(id, value, label, color, hyperlink, evaluatedProps);
			}
		}
		
		public MapEntityItem getEvaluatedEntity() {
			return item;
		}
	}
	
	private byte evaluation = 3;
	
	public MapFillDataset(MapDataset dataset, JRFillObjectFactory factory) {
		super(dataset, factory);
		
		this.dataset = dataset;
		List<MapDatasetEntity> datasetEntities = dataset.getDatasetEntities();
		// One FillEntity per definition, in definition order. That order is also the order of
		// items within each row.
		this.fillEntities = new ArrayList<FillEntity>(datasetEntities.size());
		
		for (MapDatasetEntity entity : datasetEntities) {
			FillEntity fillEntity = new FillEntity(entity);
			fillEntities.add(fillEntity);
		}
	}

	/**
	 * Does the evaluation for each row.
	 */
	@Override
	protected void customEvaluate(JRCalculator calculator)
			throws JRExpressionEvalException {
		try {
			// Evaluates every entity against the current row; the results are kept until
			// customIncrement collects them.
			for (FillEntity entity : fillEntities) {
				entity.evaluate(calculator, evaluation);
			}
		} catch (JRExpressionEvalException e) {
			throw e; // no wrap needed
		} catch (JRException e) {
			// Other checked failures must be wrapped because this method may only throw
			// JRExpressionEvalException.
			throw new JRRuntimeException(e);
		}
	}

	/**
	 * Each time the filler is moved to the next row,
	 * adds entity instance to the items list.
	 */
	@Override
	protected void customIncrement() {
		// Items are appended row by row, entity by entity. For example, 2 entities over 3 rows
		// with non-null ids give 6 items: row 1's two, then row 2's, then row 3's.
		for (FillEntity entity : fillEntities) {
			MapEntityItem item = entity.getEvaluatedEntity();
			if (item != null) {
				entityItems.add(item);
			}
		}
	}

	@Override
	protected void customInitialize() {
		// A fresh list per initialization, so items from an earlier fill are not carried over.
		this.entityItems = new ArrayList<MapEntityItem>();
	}

	@Override
	public void collectExpressions(JRExpressionCollector collector) {
		MapCompiler.collectExpressions(dataset, collector);
	}
	
	/*
	 * Overrides the default increment() method implementation,
	 * but does not change the logic.
	 */
	@Override
	public void increment() {
		super.increment();
	}
	
	/**
	 * Returns entity {@link MapEntityItem} list.
	 * 
	 * NB: The list itself is not a clone,
	 * modifying the list, might alter the dataset.
	 * 
	 * @return {@link List} of {@link MapEntityItem}
	 */
	public List<MapEntityItem> getEntityItems() {
		// Null if called before customInitialize.
		return entityItems;
	}

	public byte getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(byte evaluation) {
		this.evaluation = evaluation;
	}
}
