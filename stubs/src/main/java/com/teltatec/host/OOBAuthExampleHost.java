/*
 * Stand-in for PingFederate, the host of the out-of-band authenticator plugin: one short example that
 * does the host's part. It serves the handlers the plugin registers, configures the plugin and drives
 * one transaction.
 */
package com.teltatec.host;

import com.teltatec.access.BaseUrlAccessor;
import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.oobauth.OOBAuthGeneralException;
import com.teltatec.sdk.oobauth.OOBAuthPlugin;
import com.teltatec.sdk.oobauth.OOBAuthRequestContext;
import com.teltatec.sdk.oobauth.OOBAuthResultContext;
import com.teltatec.sdk.oobauth.OOBAuthStatusChangeReceiver;
import com.teltatec.sdk.oobauth.UnknownUserException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.websso.servlet.adapter.Handler;
import org.sourceid.websso.servlet.adapter.HandlerRegistry;

/**
 * Runs one out-of-band authentication as a host would: start serves the registered handlers on a
 * local Jetty server and publishes its base URL, configuration turns command-line entries into a
 * saved configuration, and main loads, configures and initiates the plugin for one username, polls
 * check until it leaves IN_PROGRESS, then calls finished and stops the server.
 */
public class OOBAuthExampleHost {
    private static final String PLUGIN = "com.teltatec.testing.performance.sdk.oobauth.StubOOBAuthenticatorPluginForPerformanceTesting";

    /**
     * Arguments: port, username, then configuration entries "name=value": a check box set to true, or
     * a table given one row per comma-separated value, e.g. "Unknown users=bob,carol".
     */
    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(args[0]));
        try {
            // the host loads a plugin by its class name
            OOBAuthPlugin plugin = (OOBAuthPlugin) Class.forName(PLUGIN).newInstance();
            PluginDescriptor descriptor = plugin.getPluginDescriptor();
            show(descriptor);
            plugin.configure(configuration(descriptor.getGuiConfigDescriptor(), Arrays.copyOfRange(args, 2, args.length)));

            OOBAuthRequestContext request = new OOBAuthRequestContext();
            request.getUserAttributes().put("username", new AttributeValue(args[1]));
            Map<String, Object> parameters = new HashMap<>();
            String id = plugin.initiate(request, parameters).getTransactionIdentifier();
            System.out.println("Waiting until the approve or deny URL is requested");
            OOBAuthResultContext.Status status;
            // Polls every second whatever the plugin reports; a status change sent through
            // OOBAuthStatusChangeReceiver is read only after this loop ends, so it never shortens
            // the wait.
            while ((status = plugin.check(id, parameters).getStatus()) == OOBAuthResultContext.Status.IN_PROGRESS) {
                Thread.sleep(1000);
            }
            if (OOBAuthStatusChangeReceiver.takeStatusChange(id)) {
                System.out.println("The plugin reported the status change of " + id);
            }
            plugin.finished(id);
            System.out.println("Outcome for " + args[1] + ": " + status);
        } catch (UnknownUserException e) {
            System.out.println("Unknown user" + (e.isAllowMessagePropagation() ? ": " + e.getMessage() : ""));
        } catch (OOBAuthGeneralException e) {
            System.out.println("Authentication failed: " + e.getMessage());
        } finally {
            server.stop();
        }
    }

    /**
     * Serves HTTP on 127.0.0.1 (port 0 takes a free one), handing each request under /ext/path to the
     * handler registered for path, and sets the base URL plugins read to this server.
     */
    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                Handler handler = HandlerRegistry.getHandler(req.getPathInfo());
                if (handler == null) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                } else {
                    handler.handle(req, resp);
                }
            }
        }), "/ext/*");
        server.setHandler(context);
        server.start();
        BaseUrlAccessor.setCurrentBaseUrl("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
        return server;
    }

    /**
     * The configuration an administrator saves: every table of the screen (empty unless given) and
     * the given entries.
     */
    public static Configuration configuration(GuiConfigDescriptor gui, String... entries) {
        Configuration configuration = new Configuration();
        Map<String, TableDescriptor> tables = new HashMap<>();
        for (TableDescriptor table : gui.getTables()) {
            tables.put(table.getName(), table);
            configuration.addTable(table.getName(), new Table());
        }
        for (String entry : entries) {
            String name = entry.substring(0, entry.indexOf('='));
            String value = entry.substring(entry.indexOf('=') + 1);
            TableDescriptor table = tables.get(name);
            if (table == null) {
                configuration.addField(name, value);
                continue;
            }
            // Only the first column of a table gets values, and only text-field validators run,
            // once per trimmed value.
            FieldDescriptor column = table.getColumns().get(0);
            for (String cell : value.split(",")) {
                if (column instanceof TextFieldDescriptor) {
                    for (RequiredFieldValidator validator : ((TextFieldDescriptor) column).getValidators()) {
                        validator.validate(column.getName(), cell.trim());
                    }
                }
                Row row = new Row();
                row.addField(column.getName(), cell.trim());
                configuration.getTable(name).addRow(row);
            }
        }
        return configuration;
    }

    private static void show(PluginDescriptor descriptor) {
        GuiConfigDescriptor gui = descriptor.getGuiConfigDescriptor();
        System.out.println(descriptor.getType() + " (" + descriptor.getVersion() + "), attributes "
                + descriptor.getAttributeContractSet() + (descriptor.isSupportsExtendedContract() ? ", extended contract" : ""));
        System.out.println(gui.getDescription());
        for (TableDescriptor table : gui.getTables()) {
            System.out.println("  table " + table.getName() + ": " + table.getDescription());
            for (FieldDescriptor column : table.getColumns()) {
                System.out.println("    column " + column.getName());
            }
        }
        for (FieldDescriptor field : gui.getFields()) {
            System.out.println("  " + field.getName() + (field.getDescription().isEmpty() ? "" : ": " + field.getDescription()));
        }
    }
}
