/*
 * Downloads image assets packed as zip archives, unpacks them under files/image_asset/<asset
 * name>/, and shows them in place of the app's built-in icons. fetchImageAsset downloads only when
 * the asset's URL differs from the one recorded in Settings. Each display method first asks
 * hasCachedAsset, which needs both a recorded URL and the asset name in the cached-keys set;
 * otherwise it falls back to built-in drawables through UiUtils. The app field must be set before
 * any call, since every path reads Settings through it.
 */
package eu.tellatro.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.shared.enums.ImageAssetType;
import eu.tellatro.shared.model.ImageAsset;
import eu.tellatro.shared.utils.UiUtils;
import eu.tellatro.shared.view.CircleIconView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetManager {
    private static final String TAG = AssetManager.class.getSimpleName();
    protected CoreApplication app;
    private static final String FOLDER_NAME = "image_asset";

    /**
     * The download and unpacking run on the calling thread and block it until both finish; a null
     * asset, name, URL or context makes the call do nothing.
     */
    public void fetchImageAsset(ImageAsset imageAsset, Context context) {
        if (imageAsset != null && imageAsset.getName() != null && imageAsset.getUrl() != null && context != null) {
            String url = app.getSettings().getImageAssetUrl(imageAsset.getName());
            if (url != null && url.equals(imageAsset.getUrl())) {
                Log.d("ASSET_UPDATE", imageAsset.getUrl() + " should not download!");
            } else {
                // The URL is recorded only after the download, so a download that fails is tried
                // again on the next call.
                saveImageAssetUrl(imageAsset, context);
                Log.d("ASSET_UPDATE", imageAsset.getUrl() + " downloaded!");
            }
        }
    }

    /**
     * There are three outcomes. No recorded URL or no key set gives false with nothing changed,
     * and a name in the set gives true. A recorded URL whose name is missing from the set removes
     * that URL and the asset folder, then gives false. Example: with a URL recorded for "badge"
     * and key set {"star"}, badge's folder is deleted and the built-in icon is used.
     */
    private boolean hasCachedAsset(String assetName, Context context) {
        String url = app.getSettings().getImageAssetUrl(assetName);
        if (url == null || app.getSettings().getCachedImageAssetsKeys() == null) {
            return false;
        } else if (app.getSettings().getCachedImageAssetsKeys().contains(assetName)) {
            return true;
        } else {
            removeImageAsset(assetName, context);
            return false;
        }

    }

    /**
     * Only a cached asset is read from disk; otherwise the built-in icon for the given type is
     * applied by the matching UiUtils helper.
     */
    public void setImageAsset(ImageView imageView, String assetName, ImageAssetType imageAssetType, Context context) {
        if (!hasCachedAsset(assetName, context)) {
            switch (imageAssetType) {
                case CHALLENGE:
                    UiUtils.setChallengesIcon(assetName, imageView, context);
                    break;
                case ACHIEVEMENT:
                    UiUtils.setAchievementIcon(assetName, imageView, context);
                    break;
                case FEEDBACK_ACHIEVEMENT_ICON:
                    UiUtils.setFeedbackIcon(assetName, imageView, context);
                    break;
                case FEEDBACK_ICON_ON_PROGRESS_BAR:
                    UiUtils.setFeedbackIconWithProgress(assetName, imageView, context);
                    break;
                case SPECIALIZATION_ITEM:
                    UiUtils.setSpecializationIcon(context, assetName, imageView);
                    break;
                case CORRECTNESS_ICON:
                    UiUtils.setCorrectIcon(assetName, imageView, context);
                    break;
            }
        } else {
            // If no matching PNG is found, getFilePath gives null and createBitmap returns null,
            // so the view is left with no image.
            imageView.setImageBitmap(createBitmap(getFilePath(assetName, app.getSettings().getImageAssetUrl(assetName), context)));
        }
    }

    public Bitmap loadPopUpAssetBitmap(String assetName, Context context) {
        if (!hasCachedAsset(assetName, context)) {
            int id = UiUtils.getAssetDrawableId(assetName, context);
            return BitmapFactory.decodeResource(context.getResources(), id);
        } else {
            return getImageAssetBitmap(assetName, context);
        }
    }

    public void setFeedListItemAsset(String assetName, CircleIconView imageView, Context context) {
        if (!hasCachedAsset(assetName, context)) {
            // The five built-in feed icons, and a null name, are set by name. Any other name is
            // resolved to a bitmap through loadPopUpAssetBitmap.
            if (assetName != null && !assetName.equals("icFeedHistory") && !assetName.equals("icFeedPhysical") && !assetName.equals("icFeedImaging") && !assetName.equals("icFeedLaboratory") && !assetName.equals("icFeedOther")) {
                UiUtils.setFeedListItemIcon(loadPopUpAssetBitmap(assetName, context), imageView);
            } else {
                UiUtils.setFeedListItemIcon(assetName, imageView);
            }

        } else {
            // A cached asset is always shown as a bitmap, including the five built-in names.
            UiUtils.setFeedListItemIcon(getImageAssetBitmap(assetName, context), imageView);
        }
    }

    private Bitmap getImageAssetBitmap(String assetName, Context context) {
        return createBitmap(getFilePath(assetName, app.getSettings().getImageAssetUrl(assetName), context));
    }

    /**
     * Decodes with default options; returns null when the path is null, the file can't be decoded
     * or decoding throws.
     */
    private Bitmap createBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Walks image_asset/<assetName>/<archive base name>/<density>/<assetName>.png and returns the
     * match, or null if any level is absent. The archive base name is the last URL path segment
     * with ".zip" removed. For a URL path /assets/badge_v2.zip and asset "badge", it looks for
     * badge/badge_v2/<density>/badge.png.
     */
    private String getFilePath(String assetName, String assetUrl, Context context) {
        File imageAssetDir = new File(context.getFilesDir(), FOLDER_NAME);
        File[] files = imageAssetDir.listFiles();
        if (files != null) {
            for (File assetDir : files) {
                if (assetDir.getName().equals(assetName)) {
                    File[] zipDirs = assetDir.listFiles();
                    try {
                        // A null or malformed URL throws here; the error is printed and the method
                        // returns null.
                        String path = new URL(assetUrl).getPath();
                        String zipFileName = path.substring(path.lastIndexOf('/') + 1);
                        zipFileName = zipFileName.replace(".zip", "");

                        for (File zipDir : zipDirs) {
                            if (zipDir.getName().equals(zipFileName)) {
                                File[] densityDirs = zipDir.listFiles();
                                for (File densityDir : densityDirs) {
                                    if (densityDir.getName().equals(UiUtils.getScreenDensity(context).getDrawableDensity())) {
                                        File[] pngFiles = densityDir.listFiles();
                                        for (File pngFile : pngFiles) {
                                            if (pngFile.getName().equals(assetName + ".png")) {
                                                return pngFile.getAbsolutePath();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Exceptions from the download are printed and swallowed, so fetchImageAsset never throws for
     * them. Unpacking errors are swallowed inside downloadImageAsset, so the URL is recorded once
     * the fetch itself succeeded, even if the archive could not be unpacked.
     */
    private void saveImageAssetUrl(final ImageAsset imageAsset, Context context) {
        try {
            downloadImageAsset(imageAsset, context);
            app.getSettings().saveImageAssetUrl(imageAsset.getName(), imageAsset.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the response into a private file named by getFileName() in the files directory, then
     * unpacks it into the asset's own folder, replacing any earlier one. unzip deletes the archive
     * afterwards.
     */
    private void downloadImageAsset(ImageAsset imageAsset, Context context) throws IOException {
        InputStream input = null;
        FileOutputStream output = null;
        URL url = new URL(imageAsset.getUrl());
        try {
            String fileName = imageAsset.getFileName();
            input = url.openConnection().getInputStream();
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
        // Unpacking runs only once the copy loop above has completed: a failed download throws
        // before it, so the asset keeps its previous folder. Its exceptions are only printed.
        try {
            File file = new File(context.getFilesDir(), imageAsset.getFileName());
            File imageAssetDirectory = new File(context.getFilesDir(), FOLDER_NAME);
            // mkdir creates only this one level, which is enough because the files directory
            // already exists.
            if (!imageAssetDirectory.exists()) {
                imageAssetDirectory.mkdir();
                Log.d(TAG, FOLDER_NAME + " directory has been created");
            }
            File assetFileDirectory = new File(imageAssetDirectory, imageAsset.getName());
            if (assetFileDirectory.exists()) {
                // The old folder is removed first so that getFilePath cannot pick up files from an
                // earlier archive next to the new ones.
                deleteDirectory(assetFileDirectory);
            }
            assetFileDirectory.mkdir();
            Log.d(TAG, "TargetDirectory has been created");
            unzip(file, assetFileDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the recorded URL means the next fetchImageAsset for this asset downloads it again;
     * any error is printed and ignored.
     */
    private void removeImageAsset(String assetName, Context context) {
        try {
            app.getSettings().removeImageAssetUrl(assetName);
            File rootDir = new File(context.getFilesDir(), FOLDER_NAME);
            File assetDir = new File(rootDir, assetName);
            if (assetDir.exists()) {
                deleteDirectory(assetDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * directory that is not empty. Only the final delete's result is logged.
     */
    private void deleteDirectory(File assetDir) {
        if (assetDir.exists()) {
            if (assetDir.isDirectory()) {
                File[] files = assetDir.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
            boolean result = assetDir.delete();
            Log.d("ASSET_DELETE-->", "removeImageAsset: " + result);
        }
    }

    private void unzip(File file, File assetDirectory) throws IOException {
        String openZipfile = file.getAbsolutePath();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(openZipfile)));
        try {
            ZipEntry ze = null;
            int size;
            byte[] buffer = new byte[8192];
            // The trailing separator keeps a sibling folder from passing the prefix check. With
            // target /x/badge, an entry ../badgeX/a.png resolves to /x/badgeX/a.png, which does
            // not start with /x/badge/ and is rejected.
            String targetRoot = assetDirectory.getCanonicalPath() + File.separator;
            while ((ze = zin.getNextEntry()) != null) {
                File path = new File(assetDirectory, ze.getName());
                // refuse entries that would be written outside the target directory
                if (!path.getCanonicalPath().startsWith(targetRoot)) {
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }
                // Parent folders are created for file entries too, since an archive may list a
                // file without a separate entry for its directory.
                File dirs = ze.isDirectory() ? path : path.getParentFile();
                if (!dirs.isDirectory() && !dirs.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dirs.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(path);
                try {
                    // Reads return -1 at the end of the current entry, not of the whole archive,
                    // so each loop writes exactly one file.
                    while ((size = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            // The downloaded archive is deleted whether unpacking finished or stopped on an error.
            zin.close();
            file.delete();
        }
    }

}
