package com.brirenex.jasperreports.license;

/**
 * What a license provider tells about the license it holds. The provider, handed in by the program
 * that loads these extensions, supplies the implementation.
 */
public interface LicenseInfo
{
}
