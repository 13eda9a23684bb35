package com.ibm.openpages.api.metadata;

/**
 * Data type of an {@link IFieldDefinition}. The <code>DataType</code>
 * describes the data type of field definition.
 */

public enum DataType {

	/**
	 * An integer.
	 */
	INTEGER_TYPE,

	/**
	 * Floating-point decimal number.
	 */
	FLOAT_TYPE,

	/**
	 * Arbitrary string of characters.
	 */
	STRING_TYPE,

	/**
	 * Date object.
	 */
	DATE_TYPE,

	/**
	 * Floating-point decimal number, when displayed it is always displayed with $
	 * or other currency symbols.
	 */
	CURRENCY_TYPE,

	/**
	 * Boolean field type.
	 */
	BOOLEAN_TYPE,

	/**
	 * Single value enumerated field type.
	 */
	ENUM_TYPE,

	/**
	 * Multi-enum field type.  For this field type, the data is String value with
	 * separating semicolons.  For example, the string value may be AV1;AV2;AV3
	 * where AV1, AV2, AV3 are enunmerated values.
	 */

	MULTI_VALUE_ENUM,

	// References are stored internally as an integer, but to
	// distinguish between integers and references we provide
	// a separate type here. References are shown as strings in web console.
	/**
	 * Reference to object.  For this data field type, the data type is integer data
	 * type. It is a reference to other objects.  A reference could be a reference to
	 * a mono-instance (one-to-one or one-to-many reference) or multi-instance (One-to-many
	 * reference).
	 *
	 * For a mono-instance reference, the field value is the internal ID of the referenced
	 * object. For a multi-instance reference, the field value is a string of comma-separated
	 * internal IDs. For examples, 1234,3456.
	 *
	 */
	REFERENCE_TYPE,

	/**
	 * Report field type.  This field type represents the field of Report type.
	 *
	 * A report field is read-only, and hold composite data, the value is defined in
	 * {@link IDisplayTypeAttributes}
	 */
	REPORT_TYPE,

	/**
	 * These constants carry no documentation here. Code that switches on DataType, or that stores
	 * ordinal() values, depends on the declaration order. New constants belong after the last one,
	 * so that existing ordinals keep their meaning.
	 */
	COMPUTED_FIELD_TYPE,
	MEDIUM_STRING_TYPE,
	LARGE_STRING_TYPE,
	UNLIMITED_STRING_TYPE,

	/**
	 * Persisted or transmitted names are resolved with valueOf. Renaming any constant therefore
	 * breaks lookups that use the old name.
	 */
	ID_TYPE,

	/**
	 * Multi-enum field type.  For this field type, the data is String value with
	 * separating semicolons.  For example, the string value may be AV1;AV2;AV3
	 * where AV1, AV2, AV3 are enunmerated values.
	 */

	ENUM_ANSWERS_TYPE,

	/**
	 * Field type of Classifier.  In "CLASSIFIER" data type - the field value could be (Internal or External).
	 * These field values come from  the static list of "Classifiers" and "External Classifiers".
	 * A data field from "CLASSIFIER" data type is read-only and it could no longer be editable.
	 *
	 */

	CLASSIFIER_TYPE,

}
