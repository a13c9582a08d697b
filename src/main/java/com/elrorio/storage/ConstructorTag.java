/*
 * Marker parameter type that selects the package-visible constructors of PropertyEncryptor and
 * PropertyDecryptor.
 */
package com.elrorio.storage;

class ConstructorTag {
}
