/*
 * Enum of three environments, TEST, PREPROD and PROD, nothing more.
 */
package it.telnomex.rest;

public enum Environment {
    TEST, PREPROD, PROD
}
