/*
 * Reads parsed OpenAPI models and turns them into request metadata, serialized parameter strings
 * and JSON schemas for profiles. Lookups start from an operation, found by method and path or by
 * operation id. Its request body, responses or parameters are then resolved through local "$ref"
 * references into the spec's components. The serializing methods turn a comma-separated value into
 * path, query or header text by parameter style and explode flag. buildSchema walks a schema's
 * properties, composed sub-schemas and array items recursively into a SchemaBuilder, carrying an
 * identity set of the schemas on the current path so self-references stop.
 */
package com.elsatia.connector.openapi.util;

import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.openapi.schema.OpenAPILocalReference;
import com.elsatia.util.Args;
import com.elsatia.util.CollectionUtil;
import com.elsatia.util.LogUtil;
import com.elsatia.util.NumberUtil;
import com.elsatia.util.StringUtil;
import com.elsatia.util.json.JSONUtil;
import com.elsatia.util.json.JSONUtil.NodeType;
import com.elsatia.util.json.schema.ArrayTypeBuilder;
import com.elsatia.util.json.schema.ComplexTypeBuilder;
import com.elsatia.util.json.schema.ElementTypeBuilder;
import com.elsatia.util.json.schema.SchemaBuilder;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.PathItem.HttpMethod;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.Parameter.StyleEnum;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.parser.models.RefFormat;
import io.swagger.v3.parser.util.RefUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/** Utilities class to manipulate the OpenAPI */
public class OpenAPIUtil {
	/**
	 * Shared empty instance returned by getResponses when an operation has no responses, so
	 * callers can iterate without a null check.
	 */
	private static final ApiResponses EMPTY_RESPONSES = new ApiResponses();
	/**
	 * Shared empty instance returned by getPaths when the spec or its paths are null, so path
	 * lookups see no paths instead of failing on null.
	 */
	private static final Paths EMPTY_PATHS = new Paths();
	private static final String COMPOSED_SCHEMA_KEYWORD_ALLOF = "allOf";
	private static final String COMPOSED_SCHEMA_KEYWORD_ONEOF = "oneOf";
	private static final String COMPOSED_SCHEMA_KEYWORD_ANYOF = "anyOf";
	private static final String DEFAULT = "default";
	private static final String OBJECT = "OBJECT";
	/**
	 * Separator both for splitting incoming array values and for joining them when no
	 * style-specific delimiter applies.
	 */
	private static final String DEFAULT_ARRAY_DELIMITER = ",";
	private static final String DEFAULT_ARRAY_DELIMITER_WSPACE = ", ";
	private static final String LINE_BREAK = "\n";
	private static final String OPEN_SQUARE = "[";
	private static final String CLOSE_SQUARE = "]";
	/* Restricted headers are treated as unsupported parameters */
	private static final Set<String> RESTRICTED_HEADERS = CollectionUtil.asImmutableSet("ACCEPT", "CONTENT-TYPE", "AUTHORIZATION");
	private static final Logger LOG = LogUtil.getLogger(OpenAPIUtil.class);
	
	/** Schema description message to be added for composed schema */
	private static final String COMPOSED_SCHEMA_DESCRIPTION = "This object node is a composed schema node, and the following properties are a combination from %s sub schemas. Based on the selected definition, choose the properties to match %s the following sub schemas:"
			+ LINE_BREAK
			+ " %s " + LINE_BREAK + LINE_BREAK
			+ "For further assistance, review the Comments provided by the specification (under the Data Format Options section) for each data element (field) in the profile.";
	private static final String UNSUPPORTED_COMPONENT_TYPE_SCHEMA_FETCHING = "Fetching the schema from reference {0} and shared component {1} is currently not supported.";
	private static final String ONLY_LOCAL_REFERENCES_SUPPORTED = "Local/Internal references are only supported. ref {0} is a {1} reference";

