/*
 * Keeps the ten perm letters as bits of one int, from 1 for a doubling up to 512 for w, set and
 * read through one setter and one getter per letter; each listing-named getter only reads one of
 * those letter bits and holds no state of its own.
 */
package com.elrorio.inet.cookie;

/**
 * The ten perm letters of an MLSx entry (a c d e f l m p r w), also read under their listing names.
 */
public class AccessFlags {

    /**
     * Starts at zero, so a new object has every letter cleared.
     */
    private int bits;

    public AccessFlags() {
    }

    /**
     * Copies only the int, so later changes to either object leave the other as it was.
     */
    public AccessFlags(AccessFlags other) {
        bits = other.bits;
    }

    private boolean is(int bit) {
        return (bits & bit) != 0;
    }

    private void set(int bit, boolean on) {
        // Sets or clears just one bit: with bits 6 (c and d set), set(4, false) leaves 2.
        bits = on ? bits | bit : bits & ~bit;
    }

    public boolean isFlagA() { return is(1); }
    public boolean isFlagC() { return is(2); }
    public boolean isFlagD() { return is(4); }
    public boolean isFlagE() { return is(8); }
    public boolean isFlagF() { return is(16); }
    public boolean isFlagL() { return is(32); }
    public boolean isFlagM() { return is(64); }
    public boolean isFlagP() { return is(128); }
    public boolean isFlagR() { return is(256); }
    public boolean isFlagW() { return is(512); }

    public void setFlagA(boolean on) { set(1, on); }
    public void setFlagC(boolean on) { set(2, on); }
    public void setFlagD(boolean on) { set(4, on); }
    public void setFlagE(boolean on) { set(8, on); }
    public void setFlagF(boolean on) { set(16, on); }
    public void setFlagL(boolean on) { set(32, on); }
    public void setFlagM(boolean on) { set(64, on); }
    public void setFlagP(boolean on) { set(128, on); }
    public void setFlagR(boolean on) { set(256, on); }
    public void setFlagW(boolean on) { set(512, on); }

    public boolean isReadable() { return isFlagE(); }
    public boolean isWritable() { return isFlagL(); }
    public boolean isExecutable() { return isFlagC(); }
    public boolean isSetUid() { return isFlagM(); }
    public boolean isSetGid() { return isFlagP(); }
    public boolean isSticky() { return isFlagD(); }
    public boolean isAnyExecute() { return isFlagR(); }
    public boolean isOtherRead() { return isFlagA(); }
    public boolean isOtherWrite() { return isFlagW(); }
    public boolean isOtherExecute() { return isFlagF(); }
}
