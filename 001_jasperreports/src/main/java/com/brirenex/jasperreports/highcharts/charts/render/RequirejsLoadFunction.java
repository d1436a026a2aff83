/*
 * Implements a Rhino function that loads each argument, in order, as a script location through
 * JRLoader and evaluates it with thisObj as scope. It stops at the first missing or unreadable
 * script with a JRRuntimeException, and returns TRUE once every argument has been evaluated.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A {@link BaseFunction} to be registered in the javascript runtime context in order to support loading of scripts using require.js
 *
 */
public class RequirejsLoadFunction extends BaseFunction 
{
	private static final Log log = LogFactory.getLog(RequirejsLoadFunction.class);
	
	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) 
	{
		for (int i = 0; i < args.length; i++) 
		{
			String filename = Context.toString(args[i]);
			try 
			{
				if (log.isDebugEnabled())
				{
					log.debug("Loading file: " + filename);
				}
				InputStream is = JRLoader.getLocationInputStream(filename);
				if (is != null)
				{
					try (InputStreamReader reader = new InputStreamReader(is))
					{
						// Passing the file name and a starting line of 1 lets script errors report
						// the loaded location. The reader uses the platform default charset.
						cx.evaluateReader(thisObj, reader, filename, 1, null);
					}
				}
				else 
				{
					// This exception is neither an IOException nor a JRException, so it passes
					// through the catch below without being wrapped.
					throw new JRRuntimeException("Did not find RequireJS script at " + filename);
				}
			} 
			catch (IOException | JRException e) 
			{
				throw new JRRuntimeException("Failed to load RequireJS script at " + filename, e);
			}
		}

		return Boolean.TRUE;
	}
}