	/**
	 * Lookup for getSpellingForNumber, indexed by the number itself, so index 2 gives "two".
	 */
	private static final String[] zeroToNine = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
			"nine" };
	/**
	 * The only media type whose schema the Content-based getSchema methods read; other media types
	 * in a Content map are ignored.
	 */
	private static final String CONTENT_TYPE = "application/json";

	private OpenAPIUtil() {
		// Not Allowed
		
	}

	/**
	 *  extracts Schema from a RequestBody instance of an OpenAPI Spec
	 * @param api e.g. OpenAPI instance
	 * @param request e.g. RequestBody instance
	 * 
	 * @return Schema of type Object 
	 */
	public static Schema<?> getSchema(final OpenAPI api, final RequestBody request) {
		// A body with inline content is resolved through that content, even if it also carries a
		// $ref; only a body without content falls back to its reference.
		if (request != null) {
			if (request.getContent() != null) {
				return getSchema(api, request.getContent());
			} else if (request.get$ref() != null) {
				return getSharedSchema(api, request.get$ref());
			}
		}
		return null;
	}

	/**
	 *  extracts Schema from a RequestBody's Content instance of an OpenAPI Spec
	 * @param api e.g. OpenAPI instance
	 * @param content e.g. Content instance
	 * 
	 * @return Schema of type Object 
	 */
	public static Schema<?> getSchema(final OpenAPI api, final Content content) {
		if (content != null) {
			// Returns null when the content has no "application/json" entry, even if it has other
			// media types such as XML.
			MediaType type = content.get(CONTENT_TYPE);
			if (type != null) {
				return getSchema(api, type.getSchema());
			}
		}
		return null;
	}
	
	/**
	 *  extracts Schema from a RequestBody's Content instance of an OpenAPI Spec
	 * @param content e.g. Content instance
	 * 
	 * @return Schema of type Object 
	 */
	public static Schema<?> getSchema(final Content content) {
		if (content != null) {
			MediaType type = content.get(CONTENT_TYPE);
			if (type != null) {
				// The schema comes back as declared, so a $ref inside it is not followed; use the
				// OpenAPI overload to resolve it.
				return type.getSchema();
			}
		}
		return null;
	}
	/**
	 * @param api
	 * @param schema
	 * @return Schema of type Object 
	 */
	public static Schema<?> getSchema(final OpenAPI api, final Schema<?> schema) {
		if (schema == null) {
			return null;
		}
		// Only one level of reference is followed, because getSharedSchema returns the component
		// as stored; a component that is itself just a $ref comes back unresolved.
		String ref = schema.get$ref();
		if (ref != null) {
			return getSharedSchema(api, ref);
		}
		return schema;
	}
	
	/**
	 * Resolves a local reference string to a schema according to the component section the
	 * reference points into. getLocalReference rejects non-internal references before any lookup.
	 */
	public static Schema<?> getSharedSchema(final OpenAPI api, final String ref) {
		Args.notNull(api, "api is required");
		OpenAPILocalReference reference = getLocalReference(ref);
		OpenAPIComponent component = reference.getComponentType();
		switch (component) {
		case SCHEMAS:
			// The keyword and index parts of the reference are passed on; when both are present
			// they select one entry of a composed schema's allOf, anyOf or oneOf list instead of
			// the whole component.
			return getSchemaComponent(api, reference.getSchemaName(), reference.getKeyword(), reference.getIndex());
		case REQUESTBODIES:
			// A request body reference yields the schema of that body's JSON content, or follows
			// the body's own $ref when it has no content.
			return getSchema(api, getRequestBodyComponent(api, reference.getSchemaName()));
		case PARAMETERS:
			// For a parameter reference the parameter's own schema is returned, or null when the
			// parameter is missing or declares none.
			Parameter sharedParameter = getParameterComponent(api, reference.getSchemaName());
			if (sharedParameter != null && sharedParameter.getSchema() != null) {
				return sharedParameter.getSchema();
			}
			return null;
		default:
			// Any other component section, such as responses or headers, cannot supply a schema
			// here and is rejected.
			throw new UnsupportedOperationException(
					MessageFormat.format(UNSUPPORTED_COMPONENT_TYPE_SCHEMA_FETCHING, ref, component.getComponentTypeLabel()));
		}
	}

	/**
	 * Like getSharedSchema but returns the Parameter object itself; references into any section
	 * other than parameters are rejected with IllegalArgumentException.
	 */
	public static Parameter getSharedParameter(final OpenAPI api, final String ref) {
		Args.notNull(api, "api is required");
		OpenAPILocalReference reference = getLocalReference(ref);
		switch (reference.getComponentType()) {
		case PARAMETERS:
			return getParameterComponent(api, reference.getSchemaName());
		default:
			throw new IllegalArgumentException("The Reference path is not a parameter reference.");
		}
	}
	
	private static OpenAPILocalReference getLocalReference(final String ref) {
		Args.notNull(ref, "ref is required");
		// The swagger parser classifies the reference; "#/components/schemas/Pet" is INTERNAL,
		// while URL or relative-file references are rejected here.
		RefFormat refFormat = RefUtils.computeRefFormat(ref);
		if(refFormat != RefFormat.INTERNAL) {
			throw new UnsupportedOperationException(MessageFormat.format(
					ONLY_LOCAL_REFERENCES_SUPPORTED, ref, refFormat.toString()));
		}
		return OpenAPILocalReference.create(ref);
	}

	/**
	 * Returns null both when the spec has no components or request bodies and when the name is
	 * absent.
	 */
	private static RequestBody getRequestBodyComponent(final OpenAPI api, final String name) {
		Components components = api.getComponents();
		if (components != null) {
			Map<String, RequestBody> requestBodies = components.getRequestBodies();
			if (requestBodies != null) {
				return requestBodies.get(name);
			}
		}
		return null;
	}

	/**
	 * Unlike the request body lookup, this throws when the spec has no components or parameters
	 * map, but still returns null when only the name is absent.
	 */
	private static Parameter getParameterComponent(final OpenAPI api, final String name) {
		Components components = api.getComponents();
		if (components != null) {
			Map<String, Parameter> parameters = components.getParameters();
			if (parameters != null) {
				return parameters.get(name);
			}
		}
		throw new IllegalArgumentException("OpenApi spec does not contain a reference to shared parameter: " + name);
	}

	/**
	 * Looks up a schema component by name. When both keyword and index are given, the named
	 * component is taken as a composed schema and the indexed entry of the chosen list is
	 * returned.
	 */
	private static Schema<?> getSchemaComponent(final OpenAPI api, final String name, final String composedSchemaType,
			final String index) {
		Components components = api.getComponents();
		if (components != null) {
			Map<String, Schema> schemas = components.getSchemas();
			if (schemas != null) {
				if (StringUtil.isNotBlank(composedSchemaType) && StringUtil.isNotBlank(index)) {
					ComposedSchema schemaComponent = (ComposedSchema) schemas.get(name);
					
					List<Schema> subSchemas;
					switch (composedSchemaType) {
						case COMPOSED_SCHEMA_KEYWORD_ALLOF:
							subSchemas = schemaComponent.getAllOf();
							break;
						case COMPOSED_SCHEMA_KEYWORD_ANYOF:
							subSchemas = schemaComponent.getAnyOf();
							break;
						case COMPOSED_SCHEMA_KEYWORD_ONEOF:
							subSchemas = schemaComponent.getOneOf();
							break;
						default:
							throw new IllegalArgumentException("invalid composedSchemaType :" + composedSchemaType);
					}
					if (subSchemas != null) {
						// The index must address an existing entry: with an allOf of two
						// sub-schemas, index "1" is accepted and "2" is rejected.
						if (Integer.parseInt(index) > subSchemas.size() - 1) {
							throw new IllegalArgumentException("invalid index :" + index);
						}
						return subSchemas.get(Integer.parseInt(index));
					}
				} else {
					return schemas.get(name);
				}
			}
		}
		return null;
	}

	/**
	 * @param schema
	 * @return NodeType
	 */
	public static NodeType getNodeType(final Schema<?> schema) {
		// A missing or blank type is treated as invalid rather than guessed.
		if (schema != null && !StringUtil.isBlank(schema.getType())) {
			// The type string is upper-cased to match the enum constant, so "string" gives
			// NodeType.STRING; a name with no matching constant makes valueOf throw.
			return NodeType.valueOf(schema.getType().toUpperCase());
		}
		throw new IllegalArgumentException("invalid type");
	}

	/**
	 * @param schema
	 * @return NodeType else defaultValue if any exception occurs while getting the node type
	 */
	public static NodeType getNodeType(final Schema<?> schema, final NodeType defaultValue) {
		// Any failure, including an unknown or missing type, is logged at FINEST and replaced by
		// the given default, which buildSchema and buildElement rely on for untyped schemas.
		try {
			return getNodeType(schema);
		} catch (Exception e) {
			String error = MessageFormat.format("Invalid Node type from schema {0}",
											defaultValue == null ? "" : "falling back to default value node" + defaultValue.value());
			LOG.log(Level.FINEST, error, e);
			return defaultValue;
		}
	}

	/**
	 * @param content
	 * @return true if content has a schema else return false
	 */
	public static boolean isStructured(final Content content) {
		return getSchema(content) != null;
	}

	/**
	 * @param operation
	 * @param pattern
	 * @return Content
	 */
	public static Content getResponseContent(final Operation operation, final Pattern pattern) {
		// Both arguments are checked up front because the pattern is applied to every response
		// key.
		if (operation == null || pattern == null) {
			throw new IllegalArgumentException("operation and pattern are required");
		}
		// Keys are visited in sorted order, so with keys "201", "200" and "default" and pattern
		// 2\d\d, the "200" response is chosen; its content is returned even when that content is
		// null.
		for (Entry<String, ApiResponse> response : getResponses(operation).entrySet()) {
			if (pattern.matcher(response.getKey()).matches()) {
				return response.getValue().getContent();
			}
		}
		// Reached only when no status key matches the pattern; the "default" response then
		// supplies the content.
		ApiResponse defaultResponse = getResponses(operation).get(DEFAULT);
		if (defaultResponse != null) {
			return defaultResponse.getContent();
		}
		return null;
	}
	
	/**
	 * @param operation
	 * @return Map<String, ApiResponse> sorted by status code, with status code = default at the end
	 */
	private static Map<String, ApiResponse> getResponses(final Operation operation) {
		if (operation == null || operation.getResponses() == null) {
			return EMPTY_RESPONSES;
		}
		// A TreeMap orders keys as strings, so numeric codes such as "200" and "404" sort before
		// "default", because digits sort before letters.
		Map<String, ApiResponse> sortedResponsesMap = new TreeMap<>();
		for (Entry<String, ApiResponse> response : operation.getResponses().entrySet()) {
			sortedResponsesMap.put(response.getKey(), response.getValue());
		}
		return sortedResponsesMap;
	}
	
	/**
	 * @param api
	 * @param method
	 * @param path
	 * @return Operation 
	 */
	public static Operation getOperation(final OpenAPI api, final HttpMethod method, final String path) {
		Args.notEmpty(path, "empty path");
		Args.notNull(method, "null method");
		// The path must match a key of the spec's paths exactly, including template text such as
		// "/pets/{id}".
		PathItem pathItem = getPaths(api).get(path);
		if (pathItem == null) {
			throw new IllegalArgumentException("Unable to find path: " + path);
		}
		// Returns null when the path exists but defines no operation for the requested method.
		switch (method) {
		case DELETE:
			return pathItem.getDelete();
		case GET:
			return pathItem.getGet();
		case HEAD:
			return pathItem.getHead();
		case OPTIONS:
			return pathItem.getOptions();
		case PATCH:
			return pathItem.getPatch();
		case POST:
			return pathItem.getPost();
		case PUT:
			return pathItem.getPut();
		case TRACE:
			return pathItem.getTrace();
		default:
			throw new IllegalArgumentException("Unsupported method");
		}
	}

	/**
	 * @param api
	 * @param operation
	 * @return List<Parameter> list of resolved parameters
	 */
	public static List<Parameter> getParametersFromOperation(final OpenAPI api, final Operation operation) {
		return getParametersFromOperationByType(api, operation, null);
	}
	
	/**
	 * @param api
	 * @param operation
	 * @param filterType
	 * @return List<Parameter> list of resolved parameters, filtered based on provided OpenAPIParameterType
	 */
	public static List<Parameter> getParametersFromOperationByType(final OpenAPI api, final Operation operation,
																   final OpenAPIParameterType filterType) {
		// The operation itself must be non-null; an operation without parameters yields an empty
		// immutable list.
		if (CollectionUtil.isEmpty(operation.getParameters())) {
			return Collections.emptyList();
		}
		List<Parameter> parameters = new ArrayList<>();
		for (Parameter definedParameter : operation.getParameters()) {
			// Resolves if parameter is a ref to global components.parameter
			Parameter actualParameter = resolveParameter(api, definedParameter);
			
			// The parameter's "in" value decides its type; a location that toEnum cannot map gives
			// null and the parameter is skipped.
			OpenAPIParameterType parameterType =
					NumberUtil.toEnum(OpenAPIParameterType.class, actualParameter.getIn(), null);
			
			// A parameter is kept only when its location is known, matches the filter (a null
			// filter keeps all locations) and isParameterSupported accepts it.
			if (parameterType == null || (filterType != null && filterType != parameterType) ||
					!isParameterSupported(api, actualParameter)) {
				continue;
			}
			parameters.add(actualParameter);
		}
		return parameters;
	}
	
	/**
	 * @param api
	 * @param parameter
	 * @return resolved parameter
	 */
	public static Parameter resolveParameter(final OpenAPI api, final Parameter parameter) {
		Args.notNull(api, "api is required to resolve parameter");
		Args.notNull(parameter,"unable to resolve null parameter");
		// A parameter without $ref is returned as is; otherwise the reference must point into the
		// parameters section or getSharedParameter throws.
		if (parameter.get$ref() == null) {
			return parameter;
		}
		return getSharedParameter(api, parameter.get$ref());
	}
	
	/**
	 * @param api
	 * @param parameter
	 * @return boolean
	 * Identifies restricted parameters while generating profiles
	 */
	public static boolean isParameterSupported(final OpenAPI api, final Parameter parameter) {
		Args.notNull(api, "api is required");
		Args.notNull(parameter,"unable to resolve null parameter");
		
		// Resolved again so callers may pass either a reference or a resolved parameter.
		Parameter resolvedParameter = resolveParameter(api, parameter);
		
		// A parameter without a schema cannot be typed, so it is reported as unsupported.
		Schema schema = resolvedParameter.getSchema();
		if (schema == null) {
			LOG.log(Level.WARNING, "Invalid Parameter Schema: Schema should not be null for Open Api Parameter.");
			return false;
		}
		
		OpenAPIParameterType type = NumberUtil.toEnum(OpenAPIParameterType.class, resolvedParameter.getIn(), null);
		if (type == null) {
			return false;
		}
		
		switch (type) {
			case HEADER:
				// The name is upper-cased before the check, so a header named "Content-Type" or
				// "accept" is excluded just like "CONTENT-TYPE".
				if (RESTRICTED_HEADERS.contains(resolvedParameter.getName().toUpperCase())) {
					LOG.log(Level.FINE, String.format("Parameter: %s is restricted.", resolvedParameter.getName()));
					return false;
				}
				break;
			default:
				break;
		}
		
		return true;
	}

	/**
	 * @param api
	 * @param operationId
	 * @return Operation
	 */
	public static Operation getOperation(final OpenAPI api, final String operationId) {
		// Throws for a blank or unknown operation id rather than returning null, since
		// getOperationEntry never returns null.
		return getOperationEntry(api, operationId).getValue();
	}

	/**
	 * @param api
	 * @param operationId
	 * @return HttpMethod
	 */
	public static HttpMethod getHttpMethod(final OpenAPI api, final String operationId) {
		return getOperationEntry(api, operationId).getKey();
	}

	/**
	 * @param api
	 * @param method
	 * @param path
	 * @return RequestBody
	 */
	public static RequestBody getRequestBody(final OpenAPI api, final HttpMethod method, final String path) {
		// Throws when the path is unknown; a missing method gives a null operation.
		return getOperation(api, method, path).getRequestBody();
	}

	/**
	 * @param api
	 * @param operationId
	 * @return RequestBody
	 */
	public static RequestBody getRequestBody(final OpenAPI api, final String operationId) {
		return getOperation(api, operationId).getRequestBody();
	}

	public static boolean isRequestBodyRequired(final Operation operation) {
		RequestBody requestBody = operation.getRequestBody();
		// An unset "required" flag counts as not required, as does a missing request body.
		if (requestBody != null && requestBody.getRequired() != null) {
			return requestBody.getRequired();
		}
		return false;
	}

	/**
	 * @param api
	 * @param method
	 * @param path
	 * @return Content
	 */
	public static Content getRequestContent(final OpenAPI api, final HttpMethod method, final String path) {
		RequestBody requestBody = getRequestBody(api, method, path);
		// A missing request body gives an empty Content rather than null, so callers can iterate
		// it directly.
		return requestBody != null ? requestBody.getContent() : new Content();
	}

	public static String getFirstRequestContentType(final Operation operation) {
		Args.notNull(operation, "operation cannot be null");
		RequestBody body = operation.getRequestBody();
		if (body == null) {
			return null;
		}
		Content content = body.getContent();
		// The first media type key is taken as the content type, in the iteration order of the
		// content map; a body with empty or null content gives null.
		return CollectionUtil.isEmpty(content) ? null : CollectionUtil.getFirst(content.keySet());
	}

	/**
	 * @param api
	 * @param operationId
	 * @return Entry<HttpMethod, Operation>
	 */
	private static Entry<HttpMethod, Operation> getOperationEntry(final OpenAPI api, final String operationId) {
		if (StringUtil.isBlank(operationId)) {
			throw new IllegalArgumentException("operation id is required");
		}
		// Paths are scanned in map order and the first operation with an equal id wins, returning
		// its method together with the operation.
		for (PathItem path : getPaths(api).values()) {
			for (Entry<HttpMethod, Operation> operation : path.readOperationsMap().entrySet()) {
				if (operationId.equals(operation.getValue().getOperationId())) {
					return operation;
				}
			}
		}
		throw new IllegalArgumentException("unknown operation: " + operationId);
	}

	/**
	 * @param api
	 * @param operationId
	 * @return String
	 */
	public static String getPath(final OpenAPI api, final String operationId) {
		// Same scan as getOperationEntry, but returns the path key that holds the operation.
		for (Entry<String, PathItem> path : getPaths(api).entrySet()) {
			for (Operation operation : path.getValue().readOperations()) {
				if (operationId.equals(operation.getOperationId())) {
					return path.getKey();
				}
			}
		}
		throw new IllegalArgumentException("unknown operation: " + operationId);
	}

	/**
	 * @param api
	 * @return Paths
	 */
	private static Paths getPaths(final OpenAPI api) {
		// avoiding nulls when processing
		if (api == null || api.getPaths() == null) {
			return EMPTY_PATHS;
		}
		return api.getPaths();
	}

	public static String getSerializedPathParameter(final String name, final String parameterValue,
													final StyleEnum style, final boolean explode,
													final OpenAPIDataType dataType) {
		Args.notBlank(name, "Path name must be given");
		Args.notBlank(parameterValue, "Path parameter value must be given for: " + name);
		Args.notNull(dataType, "Path parameter data type cannot be null for: " + name);

		// Primitive types are written as a single trimmed value; only ARRAY values are split on
		// commas.
		switch (dataType) {
			case BOOLEAN:
			case STRING:
			case INTEGER:
			case NUMBER:
				return getSerializedPrimitivePathParameter(name, parameterValue, style);
			case ARRAY:
				return getSerializedArrayPathParameter(name, parameterValue, style, explode);
			default:
				throw new ConnectorException("Invalid Parameter Data Type: " + dataType);
		}
	}

	private static String getSerializedPrimitivePathParameter(final String name, final String parameterValue,
															  final StyleEnum style) {
		// The style's delimiter is put before the value: for value " 7 ", MATRIX with name "id"
		// gives ";id=7", LABEL gives ".7" and SIMPLE gives "7".
		return getDelimiter(name, style) + parameterValue.trim();
	}

	private static String getSerializedArrayPathParameter(final String name, final String parameterValue,
														  final StyleEnum style, final boolean explode) {
		// Path arrays start with the style's delimiter, which also joins the items when explode is
		// set and the delimiter is not empty.
		String delimiter = getDelimiter(name, style);
		StringBuilder builder = new StringBuilder();

		// SIMPLE uses an empty delimiter, so nothing is put in front of the items.
		if (style != StyleEnum.SIMPLE) {
			builder.append(delimiter);
		}

		// Without explode, or with an empty delimiter, items are joined by commas. For name "id"
		// and value "3, 4,5", MATRIX with explode gives ";id=3;id=4;id=5" and without explode
		// ";id=3,4,5"; SIMPLE gives "3,4,5".
		if (!explode || delimiter.isEmpty()) {
			delimiter = DEFAULT_ARRAY_DELIMITER;
		}

		// A value made only of commas and blanks joins to an empty string and is rejected below.
		String serializedArrayPathParameter = trimmedJoin(delimiter, parameterValue);

		if (StringUtil.isBlank(serializedArrayPathParameter)) {
			throw new ConnectorException("Invalid array path parameters: array path parameters should not be blank.");
		}

		return builder.append(serializedArrayPathParameter).toString();
	}

	public static List<Entry<String, String>> getSerializedQueryParameter(final String name, final String parameterValue,
																		  final StyleEnum style, final boolean explode,
																		  final OpenAPIDataType dataType) {
		Args.notEmpty(name, "Query parameter name cannot be null/empty");
		Args.notNull(dataType, "Query parameter data type cannot be null for: " + name);

		// A blank value gives no query entries at all, so the parameter is left out of the query
		// string.
		if (StringUtil.isBlank(parameterValue)) {
			return Collections.emptyList();
		}

		switch (dataType) {
			case BOOLEAN:
			case STRING:
			case INTEGER:
			case NUMBER:
				return Collections.singletonList(CollectionUtil.newEntry(name, parameterValue.trim()));
			case ARRAY:
				return getSerializedArrayQueryParameter(name, parameterValue, style, explode);
			default:
				throw new ConnectorException("Invalid Parameter Data Type: " + dataType);
		}
	}

	/**
	 * Utility method to serialize array query parameters
	 */
	private static List<Entry<String, String>> getSerializedArrayQueryParameter(final String name,
																				final String parameterValue,
																				final StyleEnum style,
																				final boolean explode) {
		List<Entry<String, String>> queryParameterList = new ArrayList<>();
		// The value is split on commas to decide between a single entry and several.
		String[] queryParameters = parameterValue.split(",");

		// A value without commas, such as " a ", yields a single trimmed entry whatever the style
		// or explode flag.
		if (queryParameters.length > 1) {
			if (explode) {
				// With explode each non-blank item becomes its own entry with the same name: "a,
				// b" gives name=a and name=b.
				for (String queryParameter : queryParameters) {
					if (!StringUtil.isBlank(queryParameter)) {
						queryParameterList.add(CollectionUtil.newEntry(name, queryParameter.trim()));
					}
				}
			} else {
				// Without explode all items go into one entry joined by the style's delimiter: "a,
				// b" gives "a,b" for FORM and "a|b" for PIPEDELIMITED.
				queryParameterList.add(CollectionUtil.newEntry(name,
									   trimmedJoin(getDelimiter(name, style), parameterValue)));
			}
		} else {
			queryParameterList.add(CollectionUtil.newEntry(name, parameterValue.trim()));
		}

		return queryParameterList;
	}

	public static String getSerializedHeaderParameter(final String name, final String parameterValue,
													  final OpenAPIDataType dataType) {
		Args.notEmpty(name, "Header parameter name cannot be null/empty");
		Args.notNull(dataType, "Header parameter data type cannot be null for: " + name);

		// A blank header value gives an empty string, not an exception.
		if (StringUtil.isBlank(parameterValue)) {
			return "";
		}

		switch (dataType) {
			case BOOLEAN:
			case STRING:
			case INTEGER:
			case NUMBER:
				return parameterValue.trim();
			case ARRAY:
				// Header arrays are always comma-joined with items trimmed, so " a , b " becomes
				// "a,b", whatever style the parameter declares.
				return trimmedJoin(DEFAULT_ARRAY_DELIMITER, parameterValue);
			default:
				throw new ConnectorException("Invalid Parameter Data Type: " + dataType);
		}
	}

	/**
	 * Splits a comma-separated value, trims each item, drops blank items and joins the rest with
	 * the given delimiter.
	 */
	private static String trimmedJoin(final String delimiter, final String arrayString) {
		StringBuilder builder = new StringBuilder();
		// String.split drops trailing empty pieces, so "a,b," splits into two items; a trailing
		// blank piece such as the " " in "a, " is kept and skipped in the loop.
		Iterator<String> iterator = Arrays.asList(arrayString.split(DEFAULT_ARRAY_DELIMITER)).iterator();

		while (iterator.hasNext()) {
			String arrayValue = StringUtil.trim(iterator.next());
			if (!StringUtil.isBlank(arrayValue)) {
				builder.append(arrayValue);

				// The delimiter is added whenever more pieces follow, even if those pieces turn
				// out blank; for "a, " this leaves "a," until the check below.
				if (iterator.hasNext()) {
					builder.append(delimiter);
				}
			}
		}

		String result = builder.toString();

		// Removes the delimiter left after the last kept item, so "a, " ends as "a"; with an empty
		// delimiter the string is returned unchanged.
		return result.endsWith(delimiter) ? result.substring(0, result.lastIndexOf(delimiter)) : result;
	}

	public static String getDelimiter(final String name, final StyleEnum style) {
		Args.notNull(style, "Parameter Style cannot be null for: " + name);

		// Maps each OpenAPI style to the text put before or between values: MATRIX with name "id"
		// gives ";id=", LABEL ".", SIMPLE an empty string, SPACEDELIMITED a space, PIPEDELIMITED
		// "|" and FORM ",".
		switch (style) {
			case MATRIX:
				return ";" + name + "=";
			case LABEL:
				return ".";
			case SIMPLE:
				return "";
			case SPACEDELIMITED:
				return " ";
			case PIPEDELIMITED:
				return "|";
			case FORM:
				return DEFAULT_ARRAY_DELIMITER;
			default:
				throw new ConnectorException("Invalid Parameter Style: " + style);
		}
	}

	/**
	 * Builds a {@link JsonNode} representing the specified OpenAPI schema including only its structure.
	 *
	 * @param schema
	 *            a {@link Schema} to process
	 * @return a {@link JsonNode} representing the specified schema
	 */
	public static JsonNode buildSchema(final Schema<?> schema, final OpenAPI api) {
		Args.notNull(schema, "schema can't be null");
		Args.notNull(api, "api can't be null");

		// A schema with no or an invalid type is treated as an object, so untyped top-level
		// schemas still build; any other valid type is rejected below.
		NodeType type = getNodeType(schema, NodeType.OBJECT);

		if (type == NodeType.OBJECT) {
			SchemaBuilder builder = JSONUtil.newSchemaBuilder();
			// The identity-based set compares schemas by reference, so a component reached again
			// through the same $ref is seen as a revisit; it starts empty for each build.
			buildObject((ComplexTypeBuilder<?>) builder, schema, api, Collections.newSetFromMap(new IdentityHashMap<Schema<?>, Boolean>()));
			return builder.getSchema();
		}

		throw new IllegalArgumentException("unsupported type: " + type);
	}

	/**
	 * Use the specified OpenAPI schema to add nodes into the specified {@link ComplexTypeBuilder}
	 *
	 * @param builder
	 *            the {@link ComplexTypeBuilder} to populate
	 * @param schema
	 *            the {@link Schema} supplying the element structure
	 * @param building
	 *            the schemas being built on the way to this one; a schema met again there refers
	 *            back to itself and is left an empty object
	 */
	private static void buildObject(final ComplexTypeBuilder<?> builder, final Schema<?> schema, final OpenAPI api,
			final Set<Schema<?>> building) {

		// A $ref is resolved first, so the recursion check and property walk work on the component
		// itself. A null result builds nothing and leaves the object empty.
		Schema<?> actualSchema = getSchema(api, schema);
		// The add fails when this schema is already on the current path, meaning it refers back to
		// itself; it is left empty, and the return skips the remove below because the outer call
		// still owns the entry.
		if (actualSchema != null && !building.add(actualSchema)) {
			return;
		}
		// A composed schema contributes the properties of all its sub-schemas to this same builder
		// instead of nesting them.
		if (actualSchema instanceof ComposedSchema) {
			buildComposedSchema(builder, (ComposedSchema) actualSchema, api, building);
		} else if (actualSchema != null && actualSchema.getProperties() != null) {
			Map<String, Schema> properties = actualSchema.getProperties();
			for (Entry<String, Schema> property : properties.entrySet()) {
				Schema<?> actualProperty = getSchema(api, property.getValue());
				if (actualProperty == null) {
					throw new IllegalArgumentException("property value is null for : " + property.getKey());
				}
				// A composed property becomes a nested object whose description lists its
				// sub-schemas' property groups, then is filled by recursing with the same set.
				if (actualProperty instanceof ComposedSchema) {
					buildObject(builder.buildProperty(property.getKey()).buildObject()
							.withDescription(getCustomDescription((ComposedSchema) actualProperty, api)),
							actualProperty, api, building);

				} else {
					buildElement(builder.buildProperty(property.getKey()), actualProperty, api, building);
				}
			}
		}
		// Removing the schema after its properties are built lets sibling properties reuse it; two
		// properties both referencing Address each get the full structure.
		building.remove(actualSchema);
	}

	/**
	 * Returns the custom description for the profile node based on the composed schema information.
	 * 
	 * @throws IllegalArgumentException
	 * 
	 */
	private static String getCustomDescription(final ComposedSchema composedSchema, final OpenAPI api) {
		// Builds the text shown for a composed property: the sub-schema count spelled out, the
		// keyword, and one bracketed group of property names per sub-schema.
		Map<String, Set<String>> propertiesMap = new HashMap<>();
		String[] composedSchemaSizeAndType = getComposedSchemaSizeAndType(composedSchema);
		// Passing true makes the top-level call record one group per direct sub-schema; the empty
		// set gathers names while it works.
		resolveComposedSchemaProperties(composedSchema, api, propertiesMap, true, new HashSet<>());
		return buildDescriptionString(propertiesMap, composedSchema.getDescription(), composedSchemaSizeAndType[0],
				composedSchemaSizeAndType[1]);

	}

	private static String buildDescriptionString(Map<String, Set<String>> propertiesMap,
			String descriptionFromSpec, String composedSchemaSize, String composedSchemaType) {
		// An empty string is returned when no sub-schema contributed properties or the schema has
		// none of allOf, anyOf or oneOf.
		if (!CollectionUtil.isEmpty(propertiesMap) && StringUtil.isNotBlank(composedSchemaSize)
				&& StringUtil.isNotBlank(composedSchemaType)) {
			return String.format(COMPOSED_SCHEMA_DESCRIPTION, composedSchemaSize, composedSchemaType,
					buildPropertiesString(propertiesMap, descriptionFromSpec));
		}
		return StringUtil.EMPTY_STRING;
	}

	private static void resolveComposedSchemaProperties(final ComposedSchema composedSchema, final OpenAPI api,
			Map<String, Set<String>> propMap, final boolean isParent, final Set<String> propSet) {
		// A composed schema with none of the three lists is rejected here, so getCustomDescription
		// throws for it.
		List<Schema> schemaList = getSchemaList(composedSchema);
		if (CollectionUtil.isEmpty(schemaList)) {
			throw new IllegalArgumentException("allOf/anyOf/oneOf list in composed schema can't be empty");
		}
		for (Schema<?> schema : schemaList) {
			Schema<?> actualSchema = getSchema(api, schema);
			// Nested composed schemas are walked with isParent false, so their property names join
			// the set of the enclosing top-level sub-schema.
			if (actualSchema instanceof ComposedSchema) {
				resolveComposedSchemaProperties((ComposedSchema) actualSchema, api, propMap, false, propSet);
			} else if (actualSchema != null && actualSchema.getProperties() != null) {
				propSet.addAll(actualSchema.getProperties().keySet());
			}
			// Only the top-level call stores a group; keys come from the map size, so a oneOf of
			// A{id, name} and B{code} gives OBJECT0 with {id, name} and OBJECT1 with {code}. A
			// sub-schema without properties adds no key.
			if (isParent && !propSet.isEmpty()) {
				propMap.put(OBJECT.concat(String.valueOf(propMap.size())), new HashSet<>(propSet));
				propSet.clear();
			}
		}
	}

	private static String buildPropertiesString(Map<String, Set<String>> descriptionMap, String descriptionFromSpec) {
		StringBuilder sb = new StringBuilder();
		if (!CollectionUtil.isEmpty(descriptionMap)) {
			for (Map.Entry<String, Set<String>> entry : descriptionMap.entrySet()) {
				// Each group becomes a line such as "[id, name]"; groups come from a HashMap and
				// names from HashSets, so their order is not fixed.
				sb.append(LINE_BREAK).append(OPEN_SQUARE);
				StringUtil.join(sb, DEFAULT_ARRAY_DELIMITER_WSPACE, entry.getValue());
				sb.append(CLOSE_SQUARE);
			}
		}

		if (StringUtil.isNotBlank(descriptionFromSpec)) {
			sb.append(LINE_BREAK).append(descriptionFromSpec);
		}

		return sb.toString();
	}

	/**
	 * Returns the sub-schema count as a word and the keyword name; when several lists are set, the
	 * later check wins, so oneOf overrides anyOf, which overrides allOf.
	 */
	private static String[] getComposedSchemaSizeAndType(ComposedSchema composedSchema) {
		String type = StringUtil.EMPTY_STRING;
		String size = StringUtil.EMPTY_STRING;
		if (composedSchema.getAllOf() != null) {
			size = getSpellingForNumber(composedSchema.getAllOf().size());
			type = COMPOSED_SCHEMA_KEYWORD_ALLOF;
		}
		if (composedSchema.getAnyOf() != null) {
			size = getSpellingForNumber(composedSchema.getAnyOf().size());
			type = COMPOSED_SCHEMA_KEYWORD_ANYOF;
		}
		if (composedSchema.getOneOf() != null) {
			size = getSpellingForNumber(composedSchema.getOneOf().size());
			type = COMPOSED_SCHEMA_KEYWORD_ONEOF;
		}
		return new String[] { size, type };
	}

	private static String getSpellingForNumber(final int number) {
		// Counts from zero to nine are spelled out, so 2 gives "two"; larger counts stay as
		// digits, such as "12".
		if (number >= 0 && number <= 9) {
			return zeroToNine[number];
		}

		return String.valueOf(number);
	}

	private static void buildComposedSchema(ComplexTypeBuilder<?> builder, ComposedSchema actualSchema, final OpenAPI api,
			final Set<Schema<?>> building) {
		// All three lists are merged in allOf, anyOf, oneOf order, and each entry is built into
		// the same builder, so the result carries the union of their properties.
		List<Schema> schemaList = getSchemaList(actualSchema);
		if (!schemaList.isEmpty()) {
			for (Schema<?> combinedSubSchema : schemaList) {
				buildObject(builder, combinedSubSchema, api, building);
			}
		}
	}

	private static List<Schema> getSchemaList(ComposedSchema actualSchema) {
		// A fresh list is built so callers can use it without touching the schema's own lists; it
		// is empty when none of the lists is set.
		List<Schema> schemaList = new ArrayList<>();
		if (actualSchema.getAllOf() != null) {
			CollectionUtil.addAll(actualSchema.getAllOf(), schemaList);
		}
		if (actualSchema.getAnyOf() != null) {
			CollectionUtil.addAll(actualSchema.getAnyOf(), schemaList);
		}
		if (actualSchema.getOneOf() != null) {
			CollectionUtil.addAll(actualSchema.getOneOf(), schemaList);
		}
		return schemaList;
	}
	
	/**
	 * Use the specified OpenAPI schema to add nodes into the specified {@link ElementTypeBuilder}
	 *
	 * @param builder
	 *            the {@link ElementTypeBuilder} to populate
	 * @param elementSchema
	 *            the {@link Schema} supplying the element structure
	 */
	private static void buildElement(ElementTypeBuilder<?> builder, final Schema<?> elementSchema, final OpenAPI api,
			final Set<Schema<?>> building) {
		Args.notNull(elementSchema, "schema can't be null");
		// A missing or invalid type falls back to STRING, so an untyped leaf property is still
		// represented.
		NodeType type = getNodeType(elementSchema, NodeType.STRING);
		String description = StringUtil.isNotBlank(elementSchema.getDescription())? elementSchema.getDescription() : StringUtil.EMPTY_STRING;
		
		// Leaf types take the schema's description, or an empty one when blank; objects and arrays
		// delegate and keep the recursion set.
		switch (Args.notNull(type, "null type")) {
		case BOOLEAN :
			builder.buildBoolean().withDescription(description);
			break;
		case INTEGER :
			builder.buildInteger().withDescription(description);
			break;
		case NULL :
			builder.buildNull().withDescription(description);
			break;
		case NUMBER :
			builder.buildNumber().withDescription(description);
			break;
		case STRING :
			builder.buildString().withDescription(description);
			break;
		case OBJECT :
			// An object property recurses into a nested complex builder, sharing the same set so
			// cycles through properties are caught.
			buildObject((ComplexTypeBuilder<?>) builder.buildObject(), elementSchema, api, building);
			break;
		case ARRAY:
			buildArrayElement(builder, elementSchema, api, description, building);
			break;
		default :
			throw new IllegalArgumentException("invalid type: " + type);
		}
	}

	private static void buildArrayElement(ElementTypeBuilder<?> builder, final Schema<?> elementSchema, final OpenAPI api, String description,
			final Set<Schema<?>> building) {
		// Only an ArraySchema declares items; any other schema with type array is built as a plain
		// string without description.
		if(elementSchema instanceof ArraySchema) {
			// Items given by $ref are resolved first, so a shared string, number or enum keeps its
			// type. Items that still carry no type, or whose $ref does not resolve, are built as
			// objects; the parsed spec is left as it is.
			Schema<?> arraySubSchema = getSchema(api, ((ArraySchema)elementSchema).getItems());
			ElementTypeBuilder<?> definition = ((ArrayTypeBuilder)builder.buildArray().withDescription(description)).buildDefinition();
			// A null item schema reaches buildObject, which adds nothing, so the array's
			// definition is an empty object.
			if(arraySubSchema == null || arraySubSchema.getType() == null) {
				buildObject((ComplexTypeBuilder<?>) definition.buildObject(), arraySubSchema, api, building);
			} else {
				buildElement(definition, arraySubSchema, api, building);
			}
		} else {
			// Returned without a description, unlike the typed branches.
			builder.buildString();
		}
	}
}
