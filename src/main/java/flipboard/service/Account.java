package flipboard.service;

import flipboard.model.UserService;

/**
 * One of the user's accounts (the app's own, "flipboard", or a linked service's), as the screens
 * read and edit it. The data is the server's {@link UserService}; edits change it in place.
 */
public class Account {
    private final UserService userService;

    public Account(UserService userService) {
        this.userService = userService;
    }

    /** The server's record of the account. */
    public UserService getUserService() {
        return userService;
    }

    /** The service's name, e.g. "flipboard". */
    public String getService() {
        return userService.getService();
    }

    /** The user's id on the service. */
    public String getId() {
        return userService.getUserid();
    }

    public String getName() {
        return userService.getName();
    }

    public void setName(String name) {
        userService.setName(name);
    }

    public String getUsername() {
        return userService.getScreenname();
    }

    public void setUsername(String username) {
        userService.setScreenname(username);
    }

    /** The profile part of the account (its description is the bio). */
    public UserService getProfile() {
        return userService;
    }

    /** The kind of account the service gave the user (e.g. "all" for full access). */
    public String getType() {
        return userService.getType();
    }

    public String getAvatarUrl() {
        return userService.getProfileImageUrl();
    }

    public void setProfileImageUrl(String url) {
        userService.setProfileImageUrl(url);
    }
}
