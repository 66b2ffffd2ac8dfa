/*
 * Checked base exception for rule validation failures; it carries no message.
 */
package com.telletix.dpa.rules.domain;

public class DpaValidationException extends Exception {

    private static final long serialVersionUID = 194412063130582737L;
}
