// Stand-in for ChatKit's message model interface (not the library's code). Implemented by InstantMessage:
// getId, getText, getUser, getCreatedAt.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
