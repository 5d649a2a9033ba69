/*
 * A plain data holder with one public field that is set and read directly.
 */
package com.talririo.smartcall.alexa;

/**
 * Token of the Alexa skill service, appended to the Alexa web page link.
 */
public class AlexaToken {
    public String token;
}
