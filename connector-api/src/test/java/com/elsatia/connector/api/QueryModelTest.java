/*
 * Checks the query model (SimpleExpression, Sort, QueryFilter) and the annotation model (Filter,
 * FieldSpec, FieldSpecField, DataFormat). It covers XML round trips through JAXBUtil in each
 * model's namespace, value equality and hashing, toString content, deep versus shallow copies, and
 * the shared EMPTY_INSTANCE objects refusing every change. expr() builds a fresh sample expression
 * on each call, so one test's changes never reach another.
 */
package com.elsatia.connector.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elsatia.connector.api.annotation.DataFormat;
import com.elsatia.connector.api.annotation.DataType;
import com.elsatia.connector.api.annotation.FieldSpec;
import com.elsatia.connector.api.annotation.FieldSpecField;
import com.elsatia.connector.api.annotation.Filter;
import com.elsatia.restlet.jaxb.JAXBUtil;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The query and annotation model: copies, value equality, text and XML form.
 */
public class QueryModelTest {

    /**
     * The marshalled XML must contain the query model's namespace.
     */
    private static final String API_NS = "http://www.elsatia.com/connector/api";
    /**
     * The marshalled XML must contain the annotations' namespace.
     */
    private static final String ANNOTATION_NS = "http://www.elsatia.com/connector/annotation";

    @Test
    public void queryFilterRoundTripsThroughXmlInTheApiNamespace() throws Exception {
        QueryFilter filter = new QueryFilter()
            .withExpression(expr())
            .withSorts(new Sort().withProperty("name").withSortOrder("ASC"));
        String xml = marshal(filter);
        // The XML must name SimpleExpression, so that reading back yields that concrete class
        // rather than a plain Expression, as the class check after the round trip confirms.
        assertTrue(xml, xml.contains(API_NS) && xml.contains("SimpleExpression"));
        // Unlike the browse-result tests, no schema is given here, so only binding is tested, not
        // validation.
        QueryFilter back = JAXBUtil.unmarshalTarget(QueryFilter.class, new StringReader(xml));
        assertEquals(filter, back);
        assertEquals(SimpleExpression.class, back.getExpression().getClass());
    }

    @Test
    public void annotationsRoundTripThroughXmlInTheirNamespace() throws Exception {
        // One instance each of Filter, FieldSpec and DataFormat, each with a nested or enum value,
        // must come back equal after the round trip.
        Object[] values = {
            new Filter().withIgnore(true).withFields(new Filter.Field().withName("a")),
            new FieldSpec().withIgnoreForSort(false)
                .withFields(new FieldSpecField().withName("id").withSortable(true).withType("xs:int")),
            new DataFormat().withDataType(DataType.DATETIME).withFormat("yyyy-MM-dd")
        };
        for (Object value : values) {
            String xml = marshal(value);
            assertTrue(xml, xml.contains(ANNOTATION_NS));
            // The value's own class is the target type, so each annotation reads back as its own
            // type.
            assertEquals(value, JAXBUtil.unmarshalTarget(value.getClass(), new StringReader(xml)));
        }
    }

    @Test
    public void valueEqualityAndText() {
        // Equal fields make equal expressions, which needs Expression's own equals to be by value.
        assertEquals(expr(), expr());
        assertEquals(expr().hashCode(), expr().hashCode());
        // Arguments [1, 2] and [1, 2, 3] differ, so the expressions are not equal.
        assertNotEquals(expr(), expr().withArguments("3"));
        assertNotEquals(new Sort().withProperty("a"), new Sort().withProperty("b"));
        // Classes must match exactly, so the shared empty instance equals no plain object.
        assertNotEquals(new Sort(), Sort.EMPTY_INSTANCE);
        String text = expr().toString();
        // toString must show each field as name=value and print the argument list as [1, 2].
        assertTrue(text, text.contains("operator=EQUALS") && text.contains("property=age")
            && text.contains("[1, 2]"));
        assertTrue(new DataFormat().withDataType(DataType.DATE).toString().contains("dataType=DATE"));
    }

