/*
 * Holds the server endpoints as static strings. They are built once, when the class initializes,
 * from the running IBOX midlet's settings obtained through Engine.
 */
package com.talsavel.ibox;

import org.felix.framework.core.Engine;

public final class ServerUrls {

    /**
     * The engine must exist and its midlet must be an IBOX before this class is first used, or
     * class initialization fails.
     */
    private static String serverBase = ((IBOX) Engine.getInstance().getMidlet())
            .getServerUrl();

    /**
     * Each path is appended directly, so a base URL ending in a slash yields a double slash.
     */
    public static String resourceBaseUrl = serverBase + "/resource/getresource/";

    public static String dataBaseUrl = serverBase + "/data/getdata/";

    public static String actionApiUrl = serverBase + "/action/callapi2";

    public static String checkVersionUrl = serverBase
            + "/resource/checknewversion/";

    public static String lookupUrl = serverBase + "/data/lookup/";

    public static String createImageUrl = serverBase + "/resource/createimage/";

    public static String tellFriendUrl = serverBase + "/action/tellfriend/";

    public static String searchUrl = serverBase + "/data/search/";

    public static String iconUrl = serverBase + "/resource/geticon/";

    /**
     * This endpoint is built on getServerName rather than on the server URL base.
     */
    public static String updatePhoneUrl = ((IBOX) Engine.getInstance().getMidlet())
            .getServerName() + "/action/updatephonenum/";

    /**
     * These values are fixed at class initialization, so getServerIp, and its nextItem lookup, run
     * only once here.
     */
    public static String serverIp = ((IBOX) Engine.getInstance().getMidlet())
            .getServerIp();

    public static int serverPort = ((IBOX) Engine.getInstance().getMidlet())
            .getServerPort();

}
