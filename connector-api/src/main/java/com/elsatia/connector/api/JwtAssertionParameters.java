package com.elsatia.connector.api;

/**
 * The settings of the JWT-bearer assertion grant. Nothing in this kit uses that grant yet, so the
 * type declares no members.
 */
public interface JwtAssertionParameters {

}
