/*
 * Simulates an out-of-band authenticator for load tests: initiate reads the username attribute,
 * rejects names listed in the configured unknown-users table, stores IN_PROGRESS under that name
 * and returns a transaction context whose identifier is the name, with approve and deny URLs built
 * from it. check reports the stored status and finished removes it. configure must run before the
 * other methods, because they read the Configuration it stores; it also registers HTTP handlers at
 * the approve and deny paths that move an IN_PROGRESS entry to SUCCESS or FAILURE. Check-box
 * settings make initiate, check or finished throw OOBAuthGeneralException on demand.
 */
package com.teltatec.testing.performance.sdk.oobauth;

import com.teltatec.access.BaseUrlAccessor;
import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.oobauth.OOBAuthGeneralException;
import com.teltatec.sdk.oobauth.OOBAuthPlugin;
import com.teltatec.sdk.oobauth.OOBAuthRequestContext;
import com.teltatec.sdk.oobauth.OOBAuthResultContext;
import com.teltatec.sdk.oobauth.OOBAuthStatusChangeReceiver;
import com.teltatec.sdk.oobauth.OOBAuthTransactionContext;
import com.teltatec.sdk.oobauth.UnknownUserException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.common.VersionUtil;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.state.KeyValueStateSupport;
import org.sourceid.util.log.AttributeMap;
import org.sourceid.websso.servlet.adapter.Handler;
import org.sourceid.websso.servlet.adapter.HandlerRegistry;

/**
 * Stub Out-Of-Band authenticator plugin for performance testing. The requested username is used as the
 * transaction identifier and as the variable part of the approve and deny URLs served by this plugin.
 */
public class StubOOBAuthenticatorPluginForPerformanceTesting implements OOBAuthPlugin {
    /**
     * These labels double as the field and table names in the GUI descriptor and as the keys used
     * to read values back from the Configuration, so renaming one changes both sides at once.
     */
    private static final String UNKNOWN_USER = "Unknown user";
    private static final String UNKNOWN_USERS = "Unknown users";

    // Common constants
    private static final String USERNAME = "username";
    /**
     * Each path is used twice: configure registers a handler under it, and initiate appends it
     * after the base URL plus "/ext" to build the link handed out for that transaction.
     */
    private static final String APPROVE_PATH = "/pnrstub/allow/oob";
    private static final String REJECT_PATH = "/pnrstub/deny/oob";

    // Returns the approve and deny URLs as auxiliary parameters of the transaction context
    private static final String EXTRA_PARAMETERS = "Return URLs as extra parameters";

    // Enables a status change receiver to be called when the approve or deny URL is requested
    private static final String MAKE_STATUS_CHANGE_CALLBACK = "Make Status Change Callback";

    // a bunch of configuration fields to trigger various error condition in the OOB auth plugin
    private static final String THROW_EX_FROM_INITIATE = "Throw OOBAuthGeneralException from initiate";
    /**
     * Each THROW_EX flag is checked first in its method, so nothing is read or changed in the
     * state store before the forced exception.
     */
    private static final String THROW_EX_FROM_CHECK = "Throw OOBAuthGeneralException from check";
    private static final String THROW_EX_FROM_FINISHED = "Throw OOBAuthGeneralException from finished";
    private static final String USE_AUTH_REQ_ID = "Use the auth_req_id as the Transaction Identifier";

    /**
     * Each plugin instance gets its own logger; the handler lambda in configure writes to it as
     * well.
     */
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Null until configure runs; initiate, check, finished and TheHandler.handle all dereference
     * it.
     */
    private Configuration configuration;
    /**
     * Holds each transaction's status keyed by the username, which is also the transaction
     * identifier.
     */
    private KeyValueStateSupport keyValueStateSupport = new KeyValueStateSupport();

