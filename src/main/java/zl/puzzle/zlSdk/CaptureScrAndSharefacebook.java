/*
 * Captures the activity's whole window as a PNG in its external cache folder and passes that image
 * to the system share chooser. It can also pass a Play Store link built from a package id. All
 * three methods work through the one activity given to the constructor. onProcessing calls
 * takeScreenShot first, so the file is written before the send intent points at it.
 */
package zl.puzzle.zlSdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureScrAndSharefacebook {

    private Activity myActivity;

    public CaptureScrAndSharefacebook(Activity activity) {
        this.myActivity = activity;
    }

    /**
     * Draws the activity's window into a PNG named strFileName in the activity's external cache
     * folder and returns that file.
     */
    public File takeScreenShot(String strFileName) {
        View view = myActivity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(myActivity.getExternalCacheDir(), strFileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    public void onProcessing(String nameImg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(takeScreenShot(nameImg)));
        myActivity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public void shareLink(String id_app) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + id_app);
        myActivity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
