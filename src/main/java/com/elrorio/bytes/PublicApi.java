package com.elrorio.bytes;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type that callers outside the library use.
 */
@Documented
@Target(ElementType.TYPE)
public @interface PublicApi {
}