    /**
     * The username is used as the transaction key without change, so two transactions for the same
     * user overwrite one stored status.
     */
    @Override
    public OOBAuthTransactionContext initiate(OOBAuthRequestContext requestContext, Map<String, Object> inParameters) throws UnknownUserException, OOBAuthGeneralException {
        log.info("initiate was called w/ " + requestContext);
        if (configuration.getBooleanFieldValue(THROW_EX_FROM_INITIATE)) {
            throw new OOBAuthGeneralException("Something isn't right");
        }
        AttributeMap userAttributes = requestContext.getUserAttributes();

        // The attribute name matches the single entry in the attribute contract set declared by
        // getPluginDescriptor.
        AttributeValue attributeValue = (AttributeValue) userAttributes.get(USERNAME);
        if (attributeValue == null || attributeValue.getValue() == null) {
            UnknownUserException uue = new UnknownUserException("No attribute provided for username");
            // Allowing propagation lets the message reach the caller instead of being replaced by
            // a generic error.
            uue.setAllowMessagePropagation(true);
            throw uue;
        }

        String whoDis = attributeValue.getValue();

        Table table = configuration.getTable(UNKNOWN_USERS);
        // Matching is exact and case-sensitive: a row "Bob" blocks "Bob" but not "bob". An empty
        // table lets every username through.
        for (Row r : table.getRows()) {
            String badGuy = r.getFieldValue(UNKNOWN_USER);
            if (badGuy.equals(whoDis)) {
                UnknownUserException uue = new UnknownUserException(whoDis + " is not known");
                uue.setAllowMessagePropagation(true);
                throw uue;
            }
        }

        // The status is stored before the URLs are built, so an exception from the encoding step
        // can leave an IN_PROGRESS entry behind.
        keyValueStateSupport.setValue(whoDis, OOBAuthResultContext.Status.IN_PROGRESS);

        OOBAuthTransactionContext context = new OOBAuthTransactionContext();
        context.setTransactionIdentifier(whoDis);

        String baseUrl = BaseUrlAccessor.getCurrentBaseUrl();

        String callback = baseUrl + "/ext";
        String param;
        try {
            // Encoding keeps usernames with reserved characters intact in the query; for example
            // "a b&c" becomes "?v=a+b%26c", which TheHandler reads back through getParameter("v").
            param = "?v=" + URLEncoder.encode(whoDis, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only satisfies
            // the checked exception.
            throw new OOBAuthGeneralException(e.getMessage());
        }
        // For username "alice" the approve link is the base URL followed by
        // "/ext/pnrstub/allow/oob?v=alice", and the deny link differs only in the path.
        String yes = callback + APPROVE_PATH + param;
        String no = callback + REJECT_PATH + param;

        log.info("\n\n\n ----------------------------- PNRSTUB OOB AUTH -----------------------------\n" +
                "APPROVE: " + yes + "\nDENY: " + no + "\n\n\n\n");

        // When enabled, the links go back to the caller in an insertion-ordered map under the two
        // "pi." keys, approve first.
        if (configuration.getBooleanFieldValue(EXTRA_PARAMETERS)) {
            LinkedHashMap<String, Object> auxiliaryParams = new LinkedHashMap<>();
            auxiliaryParams.put("pi.approve.url", yes);
            auxiliaryParams.put("pi.deny.url", no);
            context.setAuxiliaryParams(auxiliaryParams);
        }
        // The flag is read again in TheHandler, which calls the status change receiver only when
        // it is set.
        context.setStatusChangeCallbackCapable(configuration.getBooleanFieldValue(MAKE_STATUS_CHANGE_CALLBACK));

        log.info("returning from initiate " + context);

        return context;
    }

    @Override
    public OOBAuthResultContext check(String transactionIdentifier, Map<String, Object> inParameters) throws OOBAuthGeneralException {
        if (configuration.getBooleanFieldValue(THROW_EX_FROM_CHECK)) {
            throw new OOBAuthGeneralException("Something isn't right here");
        }
        OOBAuthResultContext.Status status = (OOBAuthResultContext.Status) keyValueStateSupport.getValue(transactionIdentifier);
        OOBAuthResultContext context = new OOBAuthResultContext();
        // A missing entry is reported as FAILURE, so an identifier that was never started or has
        // already been passed to finished reads as a failed transaction rather than null.
        context.setStatus(status == null ? OOBAuthResultContext.Status.FAILURE : status);
        log.info("check called w/ " + transactionIdentifier + " returning " + context);
        return context;
    }

    @Override
    public void finished(String transactionIdentifier) throws OOBAuthGeneralException {
        if (configuration.getBooleanFieldValue(THROW_EX_FROM_FINISHED)) {
            throw new OOBAuthGeneralException("Something isn't right here either");
        }
        log.info("finished called w/ " + transactionIdentifier);
        // After this removal, later check calls for the same identifier return FAILURE and the
        // approve and deny links answer "Not valid."
        keyValueStateSupport.removeValue(transactionIdentifier);
    }

    @Override
    public void configure(Configuration configuration) {
        this.configuration = configuration;
        // register the pair of handlers that the approve and deny URLs point to
        HandlerRegistry.registerHandler(APPROVE_PATH, new TheHandler(OOBAuthResultContext.Status.SUCCESS));
        // The deny handler uses FAILURE, the same status check returns for a missing entry, so a
        // denied and an unknown transaction look alike to the caller.
        HandlerRegistry.registerHandler(REJECT_PATH, new TheHandler(OOBAuthResultContext.Status.FAILURE));
        // register a handler for dumping http requests to the log for testing purposes
        HandlerRegistry.registerHandler("/fake/CALLBACK-DUMPER", (req, resp) -> {
            StringBuffer requestURL = req.getRequestURL();
            String method = req.getMethod();
            // The body is read fully through the reader before logging; an empty body leaves out
            // the "and body" line below.
            String body = IOUtils.toString(req.getReader());
            StringBuilder sb = new StringBuilder();
            sb.append("\n= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =\n");
            sb.append("Received ").append(method).append(" request at ").append(requestURL).append(" with headers:\n");
            for (Enumeration<String> headerNames = req.getHeaderNames();headerNames.hasMoreElements();) {
                String name = headerNames.nextElement();
                // getHeader returns only the first value of a header sent more than once.
                sb.append("  ").append(name).append(": ").append(req.getHeader(name)).append("\n");
            }
            if (body.length() > 0) {
                sb.append("and body: ").append(body);
            }
            sb.append("\n= = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
            log.info(sb);
            // 204 No Content acknowledges the request without a response body.
            resp.setStatus(204);
        });
    }

    @Override
    public PluginDescriptor getPluginDescriptor() {
        String description = "Stub OOB Auth Plugin for performance testing that uses the requested username as the variable part of the allow/deny URL.";
        GuiConfigDescriptor guiConfigDesc = new GuiConfigDescriptor(description);
        TextFieldDescriptor unknownUser = new TextFieldDescriptor(UNKNOWN_USER, "");
        // The required validator applies per table row, so each unknown-user row must hold a
        // non-empty name.
        unknownUser.addValidator(new RequiredFieldValidator());

        String tableDesc = "Users whom the plugin will consider unknown or invalid";
        TableDescriptor table = new TableDescriptor(UNKNOWN_USERS, tableDesc, Collections.singletonList(unknownUser));
        guiConfigDesc.addTable(table);

        String extraParamsDesc = "Indicates whether the approve and deny URLs for each transaction will be returned as extra parameters of the transaction context, which will be included in the protocol response if possible.";
        guiConfigDesc.addField(new CheckBoxFieldDescriptor(EXTRA_PARAMETERS, extraParamsDesc));

        String callbackDesc = "Indicates whether to call the OOBAuthStatusChangeReceiver on handling requests to the approve or deny URLs.";
        guiConfigDesc.addField(new CheckBoxFieldDescriptor(MAKE_STATUS_CHANGE_CALLBACK, callbackDesc));

        guiConfigDesc.addField(new CheckBoxFieldDescriptor(THROW_EX_FROM_INITIATE, ""));
        guiConfigDesc.addField(new CheckBoxFieldDescriptor(THROW_EX_FROM_CHECK, ""));
        guiConfigDesc.addField(new CheckBoxFieldDescriptor(THROW_EX_FROM_FINISHED, ""));

        description = "Indicates whether to use the ciba.auth_req_id as the value of the transaction ID. Otherwise a new random ID will be generated.";
        guiConfigDesc.addField(new CheckBoxFieldDescriptor(USE_AUTH_REQ_ID, description));

        String version = VersionUtil.getVersion();
        String type = "Stub Out-of-band Authenticator plugin for performance testing";
        PluginDescriptor pluginDescriptor = new PluginDescriptor(type, this, guiConfigDesc, version);

        // Setting this to indicate that the plugin supports an extended contract.
        pluginDescriptor.setSupportsExtendedContract(true);

        // Declaring "username" in the contract is what lets initiate expect that attribute in the
        // request's user attributes.
        pluginDescriptor.setAttributeContractSet(Collections.singleton(USERNAME));
        return pluginDescriptor;
    }

    /**
     * Serves the approve and deny links; one instance per path, each fixed to the status it
     * writes.
     */
    public class TheHandler implements Handler {
        OOBAuthStatusChangeReceiver callbackReceiver = new OOBAuthStatusChangeReceiver();
        /**
         * This store is a separate KeyValueStateSupport instance from the plugin's own field;
         * handle reads and writes through this one.
         */
        private KeyValueStateSupport keyValueStateSupport = new KeyValueStateSupport();
        private OOBAuthResultContext.Status actionStatus;

        TheHandler(OOBAuthResultContext.Status actionStatus) {
            this.actionStatus = actionStatus;
        }

        @Override
        public void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // A request without "v" passes null as the key; when no status is found, the request
            // falls into the "Not valid." branch.
            String id = req.getParameter("v");
            OOBAuthResultContext.Status status = (OOBAuthResultContext.Status) keyValueStateSupport.getValue(id);
            // Only IN_PROGRESS moves on, so after the first approve or deny the same link, or the
            // opposite one, answers "Not valid." and the first decision stands.
            if (status == OOBAuthResultContext.Status.IN_PROGRESS) {
                keyValueStateSupport.setValue(id, actionStatus);
                resp.getWriter().println("Thank you!");
                // The reply is flushed before the status change callback runs, so the browser gets
                // its answer even if the callback is slow or fails.
                resp.flushBuffer();
                if (configuration.getBooleanFieldValue(MAKE_STATUS_CHANGE_CALLBACK)) {
                    callbackReceiver.statusChange(id);
                }
            } else {
                resp.getWriter().println("Not valid.");
                resp.flushBuffer();
            }

        }
    }
}
