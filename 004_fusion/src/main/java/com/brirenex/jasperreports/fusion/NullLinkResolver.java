/*
 * Hyperlink producer that turns every link into null, shared through the single static instance
 * returned by getInstance.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.export.JRHyperlinkProducer;

public class NullLinkResolver implements JRHyperlinkProducer {

    private static final NullLinkResolver INSTANCE = new NullLinkResolver();

    public static NullLinkResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Protected rather than private, so subclasses and classes in this package can still create
     * instances.
     */
    protected NullLinkResolver() {
    }

    @Override
    public String getHyperlink(JRPrintHyperlink link) {
        return null;
    }
}
