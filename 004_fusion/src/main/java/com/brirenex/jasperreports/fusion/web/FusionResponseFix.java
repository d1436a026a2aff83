/*
 * Wraps a servlet response so that writer output requested after the output stream has been taken
 * goes to a NullWriter, rather than reaching the real response.
 */
package com.brirenex.jasperreports.fusion.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

class FusionResponseFix extends HttpServletResponseWrapper {

	/**
	 * Becomes true on the first getOutputStream call and is never reset.
	 */
	boolean outstreamCalled;
	
	public FusionResponseFix(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		outstreamCalled = true;
		return super.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (!outstreamCalled){
			return super.getWriter();
		}
		
		if (FusionExportHandlerFix.log.isDebugEnabled()){
			FusionExportHandlerFix.log.debug("Discarding ServletResponse.getWriter output");
		}
		
		// Each call after the stream was taken returns a fresh discarding writer; the debug
		// message logs the discard.
		return new PrintWriter(new NullWriter());
	}
}
