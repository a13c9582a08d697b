/*
 * Declares an empty package-private class with no members.
 */
package com.elrorio.filetransfer;

class TransferUtil {
}
