package net.ixvetec.eschool.sharedlib.models;

/**
 * Name and type of a downloaded file.
 */
public class DownloadedFile {
    public String name;
    public String type;
}
