/*
 * Stand-in for a Chrome DevTools client that current Chromium accepts, which no registry serves:
 * JasperReports' client, cdt-java-client 4.0.0 (its last release), fails on the fields that current
 * Chromium adds to its /json/version answer. The host calls apply() once before charts are drawn:
 * the client's HTTP answers are then read ignoring fields it does not know. (Current Chromium also
 * refuses the GET that the client opens tabs with; JasperReports' isolated pages,
 * net.sf.jasperreports.chrome.page.isolate=true, open them through the DevTools protocol instead.)
 */
package com.brirenex.stubs.chrome;

import java.lang.reflect.Field;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.kklisura.cdt.services.impl.ChromeServiceImpl;

public final class ChromeClientCompatibility
{
	private ChromeClientCompatibility()
	{
	}

	public static void apply()
	{
		try
		{
			Field mapperField = ChromeServiceImpl.class.getDeclaredField("OBJECT_MAPPER");
			mapperField.setAccessible(true);
			((ObjectMapper) mapperField.get(null)).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Chrome DevTools client not as expected", e);
		}
	}
}
