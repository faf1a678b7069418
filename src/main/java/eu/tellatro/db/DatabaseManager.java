/*
 * Coordinates getting the app's databases ready. It asks the load-balancer service for the server
 * configuration, downloads each listed database file that is missing and caches image assets. It
 * then prefetches the diagnoses database with itself as the DatabaseHandler, whose callbacks
 * notify a one-shot refetch listener or set an error flag and show a dialog. Two delete methods
 * wait on the configuration held by the application and remove the files, then either restart at
 * the splash screen or download again in place. init must run once, after the fields are assigned,
 * for the EventBus subscription to work.
 */
package eu.tellatro.db;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.tellatro.AlertHandlerActivity_;
import eu.tellatro.SplashActivity;
import eu.tellatro.SplashActivity_;
import eu.tellatro.core.CoreApplication;
import eu.tellatro.core.NavigationModule;
import eu.tellatro.diagnosis.event.DiagnosisDialogCloseEvent;
import eu.tellatro.diagnosis.view.DiagnosisDialogView;
import eu.tellatro.net.LoadBalancerServerService;
import eu.tellatro.shared.DatabaseHandler;
import eu.tellatro.shared.DatabaseItem;
import eu.tellatro.shared.model.DatabaseUrl;
import eu.tellatro.shared.model.ImageAsset;
import eu.tellatro.shared.model.ServerConfiguration;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DefaultDeferredManager;

import retrofit2.Call;
import retrofit2.Response;

public class DatabaseManager implements DatabaseHandler {

    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Set by downloadDb and reused as the download context by
     * deleteAndReFetchDatabaseWithoutAppRestart, so it is null if a refetch runs before any
     * downloadDb call.
     */
    protected SplashActivity activity;

    protected CoreApplication app;

    protected LoadBalancerServerService loadBalancerServerService;

    protected DatabaseDownloader databaseDownloader;

    protected DiagnosesDatabaseAccess diagnosesDatabaseAccess;

    protected AssetManager assetManager;
    NavigationModule navigation;

    protected Context context;

    /**
     * Set to true by handleDatabaseError and cleared only through setErrorWithDatabase.
     */
    protected boolean errorWithDatabase;

    protected AlertDialog updateAlertDialog;

    protected DatabaseReadyListener databaseReadyListener;

    /**
     * Holds the listener only until the next databaseReady, which calls it once and clears it.
     */
    private DatabaseReFetchListener refetchListener;


    /**
     * Registers with EventBus so that onDialogCloseEvent receives DiagnosisDialogCloseEvent. Call
     * it only once per instance, because registering the same subscriber twice makes EventBus
     * throw.
     */
    protected void init() {
        EventBus.getDefault().register(this);
    }


    /**
     * Requests the server URL for CoreApplication.API_LEVEL. On success it stores the API URL and
     * welcome text in settings, keeps the whole configuration on the application, then starts
     * downloadDb. Only onSuccess is overridden here.
     */
    public void fetchServerConfiguration(SplashActivity activity) {
        loadBalancerServerService.new CallExecutor<ServerConfiguration>(activity, navigation, loadBalancerServerService.call()
                                                                                                                      .getServerUrl(CoreApplication.API_LEVEL, true, true))
                .enqueue(new LoadBalancerServerService.RestCallback<ServerConfiguration>() {
            @Override
            public void onSuccess(Call<ServerConfiguration> call, Response<ServerConfiguration> response) {

                app.getSettings().setApiUrl(response.body().getUrl());
                app.getSettings().saveWelcomeMessage(response.body().getWelcomeScreenStaticText());

                setupRestService(response.body());
                // When this object is the DatabaseManager_ singleton, this call dispatches to its
                // override, which moves the downloads to a background thread.
                downloadDb(response.body(), activity);
            }
        });

    }

