package com.elrorio.ftpapplet;

/**
 * Declares no fields, methods or constructors; its body is empty.
 */
class ConstructorMarker {
}// ConstructorMarker
