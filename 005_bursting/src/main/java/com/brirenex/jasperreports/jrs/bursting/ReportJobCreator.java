/*
 * Builds a one-off report server job description (ClientReportJob) from the string-keyed bursting
 * properties of a BurstingContext. createReportJob fills each section in turn: label and
 * description, an immediate single-run trigger, the report source with its parameters, output
 * formats, locale and time zone, the repository and optional FTP destination, and optional mail
 * and alert notifications. Every value goes through a typed accessor that accepts either the
 * target type or a String and rejects other types with BurstingException. Source parameters come
 * from every property carrying the parameter prefix, and each value is turned into a String array
 * by jobParameterValue and toRequestParameter. The class keeps no state between calls; each call
 * reads only the context it is given.
 */
package com.brirenex.jasperreports.jrs.bursting;

import com.brirenex.jasperserver.dto.common.OutputFormat;
import com.brirenex.jasperserver.dto.connection.FtpConnection;
import com.brirenex.jasperserver.dto.job.ClientJobAlert;
import com.brirenex.jasperserver.dto.job.ClientJobAlertRecipient;
import com.brirenex.jasperserver.dto.job.ClientJobAlertState;
import com.brirenex.jasperserver.dto.job.ClientJobFtpInfo;
import com.brirenex.jasperserver.dto.job.ClientJobMailNotification;
import com.brirenex.jasperserver.dto.job.ClientJobRepositoryDestination;
import com.brirenex.jasperserver.dto.job.ClientJobSimpleTrigger;
import com.brirenex.jasperserver.dto.job.ClientJobSource;
import com.brirenex.jasperserver.dto.job.ClientMailNotificationSendType;
import com.brirenex.jasperserver.dto.job.ClientReportJob;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.types.date.DateRangeExpression;
import net.sf.jasperreports.types.date.FixedDate;
import net.sf.jasperreports.types.date.FixedTimestamp;

/**
 * Stateless converter, so one instance can serve any number of contexts; the protected helpers are
 * the points where value conversion can be changed in a subclass.
 */
public class ReportJobCreator {

    /**
     * Splits both the output format list and the address lists. List properties trim each piece,
     * but output formats are not trimmed, so "PDF,XLS" works while "PDF, XLS" passes " XLS" to
     * OutputFormat.valueOf and fails there.
     */
    public static final String LIST_PROPERTY_SEPARATOR = ",";

    public static final String PROPERTY_CATEGORY_JOB =
            "net.sf.jasperreports.metadata.property.category:bursting.job";
    public static final String PROPERTY_CATEGORY_JOB_SOURCE =
            "net.sf.jasperreports.metadata.property.category:bursting.job.source";
    public static final String PROPERTY_CATEGORY_JOB_REPOSITORY =
            "net.sf.jasperreports.metadata.property.category:bursting.job.repository.destination";
    public static final String PROPERTY_CATEGORY_JOB_FTP =
            "net.sf.jasperreports.metadata.property.category:bursting.job.ftp";
    public static final String PROPERTY_CATEGORY_JOB_MAIL =
            "net.sf.jasperreports.metadata.property.category:bursting.job.mail.notification";
    public static final String PROPERTY_CATEGORY_JOB_ALERT =
            "net.sf.jasperreports.metadata.property.category:bursting.job.alert";

    /**
     * Property for the JasperReports Server job label.
     */
    public static final String PROPERTY_JOB_LABEL =
            "com.brirenex.jasperreports.jrs.bursting.job.label";

    /**
     * Property for the JasperReports Server job description.
     */
    public static final String PROPERTY_JOB_DESCRIPTION =
            "com.brirenex.jasperreports.jrs.bursting.job.description";

    /**
     * Property for the URI of the report unit used as the source of the JasperReports Server job.
     */
    public static final String PROPERTY_JOB_SOURCE_REPORT_URI =
            "com.brirenex.jasperreports.jrs.bursting.job.source.report.uri";

