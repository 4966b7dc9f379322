/*
 * Base fragment that routes a web page request through the sign-in state before showing it.
 * present picks a path by PresentationType: ACCOUNT needs stored credentials and a refreshed web
 * session. GENERAL attaches a session only when credentials are valid. Other types without
 * credentials park the request on Application and show the pre-login screen. When the pre-login
 * screen leaves a choice in the back stack's saved state, onStart resumes the parked request
 * through login or guest. Session-backed paths end in continueToPage, which hands the session id
 * to the request's callback or to the subclass's display on the main thread.
 */
package com.dalnevia.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;
import com.dalnevia.Application;
import com.dalnevia.GenericCallback;
import com.dalnevia.R;
import com.dalnevia.auth0.AuthenticationBridge;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.auth0.AuthenticatorCallback;
import com.dalnevia.auth0.PresentationType;
import com.dalnevia.auth0.WebPresentationAction;
import com.dalnevia.auth0.models.JsessionId;
import com.dalnevia.auth0.models.WebSessionError;
import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.dataManagers.PersonalisationManager;
import com.dalnevia.models.firebaseTracking.TrackingCallback;
import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.VoxLog;

import org.json.JSONObject;

public abstract class AuthenticationFragment extends Fragment
{
    public AuthenticationFragment(int contentLayoutId)
    {
        super(contentLayoutId);
    }

    public AuthenticationFragment()
    {
        super();
    }

