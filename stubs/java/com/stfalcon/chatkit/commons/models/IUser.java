// Stand-in for ChatKit's user model interface (not the library's code). Implemented by the app's Author: getId, getName, getAvatar.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
