package com.elsatia.connector.api;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The format of the documents on one side of a profile.
 */
@XmlType(name = "ContentType")
@XmlEnum
public enum ContentType {
    /** An XML document, described by an XML schema. */
    XML,
    /** A JSON document, described by a JSON schema. */
    JSON,
    /** Unstructured data without a schema. */
    BINARY
}