    /**
     * Property prefix for the parameters of the report unit used as the source of the JasperReports Server job.
     * <p>
     * The property maps to a report unit parameter value by taking the name of the parameter as a suffix of the
     * property.
     * </p>
     */
    public static final String PROPERTY_JOB_SOURCE_PARAMETER_PREFIX =
            "com.brirenex.jasperreports.jrs.bursting.job.source.parameter.";

    /**
     * Property for the base output file name of the JasperReports Server job.
     */
    public static final String PROPERTY_JOB_BASE_OUTPUT_FILENAME =
            "com.brirenex.jasperreports.jrs.bursting.job.base.output.filename";

    /**
     * Property for the output formats of the JasperReports Server job.
     * <p>
     * A single value can be given as a String, or multiple values can be specified as a comma-separated list of
     * values.
     * </p>
     */
    public static final String PROPERTY_JOB_BASE_OUTPUT_FORMATS =
            "com.brirenex.jasperreports.jrs.bursting.job.output.formats";

    /**
     * Accepted either as a Locale or as a String; getOutputLocale rejects any other type.
     */
    public static final String PROPERTY_JOB_OUTPUT_LOCALE =
            "com.brirenex.jasperreports.jrs.bursting.job.output.locale";

    /**
     * Accepted either as a TimeZone, which is sent as its zone ID, or as a String sent unchanged.
     */
    public static final String PROPERTY_JOB_OUTPUT_TIME_ZONE =
            "com.brirenex.jasperreports.jrs.bursting.job.output.time.zone";

    /**
     * Property for specifying a repository folder URI for the JasperReports Server job destination.
     */
    public static final String PROPERTY_JOB_REPOSITORY_FOLDER_URI =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.folder.uri";

    /**
     * Read through booleanProperty, so a Boolean or a String such as "true" is accepted.
     */
    public static final String PROPERTY_JOB_REPOSITORY_USING_DEFAULT_REPORT_OUTPUT_FOLDER_URI =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.using.default.report.output.folder.uri";

    /**
     * Read through booleanProperty; when absent the destination flag stays null rather than false.
     */
    public static final String PROPERTY_JOB_REPOSITORY_SAVE_TO_REPOSITORY =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.save.to.repository";

    /**
     * Read through stringProperty; only a String value is accepted.
     */
    public static final String PROPERTY_JOB_REPOSITORY_DEFAULT_REPORT_OUTPUT_FOLDER_URI =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.default.report.output.folder.uri";

    /**
     * Read through booleanProperty; a String other than "true" in any letter case reads as false.
     */
    public static final String PROPERTY_JOB_REPOSITORY_SEQUENTIAL_FILENAMES =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.sequential.filenames";

    /**
     * Passed to the destination as given, with no check of the pattern here.
     */
    public static final String PROPERTY_JOB_REPOSITORY_TIMESTAMP_PATTERN =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.timestamp.pattern";

    /**
     * Read through booleanProperty; absent gives null on the destination.
     */
    public static final String PROPERTY_JOB_REPOSITORY_OVERWRITE_FILES =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.overwrite.files";

    /**
     * Property for specifying the optional repository description of the saved output resources.
     */
    public static final String PROPERTY_JOB_REPOSITORY_OUTPUT_DESCRIPTION =
            "com.brirenex.jasperreports.jrs.bursting.job.repository.output.description";

    /**
     * Property for specifying a local folder path for the JasperReports Server job destination.
     */
    public static final String PROPERTY_JOB_LOCAL_FOLDER =
            "com.brirenex.jasperreports.jrs.bursting.job.local.folder";


    /**
     * Property for specifying an FTP server name for the JasperReports Server job destination.
     */
    public static final String PROPERTY_JOB_FTP_SERVER_NAME =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.server.name";

    /**
     * Integer or numeric String; "21" becomes 21, while "abc" fails with an unchecked
     * NumberFormatException instead of BurstingException.
     */
    public static final String PROPERTY_JOB_FTP_PORT =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.port";

    /**
     * Either a FtpConnection.FtpType constant or its exact, case-sensitive constant name.
     */
    public static final String PROPERTY_JOB_FTP_TYPE =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.type";

    /**
     * This and the following FTP properties are read only when the server name property is
     * present.
     */
    public static final String PROPERTY_JOB_FTP_PROTOCOL =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.protocol";

