/**
 * Places the XML elements of these bound types in one shared namespace.
 */
@XmlSchema(namespace = "http://www.elsatia.com/connector/annotation")
package com.elsatia.connector.api.annotation;

import javax.xml.bind.annotation.XmlSchema;
