/*
 * Lets an implementing object hand out an error, typed as Exception.
 */
package com.elrorio.bytes;

public interface ErrorSupplier {
    Exception getError();
}
