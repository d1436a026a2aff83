package com.brirenex.jasperreports.data.jrs;

import net.sf.jasperreports.engine.JRException;

/**
 * Lets callers fetch a held connection and rebuild it on demand. T is the connection type.
 */
public interface IReconnectable<T> {
    // Return the service's underlying connection (i.e. HttpClient).  Should never reconnect
    T getConnection() throws JRException;

    // Force reconnect of the service
    T reconnect() throws JRException;

    // Return the base partial URL for the service
    String getBaseURL();

    // Close the connection.
    void close();
}