    /**
     * Subclasses show the page; jSessionId is null when no web session could be set up or the user
     * continues as a guest.
     */
    abstract public void display(String url, String title, JsessionId jSessionId);
    /**
     * Subclasses show the sign-in choice screen; an implementation may do nothing.
     */
    abstract public void displayPreLogin();

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a choice made on the pre-login screen is acted on when this
        // fragment becomes visible again.
        checkForPreLoginResponse();
    }

    private void checkForPreLoginResponse() {
        try {
            // Unboxing into a primitive boolean throws when no choice is stored, and the catch
            // below swallows that, as it does a missing nav controller, so a start with no pending
            // choice does nothing.
            boolean choice = Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                    .getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .get("login_choice");

            // true means sign in and false means continue as a guest; either way the action parked
            // through Application.setWebPresentationAction is resumed.
            if(choice) {
                login(Application.getWebPresentationAction(), getActivity());
            } else {
                guest(Application.getWebPresentationAction());
            }
            // The key is removed after acting, so the same choice is not replayed on the next
            // onStart.
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                    .getCurrentBackStackEntry()
                    .getSavedStateHandle()
                    .remove("login_choice");
        } catch (Exception e) {
            // Do nothing
        }
    }

    public void present(Activity activity, final Context sourceContext, final String url, final String screenTitle, PresentationType presentationType)
    {
        // The request is wrapped once, so every branch below can pass it to continueToPage or park
        // it.
        final WebPresentationAction action = WebPresentationAction.of(sourceContext, url, screenTitle);

        // Account pages need a signed-in web session; if credentials cannot be read, the pre-login
        // screen is shown instead of the page.
        if(presentationType == PresentationType.ACCOUNT)
        {
            Authenticator.credentials(activity, new BaseCallback<Credentials, CredentialsManagerException>() {

                public void onSuccess(Credentials credentials)
                {
                    AuthenticationBridge.refreshWebSession(credentials, new AuthenticatorCallback() {
                        @Override
                        public void onSuccess(JsessionId jSessionId)
                        {
                            continueToPage(action, jSessionId);
                            // Personalisation is refreshed after a new session, and its result is
                            // ignored.
                            DataManager.fetchPersonalisation(new GenericCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        }

                        @Override
                        public void onFailure(WebSessionError error)
                        {
                            // A null error falls through with no dialog, so the user stays on the
                            // current screen.
                            if (error != null) {
                                VoxLog.log("Web Session Response error: " + error);
                                Context context = getContext();
                                if (context != null) {
                                    var title = getResources().getString(R.string.alert_authorisation_error_title);
                                    var message = getResources().getString(R.string.alert_authorisation_error_message);
                                    var okay = getResources().getString(R.string.alert_authorisation_error_button_primary);
                                    var cancel = getResources().getString(R.string.alert_authorisation_error_button_secondary);
                                    // The primary button logs out, clears cached personalised
                                    // movies and retries present after 500 ms whether or not
                                    // logout succeeded; the secondary button only logs out.
                                    DialogUtils.showAlert(context, false, title, message, okay, cancel, (d, i) -> {
                                        Authenticator.logout(getContext(), new GenericCallback() {
                                            @Override
                                            public void onSuccess() {
                                                PersonalisationManager.instance().clearMovies();
                                                // new Handler() binds to the looper of the thread
                                                // running this logout callback.
                                                Handler handler = new Handler();
                                                handler.postDelayed(() -> present(activity, sourceContext, url, screenTitle, presentationType), 500);
                                            }

                                            @Override
                                            public void onFailure() {
                                                Handler handler = new Handler();
                                                handler.postDelayed(() -> present(activity, sourceContext, url, screenTitle, presentationType), 500);
                                            }
                                        });
                                    }, (d, i) -> Authenticator.logout(context, null) );
                                }
                            }
                        }
                    });
                }

                public void onFailure(CredentialsManagerException exception)
                {
                    VoxLog.log("Credentials Manager error: " + exception.getLocalizedMessage());
                    displayPreLogin();
                }
            });
        }
        else if(presentationType == PresentationType.GENERAL) {
            // GENERAL pages open without sign-in: with valid credentials a session is attached
            // when one can be refreshed, otherwise the page opens with no session.
            if(Authenticator.hasValidCredentials())
            {
                getCredentialsAndContinue(activity, action);
            }
            else
            {
                new Handler(Looper.getMainLooper()).post(() -> display(url, screenTitle, null));
            }
        }
        else
        {
            if(Authenticator.hasValidCredentials())
            {
                getCredentialsAndContinue(activity, action);
            }
            else
            {
                // Parked so that checkForPreLoginResponse can resume it once the user chooses on
                // the pre-login screen.
                Application.setWebPresentationAction(action);
                displayPreLogin();
                if(presentationType.equals(PresentationType.BOOKING)) {
                    // For bookings, the last path segment of the URL is the tracked value, e.g. a
                    // URL ending in /booking/123 sends 123.
                    trackMemberCheckout(FirebaseTrackingProvider.Key.MEMBERSHIP_CHECKOUT_BOOKING, Uri.parse(url).getLastPathSegment());
                } else if(presentationType.equals(PresentationType.IEAT)) {
                    trackMemberCheckout(FirebaseTrackingProvider.Key.MEMBERSHIP_CHECKOUT_IEAT, "");
                }
            }
        }
    }

    private void trackMemberCheckout(FirebaseTrackingProvider.Key key, String value)
    {
        // Fetches tracking data for the key and value, then reports a membership checkout event
        // with the response; the event is skipped if the fragment has no context by the time the
        // response arrives.
        DataManager.fetchTracking(key, value, new TrackingCallback()
        {
            @Override
            public void onSuccess(JSONObject response) {
                if (getContext() != null) {
                    AnalyticsEvent.track(
                        AnalyticsEvent.AdjustEventToken.MEMBERSHIP_CHECKOUT,
                        getContext(),
                        key.value,
                        response);
                }
            }
            @Override
            public void onFailure(Error e) {
                VoxLog.errorLog(e);
            }
        });
    }

    /**
     * Unlike the ACCOUNT path, each failure here still opens the page, only with a null session.
     */
    private void getCredentialsAndContinue(Activity activity, WebPresentationAction action)
    {
        Authenticator.credentials(activity, new BaseCallback<Credentials, CredentialsManagerException>() {

            public void onSuccess(Credentials credentials)
            {
                AuthenticationBridge.refreshWebSession(credentials, new AuthenticatorCallback() {
                    @Override
                    public void onSuccess(JsessionId jSessionId)
                    {
                        continueToPage(action, jSessionId);
                    }

                    @Override
                    public void onFailure(WebSessionError error)
                    {
                        continueToPage(action, null);
                    }
                });
            }

            public void onFailure(CredentialsManagerException exception)
            {
                continueToPage(action, null);
            }
        });
    }

    /**
     * A null action is ignored. A callback takes priority over a context: a callback-driven
     * request gets the session directly and nothing is displayed. Otherwise display is posted to
     * the main thread, whatever thread the auth callback ran on.
     */
    private void continueToPage(WebPresentationAction action, JsessionId jSessionId)
    {
        if (action != null)
        {
            if (action.hasCallback())
            {
                action.getCallback().onSuccess(jSessionId);
            }
            else if (action.hasContext()) {
                new Handler(Looper.getMainLooper()).post(() -> display(action.getUrl(), action.getScreenTitle(), jSessionId));

            }
        }
    }

    /**
     * Runs when the pre-login choice is to sign in. A failed session refresh still continues with
     * a null session. A credentials failure reports INCOMPLETE_CREDENTIALS to a callback, or shows
     * the page without a session.
     */
    public void login(WebPresentationAction action, Activity activity)
    {
        Authenticator.credentials(activity, new BaseCallback<Credentials, CredentialsManagerException>() {

            public void onSuccess(Credentials credentials)
            {
                AuthenticationBridge.refreshWebSession(credentials, new AuthenticatorCallback() {
                    @Override
                    public void onSuccess(JsessionId jSessionId)
                    {
                        continueToPage(action, jSessionId);
                        DataManager.fetchPersonalisation(new GenericCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(WebSessionError error)
                    {
                        continueToPage(action, null);
                    }
                });
            }

            public void onFailure(CredentialsManagerException exception)
            {
                if (action.hasCallback())
                {
                    action.getCallback().onFailure(WebSessionError.INCOMPLETE_CREDENTIALS);
                } else if (action.hasContext())
                {
                    new Handler(Looper.getMainLooper()).post(() -> display(action.getUrl(), action.getScreenTitle(), null));
                }
            }
        });
    }

    /**
     * A guest goes straight to the page with no session.
     */
    public void guest(WebPresentationAction action)
    {
        continueToPage(action, null);
    }
}