    /**
     * Read through stringProperty and copied into the FTP info unchanged.
     */
    public static final String PROPERTY_JOB_FTP_FOLDER_PATH =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.folder.path";

    /**
     * Read through stringProperty; only used when the server name property is set.
     */
    public static final String PROPERTY_JOB_FTP_USERNAME =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.username";

    /**
     * Read through stringProperty and copied into the FTP info unchanged.
     */
    public static final String PROPERTY_JOB_FTP_PASSWORD =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.password";

    /**
     * Read through booleanProperty; absent leaves the flag null.
     */
    public static final String PROPERTY_JOB_FTP_IMPLICIT =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.implicit";

    /**
     * Read through stringProperty and copied into the FTP info unchanged.
     */
    public static final String PROPERTY_JOB_SSH_KEY =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.ssh.key";

    /**
     * Read through stringProperty and copied into the FTP info unchanged.
     */
    public static final String PROPERTY_JOB_SSH_PASSPHRASE =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.ssh.passphrase";

    /**
     * Read through stringProperty and copied into the FTP info unchanged.
     */
    public static final String PROPERTY_JOB_SSH_PROT =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.ssh.prot";

    /**
     * Long or numeric String; an Integer object is rejected by longProperty even though its value
     * would fit.
     */
    public static final String PROPERTY_JOB_SSH_PBSZ =
            "com.brirenex.jasperreports.jrs.bursting.job.ftp.ssh.pbsz";

    /**
     * Property to signal that email notifications are enabled.
     */
    public static final String PROPERTY_JOB_MAIL_ENABLED =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.enabled";

    /**
     * Either a List of addresses or one String of comma-separated addresses, trimmed per entry by
     * listProperty.
     */
    public static final String PROPERTY_JOB_MAIL_TO_ADDRESSES =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.to.addresses";

    /**
     * Same format as the to-addresses; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_CC_ADDRESSES =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.cc.addresses";

    /**
     * Same format as the to-addresses; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_BCC_ADDRESSES =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.bcc.addresses";

    /**
     * Read through stringProperty; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_SUBJECT =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.subject";

    /**
     * Read through stringProperty; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_MESSAGE_TEXT =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.message.text";

    /**
     * Either a ClientMailNotificationSendType constant or its exact constant name.
     */
    public static final String PROPERTY_JOB_MAIL_RESULT_SEND_TYPE =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.result.send.type";

    /**
     * Read through booleanProperty; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_SKIP_EMPTY_REPORTS =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.skip.empty.reports";

    /**
     * Read through booleanProperty; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_SKIP_NOTIFICATION_WHEN_JOB_FAILS =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.skip.notification.when.job.fails";

    /**
     * Read through stringProperty; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_MESSAGE_TEXT_WHEN_JOB_FAILS =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.message.text.when.job.fails";

    /**
     * Read through booleanProperty; read only when mail is enabled.
     */
    public static final String PROPERTY_JOB_MAIL_INCLUDING_STACK_TRACE_WHEN_JOB_FAILS =
            "com.brirenex.jasperreports.jrs.bursting.job.mail.including.stack.trace.when.job.fails";

    /**
     * Property to signal that job alert notifications are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_ENABLED =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.enabled";

    /**
     * Same list format as the mail address properties; read only when alerts are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_TO_ADDRESSES =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.to.addresses";

    /**
     * Either a ClientJobAlertRecipient constant or its exact constant name.
     */
    public static final String PROPERTY_JOB_ALERT_RECIPIENT =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.recipient";

    /**
     * Either a ClientJobAlertState constant or its exact constant name.
     */
    public static final String PROPERTY_JOB_ALERT_STATE =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.state";

    /**
     * Read through stringProperty; read only when alerts are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_SUBJECT =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.subject";

    /**
     * Read through stringProperty; read only when alerts are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_MESSAGE_TEXT =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.message.text";

    /**
     * Read through stringProperty; read only when alerts are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_MESSAGE_TEXT_WHEN_JOB_FAILS =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.message.text.when.job.fails";

    /**
     * Read through booleanProperty; read only when alerts are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_INCLUDING_STACK_TRACE =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.including.stack.trace";

    /**
     * Read through booleanProperty; read only when alerts are enabled.
     */
    public static final String PROPERTY_JOB_ALERT_INCLUDING_REPORT_JOB_INFO =
            "com.brirenex.jasperreports.jrs.bursting.job.alert.including.report.job.info";


