/*
 * Memberless type that is passed to CopyActionListener only to pick its package constructor.
 */
package com.elrorio.ftpapplet;

class EmptyMarker {
}// EmptyMarker
