/*
 * Captures the readable details of an X509Certificate as strings and compares two such snapshots.
 * The certificate constructor fills every field from the public key, version, serial number,
 * issuer and subject names, and validity dates formatted with DATE_FORMAT. It also stores a hex
 * SHA-256 digest of the encoded certificate. The no-argument constructor leaves every field null
 * for the setters to fill. matches then compares the two snapshots field by field.
 */
package com.elrorio.ftpapplet;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HexFormat;
import java.util.Locale;

import java.security.cert.X509Certificate;

/**
 * <p>
 *   <b>Certificate Information</b>
 * </p>
 *
 * <p>
 *   Holds information about specific X509Certificate
 * </p>
 *
 */
public class CertificateInfo {

    /**
     * SimpleDateFormat pattern, assigned once by the static block through decode when the class
     * loads, before any constructor can use it.
     */
    private static final String DATE_FORMAT;

    private String algorithm; // public key algorithm
    private String format; // public key encoding format
    private String version; // version of the certificate
    private String serialNumber; // serial number of the certificate
    private String issuer;
    private String subject;
    private String notBefore; // valid from
    private String notAfter; // valid until
    /**
     * Lowercase hex from HexFormat.of(), so a 32-byte digest becomes 64 characters.
     */
    private String fingerprint; // SHA-256 of the encoded certificate
    

    /**
     * All fields stay null here; calling matches on such an object throws NullPointerException at
     * the first comparison unless the setters fill the fields first.
     */
    public CertificateInfo(){
    }

    public CertificateInfo(X509Certificate certificate) {
        loadCertificate(certificate);
    }


    private void loadCertificate(X509Certificate certificate){
        algorithm = certificate.getPublicKey().getAlgorithm();
        format = certificate.getPublicKey().getFormat();
        // getVersion gives, for example, 3 for a v3 certificate, which is stored as the string
        // "3".
        version = Integer.toString(certificate.getVersion());
        // The BigInteger serial is kept in decimal, not hex.
        serialNumber = certificate.getSerialNumber().toString();

        issuer = certificate.getIssuerDN().getName();
        subject = certificate.getSubjectDN().getName();

        // Formatting uses the default locale and the default time zone, so snapshots taken under
        // different settings can hold different date text and then fail matches.
        DateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT,Locale.getDefault());
        notBefore = dateFormatter.format(certificate.getNotBefore());
        notAfter = dateFormatter.format(certificate.getNotAfter());
        try {
            // The digest covers the DER bytes from getEncoded, so any byte difference changes the
            // fingerprint even when the other fields agree.
            fingerprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        } catch (GeneralSecurityException e) {
            // An encoding failure or a missing SHA-256 provider comes out of the constructor
            // unchecked, as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Each setter replaces one string and touches no other field, so a snapshot can be rebuilt
     * from stored values and compared with one made from a live certificate.
     */
    public String getNotAfter() {
      return notAfter;
    }
  
    public void setNotAfter(String notAfter) {
      this.notAfter = notAfter;
    }

    public String getNotBefore() {
      return notBefore;
    }
  
    public void setNotBefore(String notBefore) {
      this.notBefore = notBefore;
    }
  
    public String getIssuer() {
      return issuer;
    }
  
    public void setIssuer(String issuer) {
      this.issuer = issuer;
    }

    public String getAlgorithm() {
      return algorithm;
    }
  
    public void setAlgorithm(String algorithm) {
      this.algorithm = algorithm;
    }
  
    public String getSerialNumber() {
      return serialNumber;
    }
  
    public void setSerialNumber(String serialNumber) {
      this.serialNumber = serialNumber;
    }
  
    public String getSubject() {
      return subject;
    }
  
    public void setSubject(String subject) {
      this.subject = subject;
    }
  
    public String getFormat() {
      return format;
    }
  
    public void setFormat(String format) {
      this.format = format;
    }

    public String getVersion() {
      return version;
    }
  
    public void setVersion(String version) {
      this.version = version;
    }

    public String getFingerprint() {
      return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
    }

    /**
     * Returns true only when all nine strings are equal. The checks run in order (algorithm,
     * format, notAfter, notBefore, issuer, serial, subject, version, then fingerprint), and the
     * first mismatch leaves false. A null field in this object, a null fingerprint in the other,
     * or a null argument throws NullPointerException; other null fields in the argument just give
     * false.
     */
    public boolean matches(CertificateInfo otherCertificate) {
        boolean matches = false;

        if (this.algorithm.equals(otherCertificate.algorithm)) {
            if (this.format.equals(otherCertificate.format)) {
                if (this.notAfter.equals(otherCertificate.notAfter)) {
                    if (this.notBefore.equals(otherCertificate.notBefore)) {
                        if (this.issuer.equals(otherCertificate.issuer)) {
                            if (this.serialNumber.equals(otherCertificate.serialNumber)) {
                                if (this.subject.equals(otherCertificate.subject)) {
                                    if (this.version.equals(otherCertificate.version)) {
                                        // The equals call is reversed here: the other object's
                                        // fingerprint is the receiver.
                                        matches = otherCertificate.fingerprint.equals(this.fingerprint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return matches;
    }

    /**
     * Same XOR scheme as elsewhere but with its own masks; index 8 uses 8 % 5 = 3, so mask 119.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 5; break;
                case 1: mask = 13; break;
                case 2: mask = 49; break;
                case 3: mask = 119; break;
                default: mask = 67; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        // Runs at class load, after decode is defined, so every instance sees the same pattern.
        DATE_FORMAT = decode("");
    }
}
