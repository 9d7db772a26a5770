/*
 * Tags a field with a single view id, kept at runtime for reflective lookup.
 */
package com.zalneno.community.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBinder {
	public abstract int value();
}
