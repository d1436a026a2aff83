/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;


public class ClientJobRepositoryDestination
{
	private Boolean saveToRepository;
	private String folderURI;
	private Boolean usingDefaultReportOutputFolderURI;
	private String defaultReportOutputFolderURI;
	private String outputDescription;
	private Boolean sequentialFilenames;
	private String timestampPattern;
	private Boolean overwriteFiles;
	private String outputLocalFolder;
	private ClientJobFtpInfo outputFTPInfo;

	public Boolean getSaveToRepository()
	{
		return saveToRepository;
	}

	public void setSaveToRepository(Boolean saveToRepository)
	{
		this.saveToRepository = saveToRepository;
	}

	public String getFolderURI()
	{
		return folderURI;
	}

	public void setFolderURI(String folderURI)
	{
		this.folderURI = folderURI;
	}

	public Boolean getUsingDefaultReportOutputFolderURI()
	{
		return usingDefaultReportOutputFolderURI;
	}

	public void setUsingDefaultReportOutputFolderURI(Boolean usingDefaultReportOutputFolderURI)
	{
		this.usingDefaultReportOutputFolderURI = usingDefaultReportOutputFolderURI;
	}

	public String getDefaultReportOutputFolderURI()
	{
		return defaultReportOutputFolderURI;
	}

	public void setDefaultReportOutputFolderURI(String defaultReportOutputFolderURI)
	{
		this.defaultReportOutputFolderURI = defaultReportOutputFolderURI;
	}

	public String getOutputDescription()
	{
		return outputDescription;
	}

	public void setOutputDescription(String outputDescription)
	{
		this.outputDescription = outputDescription;
	}

	public Boolean getSequentialFilenames()
	{
		return sequentialFilenames;
	}

	public void setSequentialFilenames(Boolean sequentialFilenames)
	{
		this.sequentialFilenames = sequentialFilenames;
	}

	public String getTimestampPattern()
	{
		return timestampPattern;
	}

	public void setTimestampPattern(String timestampPattern)
	{
		this.timestampPattern = timestampPattern;
	}

	public Boolean getOverwriteFiles()
	{
		return overwriteFiles;
	}

	public void setOverwriteFiles(Boolean overwriteFiles)
	{
		this.overwriteFiles = overwriteFiles;
	}

	public String getOutputLocalFolder()
	{
		return outputLocalFolder;
	}

	public void setOutputLocalFolder(String outputLocalFolder)
	{
		this.outputLocalFolder = outputLocalFolder;
	}

	public ClientJobFtpInfo getOutputFTPInfo()
	{
		return outputFTPInfo;
	}

	public void setOutputFTPInfo(ClientJobFtpInfo outputFTPInfo)
	{
		this.outputFTPInfo = outputFTPInfo;
	}
}
