/*
 * Gates the move from the loading screen to the main screen on four downloads: features, bulk
 * file, prepare-now data and personalisation. When setup was done before, onStart refreshes the
 * session and then starts the fetches. Each fetch's callback sets its flag and calls
 * goToMainActivity, which opens MainActivity once all four flags are true. First-time users skip
 * these fetches; setup data is fetched and onboarding is opened instead. Network failures on setup
 * or the bulk file show a retry dialog, and the bulk flag stays false until a retry gets a
 * response.
 */
package com.dalnevia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnevia.Application;
import com.dalnevia.GenericCallback;
import com.dalnevia.R;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.data.CompletionCallback;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.SetupResponse;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.DialogUtils;
import com.dalnevia.utils.VoxLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Each flag turns true when its download has finished, whether or not it succeeded. The bulk
     * file is the exception: its flag needs a response.
     */
    private boolean featuresDownloadComplete = false;
    private boolean bulkFileDownloadComplete = false;
    private boolean prepareNowDownloadComplete = false;
    private boolean personalisationDownloadComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loading);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppSettings.isInitialSetupCompleted()) {
            Authenticator.refreshSession(Application.getContext(), new GenericCallback() {
                @Override
                public void onSuccess() {
                    // Prepare-now is fetched only after the bulk request finishes, on either
                    // response or failure. Features and personalisation run alongside it.
                    fetchBulkFile(() -> fetchPrepareNow());
                    fetchFeatures();
                    fetchPersonalisation();
                }

                @Override
                public void onFailure() {
                    fetchFeatures();
                    fetchBulkFile(null);
                    // Without a session, prepare-now and personalisation are not fetched, so their
                    // flags are set here; otherwise the main screen would never open.
                    prepareNowDownloadComplete = true;
                    personalisationDownloadComplete = true;
                }
            });
        } else {
            fetchSetup();
        }
    }

    private void fetchSetup() {
        DataManager.fetchSetup(new Callback<SetupResponse>() {
            @Override
            public void onResponse(Call<SetupResponse> call, Response<SetupResponse> response) {
                // Any response, including an HTTP error, leads to onboarding; the setup response
                // body is not read here.
                runOnUiThread(() -> {
                    try {
                        Intent intent = new Intent(getApplicationContext(), OnboardingActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        VoxLog.exceptionLog(e);
                        CrashManager.Companion.getSharedCrashManager().logCrash(e);
                    }
                });
            }

            @Override
            public void onFailure(Call<SetupResponse> call, Throwable t) {
                DialogUtils.showNetworkRetryAlert(LoadingActivity.this, false, (dialog, which) -> fetchSetup());
            }
        });
    }

    private void fetchFeatures() {
        DataManager.fetchFeatures(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                featuresDownloadComplete = true;
                goToMainActivity();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A failed features call still counts as done, so it never blocks the main screen.
                VoxLog.log("Unable to get features from API, defaulting all features to off.");
                featuresDownloadComplete = true;
                goToMainActivity();
            }
        });
    }

    private void fetchPersonalisation() {
        DataManager.fetchPersonalisation(new GenericCallback() {
            @Override
            public void onSuccess() {
                personalisationDownloadComplete = true;
                goToMainActivity();
            }

            @Override
            public void onFailure() {
                personalisationDownloadComplete = true;
                goToMainActivity();
            }
        });
    }

    private void fetchPrepareNow() {
        DataManager.fetchPrepareNow(() -> {
            prepareNowDownloadComplete = true;
            goToMainActivity();
        });
    }

    private void fetchBulkFile(final CompletionCallback callback) {
        DataManager.fetchBulk(new Callback<BulkResponse>() {
            @Override
            public void onResponse(Call<BulkResponse> call, Response<BulkResponse> response) {
                bulkFileDownloadComplete = true;
                goToMainActivity();

                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(Call<BulkResponse> call, Throwable t) {
                // The flag stays false here; only a response to a retry sets it. The retry passes
                // null so prepare-now is not fetched a second time, while the original callback
                // still runs now.
                DialogUtils.hideWaitView();
                DialogUtils.showNetworkRetryAlert(LoadingActivity.this, false, (dialog, which) -> {
                    fetchBulkFile(null);
                });
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    // Opens the main screen only once every download has finished, and only once: fetches
    // restarted by a later onStart complete again after it was opened.
    private void goToMainActivity() {
        // For example, with features, bulk and prepare-now done but personalisation pending,
        // nothing happens until personalisation's callback calls this again.
        if (!isFinishing() && featuresDownloadComplete && bulkFileDownloadComplete && prepareNowDownloadComplete && personalisationDownloadComplete) {
            Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
            // CLEAR_TOP clears activities above an existing MainActivity in the task when one is
            // running.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent originalIntent = getIntent();
            // Any deep-link URI the loading screen was launched with is handed on, so MainActivity
            // can act on it.
            if (originalIntent != null && originalIntent.getData() != null) {
                intent.setData(originalIntent.getData());
            }
            startActivity(intent);
            finish();
        }
    }
}
