/*
 * Runtime-retained annotation for types, carrying a package name, a decider string and an
 * extendsClass flag, defaulting to empty strings and false.
 */
package com.startapp.common.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeClassInfo {
    String packageName() default "";

    String decider() default "";

    boolean extendsClass() default false;
}
