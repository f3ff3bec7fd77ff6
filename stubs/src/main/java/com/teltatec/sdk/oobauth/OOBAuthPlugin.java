/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

import com.teltatec.sdk.PluginDescriptor;

import java.util.Map;

import org.sourceid.saml20.adapter.conf.Configuration;

/**
 * An out-of-band authenticator: the host configures it, starts a transaction for a user with
 * initiate, polls check until the status leaves IN_PROGRESS, then calls finished.
 */
public interface OOBAuthPlugin {
    OOBAuthTransactionContext initiate(OOBAuthRequestContext requestContext, Map<String, Object> inParameters)
            throws UnknownUserException, OOBAuthGeneralException;

    OOBAuthResultContext check(String transactionIdentifier, Map<String, Object> inParameters) throws OOBAuthGeneralException;

    void finished(String transactionIdentifier) throws OOBAuthGeneralException;

    void configure(Configuration configuration);

    PluginDescriptor getPluginDescriptor();
}