    /**
     * Collects the report jobs properties from a bursting context, then provides
     * a ClientReportJob instance in the server format.
     *
     * @param context the bursting context for which the report job is to be created
     * @return the created ClientReportJob instance
     * @throws BurstingException when the bursting context properties do not contain valid information or
     *                             cannot be accessed
     */
    public ClientReportJob createReportJob(BurstingContext context) throws BurstingException {
        // Every job setting below is looked up in this one map; a missing key generally leaves the
        // matching job field null rather than failing.
        Map<String,Object> burstingProperties = context.getBurstingProperties();

        ClientReportJob job = new ClientReportJob();

        // An absent label yields a null label; an empty String is kept as an empty label.
        String jobLabel = stringProperty(burstingProperties, PROPERTY_JOB_LABEL);
        job.setLabel(jobLabel);

        String jobDescription = stringProperty(burstingProperties, PROPERTY_JOB_DESCRIPTION);
        job.setDescription(jobDescription);

        // The trigger is fixed rather than configurable: start type 1 with an occurrence count of
        // 1 makes the job run a single time.
        ClientJobSimpleTrigger trigger = new ClientJobSimpleTrigger();
        trigger.setStartType(1); // now
        trigger.setOccurrenceCount(1);
        job.setTrigger(trigger);

        // source
        ClientJobSource jobSource = new ClientJobSource();
        String reportURI = stringProperty(burstingProperties, PROPERTY_JOB_SOURCE_REPORT_URI);
        jobSource.setReportUnitURI(reportURI);

        // Built from all prefixed properties, with the report time zone taken from the context's
        // report parameters.
        Map<String, String[]> parameters = getJobParameters(context);
        jobSource.setParameters(parameters);

        job.setSource(jobSource);

        // output
        String outputFormatsString = stringProperty(burstingProperties, PROPERTY_JOB_BASE_OUTPUT_FORMATS);
        // A null or empty value leaves output formats unset. For "PDF,XLSX" the split gives two
        // names mapped by OutputFormat.valueOf into a set, so a repeated name collapses and order
        // is lost; an unknown name throws IllegalArgumentException, not BurstingException.
        if (outputFormatsString != null && !outputFormatsString.isEmpty()) {
            Set<OutputFormat> outputFormats = Stream.of(outputFormatsString.split(LIST_PROPERTY_SEPARATOR))
                            .map(OutputFormat::valueOf).collect(Collectors.toSet());
            job.setOutputFormats(outputFormats);
        }

        // Null when the locale property is absent; otherwise the locale text as produced by
        // getOutputLocale.
        job.setOutputLocale(getOutputLocale(burstingProperties));

        job.setOutputTimeZone(getOutputTimeZone(burstingProperties));

        // An absent base output file name leaves the field null.
        job.setBaseOutputFilename(stringProperty(burstingProperties, PROPERTY_JOB_BASE_OUTPUT_FILENAME));

        // output destination repository
        ClientJobRepositoryDestination repositoryDestination = new ClientJobRepositoryDestination();
        // The repository destination is always created and attached, even when none of its
        // properties are set; in that case every field is null.
        repositoryDestination.setSaveToRepository(booleanProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_SAVE_TO_REPOSITORY));
        repositoryDestination.setFolderURI(stringProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_FOLDER_URI));
        repositoryDestination.setUsingDefaultReportOutputFolderURI(booleanProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_USING_DEFAULT_REPORT_OUTPUT_FOLDER_URI));
        repositoryDestination.setDefaultReportOutputFolderURI(stringProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_DEFAULT_REPORT_OUTPUT_FOLDER_URI));
        repositoryDestination.setOutputDescription(stringProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_OUTPUT_DESCRIPTION));
        repositoryDestination.setSequentialFilenames(booleanProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_SEQUENTIAL_FILENAMES));
        repositoryDestination.setTimestampPattern(stringProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_TIMESTAMP_PATTERN));
        repositoryDestination.setOverwriteFiles(booleanProperty(burstingProperties, PROPERTY_JOB_REPOSITORY_OVERWRITE_FILES));
        repositoryDestination.setOutputLocalFolder(stringProperty(burstingProperties, PROPERTY_JOB_LOCAL_FOLDER));
        // The presence of the server name alone decides whether FTP output is configured; without
        // it all other FTP properties are ignored.
        String ftpServerName = stringProperty(burstingProperties, PROPERTY_JOB_FTP_SERVER_NAME);
        if (ftpServerName != null) {
            ClientJobFtpInfo ftpInfo = new ClientJobFtpInfo();
            ftpInfo.setServerName(ftpServerName);
            // The port may be null when its property is absent.
            ftpInfo.setPort(integerProperty(burstingProperties, PROPERTY_JOB_FTP_PORT));
            ftpInfo.setType(enumProperty(FtpConnection.FtpType.class, burstingProperties, PROPERTY_JOB_FTP_TYPE));
            ftpInfo.setProtocol(stringProperty(burstingProperties, PROPERTY_JOB_FTP_PROTOCOL));
            ftpInfo.setFolderPath(stringProperty(burstingProperties, PROPERTY_JOB_FTP_FOLDER_PATH));
            ftpInfo.setUserName(stringProperty(burstingProperties, PROPERTY_JOB_FTP_USERNAME));
            ftpInfo.setPassword(stringProperty(burstingProperties, PROPERTY_JOB_FTP_PASSWORD));
            ftpInfo.setImplicit(booleanProperty(burstingProperties, PROPERTY_JOB_FTP_IMPLICIT));
            ftpInfo.setSshKey(stringProperty(burstingProperties,PROPERTY_JOB_SSH_KEY));
            ftpInfo.setSshPassphrase(stringProperty(burstingProperties, PROPERTY_JOB_SSH_PASSPHRASE));
            ftpInfo.setProt(stringProperty(burstingProperties, PROPERTY_JOB_SSH_PROT));
            // Unlike the other numeric FTP setting, this one is read as a Long.
            ftpInfo.setPbsz(longProperty(burstingProperties, PROPERTY_JOB_SSH_PBSZ));
            repositoryDestination.setOutputFTPInfo(ftpInfo);
        }
        job.setRepositoryDestination(repositoryDestination);
        
        // mail notification
        Boolean mailEnabled = booleanProperty(burstingProperties, PROPERTY_JOB_MAIL_ENABLED);
        if (mailEnabled != null && mailEnabled) {
            ClientJobMailNotification notification = new ClientJobMailNotification();
            notification.setToAddresses(listProperty(burstingProperties, PROPERTY_JOB_MAIL_TO_ADDRESSES));
            notification.setCcAddresses(listProperty(burstingProperties, PROPERTY_JOB_MAIL_CC_ADDRESSES));
            notification.setBccAddresses(listProperty(burstingProperties, PROPERTY_JOB_MAIL_BCC_ADDRESSES));
            notification.setSubject(stringProperty(burstingProperties, PROPERTY_JOB_MAIL_SUBJECT));
            notification.setMessageText(stringProperty(burstingProperties, PROPERTY_JOB_MAIL_MESSAGE_TEXT));
            notification.setResultSendType(enumProperty(ClientMailNotificationSendType.class, burstingProperties, PROPERTY_JOB_MAIL_RESULT_SEND_TYPE));
            notification.setSkipEmptyReports(booleanProperty(burstingProperties, PROPERTY_JOB_MAIL_SKIP_EMPTY_REPORTS));
            notification.setSkipNotificationWhenJobFails(booleanProperty(burstingProperties, PROPERTY_JOB_MAIL_SKIP_NOTIFICATION_WHEN_JOB_FAILS));
            notification.setMessageTextWhenJobFails(stringProperty(burstingProperties, PROPERTY_JOB_MAIL_MESSAGE_TEXT_WHEN_JOB_FAILS));
            notification.setIncludingStackTraceWhenJobFails(booleanProperty(burstingProperties, PROPERTY_JOB_MAIL_INCLUDING_STACK_TRACE_WHEN_JOB_FAILS));
            job.setMailNotification(notification);
        }

        // job state alert notification
        Boolean alertEnabled = booleanProperty(burstingProperties, PROPERTY_JOB_ALERT_ENABLED);
        if (alertEnabled != null && alertEnabled) {
            ClientJobAlert alert = new ClientJobAlert();
            alert.setToAddresses(listProperty(burstingProperties, PROPERTY_JOB_ALERT_TO_ADDRESSES));
            alert.setRecipient(enumProperty(ClientJobAlertRecipient.class, burstingProperties, PROPERTY_JOB_ALERT_RECIPIENT));
            alert.setJobState(enumProperty(ClientJobAlertState.class, burstingProperties, PROPERTY_JOB_ALERT_STATE));
            alert.setSubject(stringProperty(burstingProperties, PROPERTY_JOB_ALERT_SUBJECT));
            alert.setMessageText(stringProperty(burstingProperties, PROPERTY_JOB_ALERT_MESSAGE_TEXT));
            alert.setMessageTextWhenJobFails(stringProperty(burstingProperties, PROPERTY_JOB_ALERT_MESSAGE_TEXT_WHEN_JOB_FAILS));
            alert.setIncludingStackTrace(booleanProperty(burstingProperties, PROPERTY_JOB_ALERT_INCLUDING_STACK_TRACE));
            alert.setIncludingReportJobInfo(booleanProperty(burstingProperties, PROPERTY_JOB_ALERT_INCLUDING_REPORT_JOB_INFO));
            job.setAlert(alert);
        }

        return job;
    }
    
    /**
     * Gather the parameters used for the JasperReports Server report job.
     * <p>
     * Parameter names and values are supplied as bursting properties with the
     * designated prefix.
     * </p>
     *
     * @param context the bursting context
     * @return the map with all job parameters configured in the bursting context
     */
    protected Map<String, String[]> getJobParameters(BurstingContext context) {
        // The report time zone is only used later when formatting FixedTimestamp values.
        TimeZone timezone = (TimeZone) context.getReportParameter(JRParameter.REPORT_TIME_ZONE);
        Map<String, Object> burstingProperties = context.getBurstingProperties();
        // Each prefixed key becomes a parameter named by its suffix, e.g. the prefix followed by
        // "Country" with value "US" gives "Country" mapped to ["US"]. Map keys are unique, so
        // suffixes cannot collide in toMap; a null property value fails with NullPointerException
        // in jobParameterValue.
        return burstingProperties.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX))
                .collect(Collectors.toMap(
                        value -> value.getKey().substring(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX.length()),
                        value -> jobParameterValue(value.getValue(), timezone)
                ));
    }

    /**
     * Prepare the job parameter value, converting an array or collection of
     * values to an array of textual values.
     *
     * @param value the raw parameter value
     * @param timezone the timezone to use for time parameters, if needed
     * @return the prepared String array to be used as parameter value in the report job
     */
    protected String[] jobParameterValue(Object value, TimeZone timezone) {
        List<String> requestValues;

        // Arrays are cast to Object[], so they must hold objects; a primitive array such as int[]
        // fails with ClassCastException.
        if (value.getClass().isArray()) {
            requestValues = toRequestParameters(
                    Arrays.stream((Object[]) value),
                    timezone);
        } else if (value instanceof Collection) {
            // Collection elements are converted in the collection's iteration order.
            requestValues = toRequestParameters(
                    ((Collection<Object>) value).stream(),
                    timezone);
        } else {
            // A single value still becomes a one-element array, so the job always gets String[]
            // values.
            String textValue = toRequestParameter(value, timezone);
            requestValues = Collections.singletonList(textValue);
        }

        // For example, an Integer list [1, 2] ends as the array {"1", "2"}.
        return requestValues.toArray(new String[requestValues.size()]);
    }

    /**
     * Convert a prepared parameter value to the textual form used for calling the API.
     *
     * @param value the value to convert
     * @param timeZone the timezone to use for time parameters if needed
     * @return the parameter value in textual form, ready to be used as a resource parameter
     */
    protected String toRequestParameter(Object value, TimeZone timeZone) {
        String textValue;
        // Strings are passed through unchanged, with no trimming or validation.
        if (value instanceof String) {
            textValue = (String) value;
        } else if (value instanceof Character
                || value instanceof Boolean
                || value instanceof Byte
                || value instanceof Short
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Float
                || value instanceof Double
                || value instanceof BigInteger
                || value instanceof BigDecimal
                ) {
            // Boxed primitives and big numbers use toString, e.g. BigDecimal 1.50 gives "1.50" and
            // Boolean true gives "true".
            textValue = value.toString();
        } else if (value instanceof Date) {
            // A SQL date becomes yyyy-MM-dd text with no time or zone part.
            textValue = DateTimeFormatter.ISO_LOCAL_DATE.format(
                    ((Date) value).toLocalDate());
        } else if (value instanceof Timestamp) {
            // A Timestamp becomes an ISO instant in UTC ending in "Z", keeping fractional seconds
            // when present.
            textValue = DateTimeFormatter.ISO_INSTANT.format(
                    ((Timestamp) value).toInstant());
        } else if (value instanceof Time) {
            // A SQL time becomes local time text such as "14:30:00", without a date or zone.
            textValue = DateTimeFormatter.ISO_LOCAL_TIME.format(
                    ((Time) value).toLocalTime());
        } else if (value instanceof java.util.Date) {
            // Any other java.util.Date is sent as a UTC ISO instant.
            textValue = DateTimeFormatter.ISO_INSTANT.format(
                    ((java.util.Date) value).toInstant());
        } else if (value instanceof DateRangeExpression) {
            // A date range expression is sent as its expression text, leaving evaluation to the
            // receiving side.
            textValue = ((DateRangeExpression) value).getExpression();
        } else if (value instanceof FixedTimestamp) {
            // A fixed timestamp is sent as its start in "yyyy-MM-dd HH:mm:ss" form, rendered in
            // the report time zone passed in.
            FixedTimestamp timestamp = (FixedTimestamp) value;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(timeZone);
            textValue = format.format(timestamp.getStart());
        } else if (value instanceof FixedDate) {
            // A fixed date is sent as its start in yyyy-MM-dd form; no zone is set on this
            // formatter, so the JVM default zone applies.
            FixedDate date = (FixedDate) value;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            textValue = format.format(date.getStart());
        } else {
            // This exception is unchecked, so an unsupported parameter type escapes
            // createReportJob without being wrapped in BurstingException.
            throw new JRRuntimeException("Parameter class " + value.getClass().getName() + " not supported");
        }
        return textValue;
    }

    /**
     * Converts a stream of parameter values to the form used when calling the REST resource.
     *
     * @param values the values to be used as parameter values
     * @param timezone the timezone to use for time parameters, if needed
     * @return the list of parameter values prepared to be used as parameter values
     */
    protected List<String> toRequestParameters(Stream<?> values, TimeZone timezone) {
        // Elements are converted in stream order; the first unsupported element aborts the whole
        // list with JRRuntimeException.
        return values
                .map(value -> toRequestParameter(value, timezone))
                .collect(Collectors.toList());
    }

    /**
     * Returns null when the locale property is absent. A Locale is sent as its toString form, e.g.
     * "en_US" for English and the United States; a String is passed unchanged without validation;
     * any other type raises BurstingException.
     */
    protected String getOutputLocale(Map<String, Object> burstingProperties) throws BurstingException {
        Object localeProperty = burstingProperties.get(PROPERTY_JOB_OUTPUT_LOCALE);
        if (localeProperty == null) {
            return null;
        }

        String outputLocale;
        if (localeProperty instanceof Locale) {
            outputLocale = localeProperty.toString();
        } else if (localeProperty instanceof String) {
            outputLocale = (String) localeProperty;
        } else {
            throw new BurstingException("Unsupported output locale value type "
                            + localeProperty.getClass());
        }
        return outputLocale;
    }

    /**
     * Returns null when absent. A TimeZone is passed on as its zone ID and a String
     * unchanged; any other type raises BurstingException.
     */
    protected String getOutputTimeZone(Map<String, Object> burstingProperties) throws BurstingException {
        Object timeZoneProperty = burstingProperties.get(PROPERTY_JOB_OUTPUT_TIME_ZONE);
        if (timeZoneProperty == null) {
            return null;
        }

        String outputTimeZone;
        if (timeZoneProperty instanceof TimeZone) {
            // getID gives the zone identifier such as "Europe/Paris", not a display name.
            outputTimeZone = ((TimeZone) timeZoneProperty).getID();
        } else if (timeZoneProperty instanceof String) {
            outputTimeZone = (String) timeZoneProperty;
        } else {
            throw new BurstingException("Unsupported output time zone value type "
                            + timeZoneProperty.getClass());
        }
        return outputTimeZone;
    }

    /**
     * Only String values are accepted; an Integer given for a text property raises
     * BurstingException. An empty String is returned as is, not turned into null.
     */
    protected String stringProperty(Map<String, Object> burstingProperties, String name) throws BurstingException {
        Object value = burstingProperties.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        throw new BurstingException("Unsupported value type " + value.getClass() + " for String property " + name);
    }

    /**
     * String values go through Boolean.valueOf, so "TRUE" and "true" give true while any other
     * text, including "yes" or "1", gives false without an error.
     */
    protected Boolean booleanProperty(Map<String, Object> burstingProperties, String name) throws BurstingException {
        Object value = burstingProperties.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        throw new BurstingException("Unsupported value type " + value.getClass() + " for Boolean property " + name);
    }

    /**
     * Only Integer instances or Strings are accepted; a Long value raises BurstingException.
     * String parsing allows no surrounding spaces, so " 21" throws NumberFormatException.
     */
    protected Integer integerProperty(Map<String, Object> burstingProperties, String name) throws BurstingException {
        Object value = burstingProperties.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            return Integer.valueOf((String) value);
        }
        throw new BurstingException("Unsupported value type " + value.getClass() + " for Integer property " + name);
    }

    /**
     * Only Long instances or Strings are accepted; an Integer value raises BurstingException, and
     * a non-numeric String throws NumberFormatException.
     */
    protected Long longProperty(Map<String, Object> burstingProperties, String name) throws BurstingException {
        Object value = burstingProperties.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof String) {
            return Long.valueOf((String) value);
        }
        throw new BurstingException("Unsupported value type " + value.getClass() + " for Long property " + name);
    }

    /**
     * The unchecked cast is guarded by type.isInstance, so it returns only a real constant of the
     * type. A String must match a constant name exactly and case-sensitively; an unknown name
     * throws IllegalArgumentException from Enum.valueOf.
     */
    protected <E extends Enum<E>> E enumProperty(Class<E> type, Map<String, Object> burstingProperties, String name) throws BurstingException {
        Object value = burstingProperties.get(name);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return (E) value;
        }
        if (value instanceof String) {
            return Enum.valueOf(type, (String) value);
        }
        throw new BurstingException("Unsupported value type " + value.getClass() + " for enum " + type +  " property " + name);
    }

    /**
     * Returns null when absent, and the caller's List as is when one is given, without checking
     * its element types.
     */
    protected List<String> listProperty(Map<String, Object> burstingProperties, String name) throws BurstingException {
        Object value = burstingProperties.get(name);
        if (value == null) {
            return null;
        }

        if (value instanceof List) {
            return (List<String>) value;
        }

        // An empty String gives an empty list. Otherwise the text is split on commas and each
        // piece trimmed: "a, b ,c" gives [a, b, c], "a,,b" keeps an empty middle entry, and "a,"
        // gives [a] because split drops trailing empty pieces.
        if (value instanceof String) {
            return ((String) value).isEmpty()
                    ? Collections.emptyList()
                    : Stream.of(((String) value).split(LIST_PROPERTY_SEPARATOR))
                        .map(String::trim)
                        .collect(Collectors.toList());
        }
        throw new BurstingException("Unsupported value type " + value.getClass() + " for list property " + name);
    }
}
