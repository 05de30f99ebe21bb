/*
 * Holds five distinct integer codes, 479 to 483, one for each request kind, as shared static
 * constants.
 */
package com.melsaria.administrator.jeudu24game;

public class JSONUtility {
    public static final int SEND_REQUEST=479;
    public static final int SEND_REQUEST_NAME=480;
    public static final int SELECT_ALERT_MESSAGE=481;
    public static final int SELECT_ALL_GAMES=482;
    public static final int SELECT_SESSION=483;
}
