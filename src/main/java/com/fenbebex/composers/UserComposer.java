/*
 * Holds the app's current user and keeps it logged in with the remote service. populateUser either
 * loads a stored user from the database and logs in with its uid, or registers a new user and
 * saves the parsed response. Each outcome runs the moderator check, posts a HaveUser event and
 * passes the outcome to the optional caller callback. The singleton registers itself on the
 * default EventBus when it is built, so a NeedUser event triggers populateUser. init must supply a
 * Context before the registration branch runs, because that branch reads the device id through it.
 */
package com.fenbebex.composers;

import android.content.Context;
import android.provider.Settings;

import com.fenbebex.common.Logger;
import com.fenbebex.composers.api.RemoteService;
import com.fenbebex.composers.api.RemoteServiceResults;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.composers.parser.JsonParser;
import com.fenbebex.events.HaveUser;
import com.fenbebex.events.NeedUser;
import com.fenbebex.models.UserModel;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class UserComposer {

    private static UserComposer instance = null;
    /**
     * Set by init; only the registration branch of populateUser reads it.
     */
    private Context context;

    private UserModel userModel = null;
    /**
     * True only after a successful login or registration response, and reset by clearUser.
     */
    private boolean cookieSetted = false;

    /**
     * Registration happens on the first getInstance call, so NeedUser events posted before then do
     * not reach this class.
     */
    private UserComposer() {
        EventBus.getDefault().register(this);
    }

    public void init(Context context) {
        this.context = context;
    }


    public static UserComposer getInstance() {
        if (instance == null) {
            instance = new UserComposer();
        }
        return instance;
    }

    /**
     * Marks the user as a moderator when its name contains any of three fixed substrings. It only
     * ever sets the flag to true and never clears it, and it returns false when there is no user
     * or name.
     */
    private boolean checkIfModerator() {
        boolean isModer = false;
        if (userModel != null) {
            if (userModel.getName() != null) {
                if (userModel.getName().contains("korvel") || userModel.getName().contains("dansky") || userModel.getName().contains("temrin")) {
                    userModel.setModerator(true);
                    isModer = true;
                    Logger.log("huduo MODER LOGGED");
                }
            }
        }
        if (!isModer) Logger.log("huduo NOT MODER LOGGED");
        return isModer;
    }

    public void populateUser(final RemoteServiceResults remoteServiceResultsAsker, final boolean skipProgressBar) {
        // The stored user is loaded before the login request, so getUserModel returns it while the
        // login is pending and after it fails.
        if (DBService.getInstance().haveRegisteredUsers()) {
            userModel = DBService.getInstance().getUser();
            RemoteService.getInstance().loginUser(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    // Every login outcome runs the moderator check and posts HaveUser, so
                    // listeners learn of the stored user even when the server call failed; only
                    // success sets cookieSetted.
                    checkIfModerator();
                    EventBus.getDefault().post(new HaveUser());
                    cookieSetted = true;
                    if (remoteServiceResultsAsker != null) {
                        remoteServiceResultsAsker.onOk("\u043e\u043a");
                    }
                }

                @Override
                public void onApiError(String result) {
                    checkIfModerator();
                    EventBus.getDefault().post(new HaveUser());
                    if (remoteServiceResultsAsker != null) {
                        remoteServiceResultsAsker.onApiError("error");
                    }
                }

                @Override
                public void onNetworkError(String result) {
                    checkIfModerator();
                    EventBus.getDefault().post(new HaveUser());
                    if (remoteServiceResultsAsker != null) {
                        remoteServiceResultsAsker.onNetworkError("error");
                    }
                }
            }, userModel.getUid(), skipProgressBar);
        } else {
            // Requires init to have been called, because the device's ANDROID_ID is read through
            // the stored context.
            String uuid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            String uName = "User";
            String email = uuid + "@app-users.example";

            if (uName.length() == 0) {
                uName = email;
            }
            if (uName.length() == 0) {
                uName = String.valueOf(new Date().getTime());
            }

            Logger.log("fff userName=" + uName + " firstEmail=" + email);
            RemoteService.getInstance().registerUser(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    // The parsed user is saved to the database, so the next populateUser takes the
                    // login branch. It also replaces the in-memory user before the moderator check
                    // reads it.
                    UserModel userModel = JsonParser.parseUser(result);

                    DBService.getInstance().createUser(userModel);
                    UserComposer.this.userModel = userModel;
                    checkIfModerator();
                    EventBus.getDefault().post(new HaveUser());
                    cookieSetted = true;
                    if (remoteServiceResultsAsker != null) {
                        remoteServiceResultsAsker.onOk("ok");
                    }
                }

                @Override
                public void onApiError(String result) {
                    // On registration failure userModel keeps its previous value, normally null,
                    // so the moderator check returns false while HaveUser is still posted.
                    checkIfModerator();
                    EventBus.getDefault().post(new HaveUser());
                    if (remoteServiceResultsAsker != null) {
                        remoteServiceResultsAsker.onApiError("error");
                    }
                }

                @Override
                public void onNetworkError(String result) {
                    checkIfModerator();
                    EventBus.getDefault().post(new HaveUser());
                    if (remoteServiceResultsAsker != null) {
                        remoteServiceResultsAsker.onNetworkError("error");
                    }
                }
            }, uName);

        }

    }

    /**
     * Handler for NeedUser events delivered by EventBus. It passes empty callbacks, so the outcome
     * shows only through the HaveUser event and the stored user state.
     */
    public void onEvent(NeedUser event) {
        populateUser(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {

            }

            @Override
            public void onApiError(String result) {

            }

            @Override
            public void onNetworkError(String result) {

            }
        }, false);
    }


    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public boolean isCookieSetted() {
        return cookieSetted;
    }

    public void setCookieSetted(boolean cookieSetted) {
        this.cookieSetted = cookieSetted;
    }

    /**
     * Removes the user from memory and from the database, so the next populateUser registers a new
     * user instead of logging in.
     */
    public void clearUser() {
        userModel = null;
        cookieSetted = false;
        DBService.getInstance().deleteUsers();
    }
}
