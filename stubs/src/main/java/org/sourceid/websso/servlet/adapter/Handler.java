/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.websso.servlet.adapter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the requests to one path below the host's "/ext".
 */
public interface Handler {
    void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException;
}
