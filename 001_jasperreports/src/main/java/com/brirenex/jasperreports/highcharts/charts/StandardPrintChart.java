/*
 * Carries the precomputed pieces needed to render one chart in exported output: the name of the
 * configuration variable, the configuration script, the script resource keys, the font families
 * and the detail-chart flag. Setters store the given references directly, and getters return them
 * unchanged, with no validation or copying.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.Collection;
import java.util.List;

import net.sf.jasperreports.engine.export.HtmlFontFamily;

public class StandardPrintChart implements PrintChart {

	private String highchartsConfigVarName;
	private String highchartsConfigScript;
	private List<String> scriptResourceKeys;
	private Collection<HtmlFontFamily> fontFamilies;
	/**
	 * Boxed Boolean, so it may be null when it was never set, separately from true and false.
	 */
	private Boolean detailChartEnabled;

	public void setHighchartsConfigVarName(String highchartsConfigName) {
		this.highchartsConfigVarName = highchartsConfigName;
	}

	@Override
	public String getHighchartsConfigVarName() {
		return highchartsConfigVarName;
	}

	public void setHighchartsConfigScript(String highchartsConfigScript) {
		this.highchartsConfigScript = highchartsConfigScript;
	}

	@Override
	public String getHighchartsConfigScript() {
		return highchartsConfigScript;
	}

	public void setScriptResourceKeys(List<String> scriptKeys) {
		this.scriptResourceKeys = scriptKeys;
	}
	
	@Override
	public List<String> getScriptResourceKeys() {
		return scriptResourceKeys;
	}
	
	public void setFontFamilies(Collection<HtmlFontFamily> fontFamilies) {
		this.fontFamilies = fontFamilies;
	}
	
	@Override
	public Collection<HtmlFontFamily> getFontFamilies() {
		return fontFamilies;
	}

	public void setDetailChartEnabled(Boolean detailChartEnabled) {
		this.detailChartEnabled = detailChartEnabled;
	}
	
	@Override
	public Boolean getDetailChartEnabled() {
		return detailChartEnabled;
	}
	
}