    @Test
    public void deepAndShallowCopies() {
        SimpleExpression e = expr();
        // copy(false) is the shallow copy, yet it must still equal the original.
        SimpleExpression shallow = e.copy(false);
        assertEquals(e, shallow);
        // Even a shallow copy has its own argument list.
        shallow.getArguments().add("3");
        // The original keeps its two arguments after "3" was added to the copy.
        assertEquals(2, e.getArguments().size());
        assertEquals(new Sort().withProperty("p"), new Sort().withProperty("p").copy());

        FieldSpecField field = new FieldSpecField().withName("id").withSelected(true);
        FieldSpec spec = new FieldSpec().withFields(field).withIgnoreForFilters(true);
        FieldSpec deepSpec = spec.copy();
        FieldSpec shallowSpec = spec.copy(false);
        assertEquals(spec, deepSpec);
        assertEquals(spec, shallowSpec);
        // The deep copy holds a new field object that is equal to the original but not the same.
        assertNotSame(field, deepSpec.getFields().get(0));
        // The shallow copy shares the original field object.
        assertSame(field, shallowSpec.getFields().get(0));
        // The shallow copy still gets a new list of its own that holds the shared elements.
        assertNotSame(spec.getFields(), shallowSpec.getFields());

        Filter filter = new Filter().withFields(new Filter.Field().withName("a"));
        // copy(true) duplicates each Filter.Field, while copy(false) shares them.
        assertNotSame(filter.getFields().get(0), filter.copy(true).getFields().get(0));
        assertSame(filter.getFields().get(0), filter.copy(false).getFields().get(0));
        DataFormat format = new DataFormat().withDataType(DataType.NUMBER);
        assertEquals(format, format.copy());
    }

    @Test
    public void emptyInstancesRefuseChanges() {
        // Each change must throw UnsupportedOperationException. This includes adding to the list
        // from Filter.EMPTY_INSTANCE.getFields(), so that returned list must refuse changes too.
        Runnable[] changes = {
            () -> SimpleExpression.EMPTY_INSTANCE.setOperator("EQUALS"),
            () -> SimpleExpression.EMPTY_INSTANCE.withProperty("p"),
            () -> SimpleExpression.EMPTY_INSTANCE.withArguments("x"),
            () -> Sort.EMPTY_INSTANCE.withSortOrder("ASC"),
            () -> Filter.EMPTY_INSTANCE.getFields().add(new Filter.Field()),
            () -> Filter.EMPTY_INSTANCE.setIgnore(true),
            () -> FieldSpec.EMPTY_INSTANCE.withFields(new FieldSpecField()),
            () -> FieldSpecField.EMPTY_INSTANCE.withSelected(true),
            () -> DataFormat.EMPTY_INSTANCE.withFormat("f")
        };
        for (Runnable change : changes) {
            try {
                change.run();
                // fail throws an AssertionError, which the catch below does not trap, so any
                // change that succeeds fails the test.
                fail("changed an empty instance");
            } catch (UnsupportedOperationException expected) {
                // refused
            }
        }
        // Copying an empty instance returns that same instance instead of a new object.
        assertSame(SimpleExpression.EMPTY_INSTANCE, SimpleExpression.EMPTY_INSTANCE.copy());
        assertSame(Filter.EMPTY_INSTANCE, Filter.EMPTY_INSTANCE.copy());
    }

    private static SimpleExpression expr() {
        // A new instance is built on each call, so mutating one result never changes another.
        return new SimpleExpression().withProperty("age").withOperator("EQUALS").withArguments("1", "2");
    }

    private static String marshal(Object value) throws Exception {
        StringWriter writer = new StringWriter();
        JAXBUtil.marshal(value, writer);
        return writer.toString();
    }
}
