/*
 * Stand-in for the report server's client library enum of the same name, which no registry
 * serves: constant names of its own.
 */
package com.brirenex.jasperserver.dto.common;

public enum OutputFormat
{
	PDF, HTML, XLS, XLSX, RTF, CSV, ODT, ODS, DOCX, PPTX, TXT, XML
}
