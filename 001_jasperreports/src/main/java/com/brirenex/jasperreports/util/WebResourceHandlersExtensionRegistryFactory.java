/*
 * Serves the Highcharts chart selector template, stylesheet and i18n template to the JasperReports
 * web layer. The handler is built once when the class loads, and each createRegistry call returns
 * that same registry.
 */
package com.brirenex.jasperreports.util;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;
import net.sf.jasperreports.web.util.JiveWebResourceHandler;
import net.sf.jasperreports.web.util.WebResourceHandler;

public class WebResourceHandlersExtensionRegistryFactory implements ExtensionsRegistryFactory
{
    private static final ExtensionsRegistry REGISTRY;
    static
    {
        JiveWebResourceHandler handler = new JiveWebResourceHandler("jasperreports_highcharts_messages");
        // Each mapping ties a resource name on the left to its classpath location on the right.
        handler.addMapping("jive.chartSelector.tmpl", "com/brirenex/jasperreports/highcharts/charts/json/resources/require/jive.chartSelector.tmpl");
        handler.addMapping("jive.highcharts.vm.css", "com/brirenex/jasperreports/highcharts/charts/resources/jive.highcharts.vm.css");
        handler.addMapping("jive.highcharts.i18n.tmpl", "com/brirenex/jasperreports/highcharts/charts/json/resources/require/jive.highcharts.i18n.tmpl");
                
        // Extension lookups for WebResourceHandler get this single handler.
        REGISTRY = new SingletonExtensionRegistry(WebResourceHandler.class, handler);
    }

    /**
     * Both arguments are ignored, so any registry id gets the shared instance.
     */
    public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties) 
    {
        return REGISTRY;
    }
}
