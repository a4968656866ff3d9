/*
 * Plain holder pairing a sender id with a message text, with no logic.
 */
package net.ixvetec.eschool.sharedlib.models;

public class CustomMessage {
    public String senderID;
    public String Message;
}
