/**
 * The root elements objectTypes, objectDefinitions and queryFilter, and the named types of this
 * package (Sort, Expression, SimpleExpression, ...), are read and written in this namespace; nested
 * elements are unqualified. browser.xsd describes the browse results.
 */
@XmlSchema(namespace = "http://www.elsatia.com/connector/api")
package com.elsatia.connector.api;

import javax.xml.bind.annotation.XmlSchema;
