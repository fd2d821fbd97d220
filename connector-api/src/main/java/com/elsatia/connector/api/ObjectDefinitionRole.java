package com.elsatia.connector.api;

/**
 * Which side of an operation a profile describes.
 */
public enum ObjectDefinitionRole {
    /** The documents that go into the operation. */
    INPUT,
    /** The documents the operation returns. */
    OUTPUT
}
