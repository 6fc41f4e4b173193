/*
 * Part of the stand-in for the app's mail engine page (see EnginePage): the calls of the page's
 * applets (calendar, tasks board, contacts) and of the app server.
 */
package com.belroria.blue.server;

import org.json.JSONArray;

public class AppletCalls {

    /** The answer to the call, or EnginePage.UNHANDLED for a call that is not an applet's. */
    public static Object handle(EnginePage page, String name, JSONArray args) throws Exception {
        return EnginePage.UNHANDLED;
    }
}
