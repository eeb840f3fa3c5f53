/*
 * Runtime-retained annotation carrying per-type settings: name, orders, ignores, naming strategy,
 * mapping class, parse and serialize features, related classes and type key. Every member has a
 * default, so a bare @JsonType is valid.
 */
package json.annotation;

import naming.NamingStrategy;

import parser.ParseFeature;

import serializer.SerializeFeature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonType {
    String typeName() default "";

    String[] orders() default {};

    String[] ignores() default {};

    NamingStrategy naming() default NamingStrategy.CamelCase;

    Class mappingTo() default Void.class;

    ParseFeature[] parseFeatures() default {};

    SerializeFeature[] serialzeFeatures() default {};

    Class<?>[] seeAlso() default {};

    String typeKey() default "";
}
