package com.fenrario.pic.image.edit.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Save the given bitmap as a JPEG file, in the appropriate Pictures folder and record it in the media store
 */
public class ImageSaver {

    /**
     * True only after save() wrote the picture and recorded it in the media store; it is reset at
     * the start of every save.
     */
    boolean saved;
    Uri savedUri;
    Uri fileUri;

    Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /**
     *
     * @return true if the bitmap was saved, false otherwise
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     *
     * @return the uri of the saved image if available in the media store
     */
    public Uri getSavedUri() {
        return savedUri;
    }

    /**
     * Write the bitmap to a file in the Pictures folder, named after the current time.
     * Record it in the media store.
     * @param bitmap bitmap to be persisted to file
     */
    public ImageSaver save(Bitmap bitmap){
        // Reset first, so that a save that finds no folder reports false rather than the result of
        // an earlier call.
        saved = false;

        File picturesDir = getPicturesDirectory();
        if (picturesDir.exists()) {
            // Write the file
            File imageFile = new File(picturesDir, System.currentTimeMillis() + ".jpg");
            String title = imageFile.getName();
            // The title is the file name without its extension, e.g. "1234.jpg" gives "1234".
            title = title.substring(0, title.lastIndexOf('.'));
            Uri mediaUri = insertIntoMediaStore(bitmap, imageFile, title, context);
            // This is null when writing the file throws, and then the save is not reported as done.
            savedUri = mediaUri;
            fileUri = Uri.fromFile(imageFile);
            this.saved = mediaUri != null;

            // Add to the Gallery
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(fileUri);
            // The scan request uses the file uri, not the media store uri.
            context.sendBroadcast(scanFileIntent);
        }
        return this;
    }

    /**
     * @return standard pictures directory, creating it if necessary.
     */
    public File getPicturesDirectory(){
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "Pictures");

        if (!imageFileFolder.exists()) {
            // mkdir creates only the last folder level and its result is ignored, so save() checks
            // exists() again.
            imageFileFolder.mkdir();
        }

        return imageFileFolder;
    }

    /**
     * Write the bitmap to the file and insert the image to the android media store,
     * updating the existing record for the same path if there is one.
     * @return uri of the media store record, or null if writing failed
     */
    public Uri insertIntoMediaStore(Bitmap bitmap, File file, String title, Context context) {
        // Write the file
        // Add a new media record
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Stays null if opening, compressing or closing the file throws.
        Uri insertedUri = null;
        FileOutputStream imageFileOS = null;

        try {

            imageFileOS = new FileOutputStream(file);
            // A quality of 100 is the highest JPEG quality and gives the largest files.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageFileOS);
            imageFileOS.close();
            if (!written) {
                throw new IOException("Could not write " + file);
            }
            String displayName = file.getName();

            ContentValues valuesImages = new ContentValues(7);
            valuesImages.put(MediaStore.Images.Media.TITLE, title);
            valuesImages.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            valuesImages.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            valuesImages.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            valuesImages.put(MediaStore.Images.ImageColumns.DATA, file.getPath());

            // Looking up by path first means saving again to the same file updates the existing
            // record instead of adding a duplicate.
            String query = MediaStore.Images.ImageColumns.DATA + " = ?";
            String[] queryArgs = new String[] { file.getPath() };
            final ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(imageUri, new String[] { MediaStore.Images.ImageColumns._ID }, query, queryArgs, null);
            if (c != null && c.getCount() > 0) {
                cr.update(imageUri, valuesImages, query, queryArgs);
                c.moveToFirst();
                int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                // The record uri is the collection uri followed by "/" and the row id.
                insertedUri = Uri.parse(imageUri + "/" + id);
            }
            else
            {
                insertedUri = cr.insert(imageUri, valuesImages);
            }
            if (c != null) {
                c.close();
            }
        } catch (FileNotFoundException e) {
            // Write failures are only logged, and the method returns null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return insertedUri;
    }
}
