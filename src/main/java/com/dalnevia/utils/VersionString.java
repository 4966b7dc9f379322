/*
 * Wraps a dotted numeric version string and orders versions part by part as integers. The
 * constructor accepts only digits separated by single dots, so compareTo can split and parse each
 * part. A part too large for an int still makes parseInt throw.
 */
package com.dalnevia.utils;

public class VersionString implements Comparable<VersionString> {

    private final String version;

    public final String get() {
        return this.version;
    }

    public VersionString(String version) {
        if(version == null)
            throw new IllegalArgumentException("Version can not be null");
        if(!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public int compareTo(VersionString that) {
        // Any version sorts after null.
        if(that == null)
            return 1;
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" compare equal. "1.10" is greater than
        // "1.9" because 10 > 9.
        int maxLength = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < maxLength; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart)
                return -1;
            if(thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if(this == that)
            return true;
        if(that == null)
            return false;
        if(this.getClass() != that.getClass())
            return false;
        // Equality is numeric, so "1.02" equals "1.2" even though the strings differ.
        return this.compareTo((VersionString) that) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the string without leading zeros in a part or trailing zero parts, so versions
        // that compare equal, such as "1.2" and "1.02.0", hash the same.
        return version.replaceAll("(^|\\.)0+(?=[0-9])", "$1").replaceAll("(\\.0)+$", "").hashCode();
    }

}
