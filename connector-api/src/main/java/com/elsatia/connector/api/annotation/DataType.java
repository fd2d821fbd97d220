package com.elsatia.connector.api.annotation;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The data type of a field, the value of the dataType attribute of a dataFormat.
 */
@XmlType(name = "DataType")
@XmlEnum
public enum DataType {
    STRING,
    INTEGER,
    NUMBER,
    BOOLEAN,
    DATE,
    TIME,
    DATETIME
}
