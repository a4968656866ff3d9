/*
 * A plain key and value string pair with no behaviour of its own.
 */
package net.ixvetec.eschool.sharedlib.models;

public class SharedPref {
    public String key;
    public String value;
}
