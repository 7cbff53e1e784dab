package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image provider: whatever its URI, a picture written through it lands in the app's image file. */
@RunWith(RobolectricTestRunner.class)
public class InternalStorageContentProviderTest {

    @Test
    public void pictureWrittenThroughTheProviderIsTheAppsImageFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's provider, as the phone creates it when the app starts.
        Robolectric.buildContentProvider(InternalStorageContentProvider.class)
                .create(app.getPackageManager().resolveContentProvider(InternalStorageContentProvider.CONTENT_URI.getAuthority(), 0));
        // The file name in the URI is arbitrary; the provider writes to one fixed file.
        Uri photo = Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, "photo.jpg");

        // Written as a camera app does; not closed: closing a provider's stream needs java.io opened to Robolectric.
        OutputStream out = app.getContentResolver().openOutputStream(photo);
        out.write(new byte[] { 1, 2, 3 });

        // The image file's name comes from the settings, not from the URI's "photo.jpg".
        File image = new File(app.getFilesDir(), TrainerApplication.getSettings().getImageFileName());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(image.toPath()));
        assertEquals("image/jpeg", app.getContentResolver().getType(photo));
        // The bare content URI names no file and has no type.
        assertNull(app.getContentResolver().getType(InternalStorageContentProvider.CONTENT_URI));
    }
}
