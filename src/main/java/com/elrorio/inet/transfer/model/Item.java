/*
 * An empty marker interface that declares no members.
 */
package com.elrorio.inet.transfer.model;

public interface Item {
}
