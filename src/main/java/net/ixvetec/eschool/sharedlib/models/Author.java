package net.ixvetec.eschool.sharedlib.models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Sender of a chat message. The chat list compares getId() with the logged-in user's id as text
 * to tell outgoing from incoming messages.
 */
public class Author implements IUser {
    public int FK_Sender_ID;
    public String Name;

    public Author() {
    }

    @Override
    public String getId() {
        return String.format("%s", FK_Sender_ID);
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getAvatar() {
        return null;
    }
}
