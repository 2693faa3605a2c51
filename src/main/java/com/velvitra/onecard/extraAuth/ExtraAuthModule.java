/*
 * Signs users in through Firebase with Microsoft or Yahoo OAuth on behalf of JavaScript, and signs
 * them out. Each sign-in method first asks FirebaseAuth for a pending result left by an earlier
 * flow and completes that. Otherwise it launches the provider's sign-in activity from the current
 * React activity. Both paths resolve the promise with a map of the user's email and uid, read from
 * FirebaseAuth's current user rather than from the AuthResult, and reject it with the task's
 * exception on failure.
 */
package com.velvitra.onecard.extraAuth;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;

public class ExtraAuthModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private ActionCodeSettings actionCodeSettings;
    private String email;

    public ExtraAuthModule(ReactApplicationContext reactContext) {

        super(reactContext);
        this.reactContext = reactContext;
        // The settings name a URL and ask for the code to be handled in the app; they are built
        // once per module instance.
        this.actionCodeSettings = ActionCodeSettings.newBuilder()
                .setUrl("https://links.example/email")
                .setHandleCodeInApp(true)
                .build();
    }

    @Override
    public String getName(){
        // JavaScript reaches this module through NativeModules under the name "ExtraAuth".
        return "ExtraAuth";
    }

    // SignIn With Microsoft

    @ReactMethod
    public void invokeMicrosoftAuth(Promise promise) {

        // Microsoft sign-in goes through Firebase's generic OAuth provider, keyed by the
        // "microsoft.com" provider id.
        OAuthProvider.Builder provider =
                OAuthProvider.newBuilder("microsoft.com");
        // The OAuth prompt value select_account lets the user pick among Microsoft accounts
        // instead of silently reusing one.
        provider.addCustomParameter("prompt", "select_account");


        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // A non-null task means an earlier sign-in flow, such as one interrupted when the activity
        // was recreated, is still pending, and this task is completed instead of starting a new
        // flow.
        Task<AuthResult> pendingResultTask = mAuth.getPendingAuthResult();
        if (pendingResultTask != null) {
            // There's something already here! Finish the sign-in for your user.
            pendingResultTask
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                // The AuthResult argument is not read; the user comes from
                                // FirebaseAuth.getInstance(), and if no user is set the promise is
                                // neither resolved nor rejected.
                                public void handleAuthResult(AuthResult authResult) {
                                    // User is signed in.
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        WritableNativeMap result = new WritableNativeMap();
                                        // Email may be null for accounts without one; the map then
                                        // carries a null email alongside the uid.
                                        result.putString("email", email);
                                        result.putString("uid", uid);
                                        promise.resolve(result);
                                    }
                                }

                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // onSuccess is the Task API callback; it only forwards to the
                                    // helper above.
                                    handleAuthResult(authResult);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                // Any failure of the pending task, including a cancelled or
                                // refused sign-in, rejects the promise with that exception.
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // User is not signed in.
                                    promise.reject(e);
                                }
                            });
        } else {
            // There's no pending result so you need to start the sign-in flow.
            mAuth.startActivityForSignInWithProvider(getCurrentActivity(), provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                // Same handling as the pending branch: a fresh sign-in resolves
                                // the promise with the current user's email and uid.
                                public void handleAuthResult(AuthResult authResult) {
                                    // User is signed in.
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        WritableNativeMap result = new WritableNativeMap();
                                        result.putString("email", email);
                                        result.putString("uid", uid);
                                        promise.resolve(result);
                                    }
                                }

                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    handleAuthResult(authResult);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                // Failures from the sign-in activity, such as the user backing
                                // out, reach JavaScript as a rejection carrying the exception.
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Handle failure.
                                    promise.reject(e);
                                }
                            });
        }
    }

    // SignIn with Yahoo
    @ReactMethod
    public void invokeYahooAuth(Promise promise) {

        OAuthProvider.Builder provider =
                OAuthProvider.newBuilder("yahoo.com");
        // The OAuth prompt value login asks Yahoo to make the user enter credentials again rather
        // than reuse a session.
        provider.addCustomParameter("prompt", "login");


        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The pending task is taken without checking which provider started it, so it settles this
        // promise whichever flow it belongs to.
        Task<AuthResult> pendingResultTask = mAuth.getPendingAuthResult();
        if (pendingResultTask != null) {
            // There's something already here! Finish the sign-in for your user.
            pendingResultTask
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                // Resolves with the email and uid of the current user; nothing is
                                // sent when getCurrentUser() returns null.
                                public void handleAuthResult(AuthResult authResult) {
                                    // User is signed in.
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        WritableNativeMap result = new WritableNativeMap();
                                        result.putString("email", email);
                                        result.putString("uid", uid);
                                        promise.resolve(result);
                                    }
                                }

                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    handleAuthResult(authResult);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                // Rejects with the pending task's exception.
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // User is not signed in.
                                    promise.reject(e);
                                }
                            });
        } else {
            // There's no pending result so you need to start the sign-in flow.
            mAuth.startActivityForSignInWithProvider(getCurrentActivity(), provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                // getCurrentUser() is looked up anew for each field; the map holds
                                // only email and uid.
                                public void handleAuthResult(AuthResult authResult) {
                                    // User is signed in.
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        WritableNativeMap result = new WritableNativeMap();
                                        result.putString("email", email);
                                        result.putString("uid", uid);
                                        promise.resolve(result);
                                    }
                                }

                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    handleAuthResult(authResult);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                // A failure to launch or complete the Yahoo sign-in activity
                                // rejects with the task's exception.
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Handle failure.
                                    promise.reject(e);
                                }
                            });
        }
    }

// Logout user
@ReactMethod
public void logout() {
    // signOut clears the locally signed-in Firebase user at once; nothing is returned to
    // JavaScript, so callers get no confirmation.
    FirebaseAuth.getInstance().signOut();
}

}
