/*
 * Converts a map component into its fill-time form by casting it to MapComponent and passing it,
 * with the factory, to MapFillComponent; a component of any other type fails the cast, and cloning
 * fill components always throws.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

/**
 * Returns fill component for {@link MapComponent}
 * 
 */
public class MapFillFactory implements ComponentFillFactory {

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory) {
		return new MapFillComponent((MapComponent)component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory) {
		throw new UnsupportedOperationException();
	}

}
