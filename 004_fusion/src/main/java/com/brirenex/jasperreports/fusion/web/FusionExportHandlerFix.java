package com.brirenex.jasperreports.fusion.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet filter for the FusionCharts image-export handler, the URL that
 * ChartImageExportHelper puts in the chart XML: the handler writes the image to the response's
 * output stream and may then ask for its writer too, which the servlet API forbids; the wrapped
 * response discards what is written to the writer after the output stream was used.
 */
public class FusionExportHandlerFix implements Filter
{
	static final Log log = LogFactory.getLog(FusionExportHandlerFix.class);

	@Override
	public void init(FilterConfig filterConfig)
	{
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
		if (response instanceof HttpServletResponse)
		{
			chain.doFilter(request, new FusionResponseFix((HttpServletResponse) response));
		}
		else
		{
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy()
	{
	}
}