    /**
     * Handles every database URL in turn: a missing file is downloaded, and an IOException shows
     * the error dialog and moves on to the next URL. Image assets, the ready listener and the
     * prefetch follow the loop.
     */
    void downloadDb(ServerConfiguration serverConfiguration, SplashActivity activity) {
        this.activity = activity;

        for (DatabaseUrl databaseUrl : serverConfiguration.getDatabaseUrls()) {
            try {
                if (databaseDownloader.shouldDownload(activity, databaseUrl)) {
                    String newDatabaseFileName = databaseDownloader.downloadDb(activity, databaseUrl);

                    // A null name, which downloadDb returns only for a null context or URL, ends
                    // the whole method. Asset caching, the ready listener and the prefetch are all
                    // skipped.
                    if (newDatabaseFileName == null) {
                        return;
                    }

                    Log.d("DB_UPDATE", databaseUrl.getUrl() + " downloaded!");
                } else {
                    Log.d("DB_UPDATE", databaseUrl.getUrl() + " Should not download!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (context != null) {
                    // context holds the application context, so the activity needs
                    // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
                    // from a non-activity context.
                    AlertHandlerActivity_
                            .intent(context)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .dialogMode(DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG)
                            .start();
                }
            }
        }

        // Old keys are removed before the new set is saved, so names missing from the new
        // configuration are dropped. If getImageAssets returns null, the cached set stays empty.
        app.getSettings().removeCachedImageAssetsKeys();

        List<ImageAsset> imageAssets = serverConfiguration.getImageAssets();
        if (imageAssets != null) {
            app.getSettings().setCachedImageAssetsKeys(convertAssetListToSetOfKeys(imageAssets));


            // Each asset is fetched independently; an exception from one is logged and the loop
            // continues with the next.
            for (ImageAsset imageAsset : imageAssets) {
                try {
                    assetManager.fetchImageAsset(imageAsset, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The ready listener fires after this method's downloads and asset fetches, before the
        // prefetch below has reported back.
        if (databaseReadyListener != null) {
            databaseReadyListener.databaseReady();
        }

        // Passing this makes the prefetch report to databaseReady or handleDatabaseError below.
        diagnosesDatabaseAccess.prefetchDatabase(this);
    }


    private void setupRestService(ServerConfiguration serverConfiguration) {
        app.setServerConfiguration(serverConfiguration);
    }

    /**
     * Collects asset names into a set, so duplicates collapse: assets named a, b and a give the
     * keys {a, b}.
     */
    private Set<String> convertAssetListToSetOfKeys(List<ImageAsset> imageAssets) {
        Set<String> newSet = new HashSet<>();
        for (ImageAsset a : imageAssets) {
            newSet.add(a.getName());
        }

        return newSet;
    }

    /**
     * This method will cause the application to restart.
     */
    public void deleteDatabase(final Context context) {

        // Waits for the configuration held by the application, then deletes each listed file that
        // exists in the files directory. If the configuration fails, the failure is only logged to
        // Crashlytics and nothing is deleted.
        DeferredManager dm = new DefaultDeferredManager();
        dm.when(app.getServerConfiguration())
          .done(new DoneCallback<ServerConfiguration>() {
              @Override
              public void onDone(ServerConfiguration serverConfiguration) {
                  for (DatabaseUrl databaseUrl : serverConfiguration.getDatabaseUrls()) {
                      try {

                          if (databaseDownloader.fileExists(context, databaseUrl.getFileName())) {
                              context.getFileStreamPath(databaseUrl.getFileName()).delete();
                          } else {
                              Log.d(TAG, "onResponse: Something went wrong");
                          }
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }

                  // NEW_TASK with CLEAR_TASK clears the current task before the splash screen
                  // starts. The stored application context is used here, not the parameter.
                  SplashActivity_.intent(DatabaseManager.this.context)
                                 .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                 .start();
              }
          })
          .fail(new FailCallback<Exception>() {
              @Override
              public void onFail(Exception result) {
                  String ex = result.getMessage();
                  String errorMsg = "Database delete failed in " + DatabaseManager.this.getClass() + " ex: " + ex;
                  FirebaseCrashlytics.getInstance().log(errorMsg);
              }
          });
    }


    /**
     * Deletes the listed database files, then subscribes to the application's configuration a
     * second time and downloads them again without restarting. The listener is called once,
     * through databaseReady, when the prefetch that follows succeeds.
     */
    public void deleteAndReFetchDatabaseWithoutAppRestart(final Context context, final DatabaseReFetchListener listener) {

        DeferredManager dm = new DefaultDeferredManager();
        // Stored before any work starts; a second call replaces a listener that has not fired yet.
        refetchListener = listener;
        dm.when(app.getServerConfiguration())
          .done(new DoneCallback<ServerConfiguration>() {
              @Override
              public void onDone(ServerConfiguration serverConfiguration) {
                  for (DatabaseUrl databaseUrl : serverConfiguration.getDatabaseUrls()) {
                      try {

                          if (databaseDownloader.fileExists(context, databaseUrl.getFileName())) {
                              context.getFileStreamPath(databaseUrl.getFileName()).delete();
                          } else {
                              Log.d(TAG, "onResponse: Something went wrong");
                          }
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }

                  app.getServerConfiguration().done(new DoneCallback<ServerConfiguration>() {
                      @Override
                      public void onDone(ServerConfiguration serverConfiguration) {
                          for (DatabaseUrl databaseUrl : serverConfiguration.getDatabaseUrls()) {
                              try {
                                  // Uses the activity field set by downloadDb. If that field was
                                  // never set, shouldDownload returns true but downloadDb returns
                                  // null without downloading, and the loop simply continues.
                                  if (databaseDownloader.shouldDownload(activity, databaseUrl)) {
                                      databaseDownloader.downloadDb(activity, databaseUrl);
                                      Log.d("DB_UPDATE", databaseUrl.getUrl() + " downloaded!");
                                  } else {
                                      Log.d("DB_UPDATE", databaseUrl.getUrl() + " Should not download!");
                                  }
                              } catch (IOException e) {
                                  e.printStackTrace();
                                  AlertHandlerActivity_.intent(context)
                                                       .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                       .dialogMode(DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG)
                                                       .start();

                                  // Unlike downloadDb, the first IOException stops everything
                                  // here: later URLs, the prefetch and the refetch listener are
                                  // all skipped.
                                  return;
                              }
                          }

                          diagnosesDatabaseAccess.prefetchDatabase(DatabaseManager.this);
                      }
                  });
              }
          })
          .fail(new FailCallback<Exception>() {
              @Override
              public void onFail(Exception result) {
                  String ex = result.getMessage();
                  String errorMsg = "Database delete failed in " + DatabaseManager.this.getClass() + " ex: " + ex;
                  FirebaseCrashlytics.getInstance().log(errorMsg);
              }
          });
    }

    public void setDatabaseReadyListener(DatabaseReadyListener databaseReadyListener) {
        this.databaseReadyListener = databaseReadyListener;
    }

    /**
     * Dismisses updateAlertDialog when one has been assigned; otherwise the event has no effect.
     */
    @Subscribe
    public void onDialogCloseEvent(DiagnosisDialogCloseEvent event) {
        if (updateAlertDialog != null) {
            updateAlertDialog.dismiss();
        }
    }

    /**
     * Ignores the list and item type and only signals the pending refetch listener. Clearing it
     * afterwards stops a later prefetch from calling it again.
     */
    @Override
    public void databaseReady(List<? extends DatabaseItem> databaseItemList, ItemType itemType) {
        if (this.refetchListener != null) {
            this.refetchListener.databaseReady();
            this.refetchListener = null;
        }
    }

    /**
     * Besides logging, sets the flag until setErrorWithDatabase resets it; the error dialog opens
     * only when a context has been assigned.
     */
    @Override
    public void handleDatabaseError(Exception e) {
        Log.d(TAG, "There was an error while download the database: " + e.getMessage());
        this.errorWithDatabase = true;
        if (context != null) {
            AlertHandlerActivity_.intent(context)
                                 .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                 .dialogMode(DiagnosisDialogView.DialogMode.DATABASE_DOWNLOAD_ERROR_DIALOG)
                                 .start();
        }
    }

    public boolean isErrorWithDatabase() {
        return errorWithDatabase;
    }

    public void setErrorWithDatabase(boolean errorWithDatabase) {
        this.errorWithDatabase = errorWithDatabase;
    }
}
