/*
 * Gives the JasperReports engine a JrsDataAdapterService for each JrsDataAdapter it is asked
 * about. One shared instance, returned by getInstance, is what
 * JrsDataAdapterServiceExtensionsRegistryFactory registers. Each call builds a fresh service, and
 * any other adapter type gets null.
 */
package com.brirenex.jasperreports.data.jrs;

import net.sf.jasperreports.data.DataAdapter;
import net.sf.jasperreports.data.DataAdapterContributorFactory;
import net.sf.jasperreports.data.DataAdapterService;
import net.sf.jasperreports.engine.ParameterContributorContext;

public class JrsDataAdapterContributorFactory implements DataAdapterContributorFactory
{
    private static final JrsDataAdapterContributorFactory INSTANCE =
            new JrsDataAdapterContributorFactory();


    public static JrsDataAdapterContributorFactory getInstance()
    {
        return INSTANCE;
    }


    @Override
    public DataAdapterService getDataAdapterService(
            ParameterContributorContext context, DataAdapter dataAdapter)
    {
        JrsDataAdapterService service = null;
        // Null tells the caller that this factory does not handle the adapter.
        if (dataAdapter instanceof JrsDataAdapter)
        {
            service = new JrsDataAdapterService(context, (JrsDataAdapter) dataAdapter);
        }
        return service;
    }

}
