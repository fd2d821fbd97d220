/*
 * Registers a plain constructor with the JAXB context for each of the five bound types here. Each
 * one returns a fresh mutable instance, never a shared EMPTY_INSTANCE.
 */
package com.elsatia.connector.api.annotation;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public final static ObjectFactory INSTANCE = new ObjectFactory();

    public ObjectFactory() {
    }

    public Filter createFilter() {
        return new Filter();
    }

    public DataFormat createDataFormat() {
        return new DataFormat();
    }

    public FieldSpec createFieldSpec() {
        return new FieldSpec();
    }

    public FieldSpecField createFieldSpecField() {
        return new FieldSpecField();
    }

    public Filter.Field createFilterField() {
        return new Filter.Field();
    }
}
