/*
 * Sets up the device side of the app for Robolectric tests and plays the device's part while they
 * run. plugIn rebuilds an in-memory SQLite table behind the Media provider registered as the media
 * store, gives the shadowed media player one fixed length for every source, and registers two
 * cameras with recording profiles. install runs plugIn and then grants runtime permissions. Tests
 * then call fix, surfaces and Media.scan at the moments a device would send a location, bring up
 * preview surfaces or index a new file. The nested shadows change framework behaviour only where a
 * test needs a result: a JPEG from takePicture, a file from MediaRecorder.stop, one fixed address
 * from Geocoder.
 */
package com.symetor.ecpmobile.ecpweb.vc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.Geocoder;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test support: the camera, the video recorder, the media player and the geocoder as a device plays
 * them (shadows registered in robolectric.properties), the preview surfaces coming up, a GPS fix,
 * the media store.
 */
public class Devices {

    /** The devices, with camera, microphone, storage and location allowed. */
    public static void install() {
        // plugIn runs first, so install also empties the media store and registers the cameras and
        // profiles again before granting.
        plugIn();
        // Granting on the application's shadow makes the app's permission checks for these six
        // permissions pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A back (0) and a front (1) camera with 720p/1080p profiles; the media player plays any file as 10 s of sound;
     * an empty media store.
     */
    public static void plugIn() {
        // A database left by an earlier call is closed before the reference is replaced. Each call
        // therefore starts from an empty in-memory table, and the old connection does not stay
        // open.
        if (Media.rows != null) {
            Media.rows.close();
        }
        Media.rows = SQLiteDatabase.create(null);
        // These columns are exactly the ones scan writes and query selects or filters on. Their
        // names match MediaStore's _data, _size, date_added and media_type column constants, so
        // app code using those constants reads this table.
        Media.rows.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_added INTEGER, media_type INTEGER)");
        // Registers a Media instance under MediaStore.AUTHORITY, so content resolver queries on
        // MediaStore URIs reach Media.query. Every instance reads the one static table.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // The data source is ignored: every path gets the same info, whether or not a file is
        // there.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A duration of 10000 ms and a preparation delay of 0.
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
        // Orientation is the clockwise rotation that makes the sensor image upright: 90 for the
        // back camera and 270 for the front. Code that rotates previews or pictures by it
        // therefore meets both a quarter turn and a three-quarter turn.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Ids 0 and 1 are the ids that Camera.open and the camera info lookups take.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Both cameras get the same two profiles. They differ only in quality, video bit rate and
        // frame size (1280x720 against 1920x1080).
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_720P, 2, 30, 3000000, 2, 1280, 720, 3, 96000, 44100, 1));
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_1080P, 2, 30, 8000000, 2, 1920, 1080, 3, 96000, 44100, 1));
        }
    }

    /** A GPS fix (39.98, 116.31) for whoever listens. */
    public static void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);
        // The fix goes through the shadowed LocationManager, which hands it to the listeners
        // registered there.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The preview surfaces of the activity come up (SurfaceView and TextureView callbacks), a set video is ready. */
    public static void surfaces(Activity activity) {
        // Starts at the decor view, so every view in the window is reached, not only those under
        // the content view.
        surfaces(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first. VideoView is tested before SurfaceView because it extends
     * SurfaceView; in the other order a video view would get only surface callbacks, and its
     * prepared listener would never fire. SurfaceView and TextureView are leaves here.
     */
    private static void surfaces(View v) {
        if (v instanceof VideoView) {
            ShadowVideoView video = Shadow.extract(v);
            // Nothing fires until both a video path and a prepared listener are set, so calling
            // surfaces too early does nothing for that view. The listener gets null for its
            // MediaPlayer, so it must not use that argument.
            if (video.getVideoPath() != null && video.getOnPreparedListener() != null) {
                video.getOnPreparedListener().onPrepared(null);   // the video is ready to play
            }
        } else if (v instanceof SurfaceView) {
            // The fake holder keeps the callbacks that the app added through
            // getHolder().addCallback.
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                // Created comes before changed, as on a device, and the size 1280x720 matches the
                // 720p profile. Calling surfaces again fires both once more for the same
                // callbacks.
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, 1280, 720);
            }
        } else if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The shutter gives a JPEG of the picture size set on the camera. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Runs synchronously: both callbacks fire on the caller's thread before takePicture
         * returns. The raw callback is never called.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The size comes from the camera's current parameters, so a setPictureSize made before
            // the shot decides the JPEG's dimensions; 1920x1080 set there gives a 1920x1080 image.
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            // One fixed colour over the whole bitmap gives every picture the same content.
            picture.eraseColor(0xff4080c0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The shutter callback comes first, then the JPEG, and either one may be null and is
            // then skipped.
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                // The Camera argument is null, so the callback must not use it.
                jpeg.onPictureTaken(out.toByteArray(), null);
            }
        }
    }

    /**
     * Closing a file descriptor closes its file (the shadow does that first); the framework's own
     * step after it reaches into java.io, which Java 17 keeps closed to the tests, and is let fail.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class Descriptors extends ShadowParcelFileDescriptor {
        @Implementation
        @Override
        protected void close() throws IOException {
            // Only RuntimeException is swallowed; an IOException from super.close still reaches
            // the caller.
            try {
                super.close();
            } catch (RuntimeException javaIoClosed) {
            }
        }
    }

    /** Stopping the recorder leaves the recorded file at the output path. */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first, so its state handling is kept; the file is written
            // only if that stop returns without throwing.
            super.stop();
            // FileOutputStream creates or truncates the file at the output path, so whatever was
            // there is replaced by the fixed 12-byte header below. A null output path gives
            // NullPointerException here.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (IOException e) {
                // stop declares no checked exceptions, so a write failure is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The geocoder names every place: 北京市 海淀区, at the given coordinates. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            // Code that checks Geocoder.isPresent before geocoding, as LocationClient.toBDLocation
            // does, always goes on to call getFromLocation.
            return true;
        }

        /**
         * maxResults is ignored, so exactly one address comes back, even for 0. Any coordinates
         * give the same place, with the given coordinates copied into it unchanged, and no
         * IOException is thrown.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("海淀区");
            address.setAddressLine(0, "北京市海淀区中关村大街1号");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * The phone's media store (MediaStore's provider, which Robolectric lacks): the rows that the media
     * scanner adds for files; Images.Media and Video.Media each list their own kind.
     */
    public static class Media extends ContentProvider {
        /**
         * The table is shared by every provider instance and by scan. It is null until plugIn
         * creates it, so scan or query before plugIn throws NullPointerException.
         */
        static SQLiteDatabase rows;

        /** The media scanner finds this file: a video row by its extension, else an image row. */
        public static void scan(File file) {
            // Writes straight into the table, not through the content resolver, adding one new row
            // per call; scanning the same file twice gives two rows.
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // A file that does not exist still gets a row, with size 0 and time 0, since length
            // and lastModified return 0 for it.
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            // lastModified is in milliseconds and date_added in seconds; integer division drops
            // the rest, so 5999 ms gives 5.
            row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
            // The name is lowercased before matching, and the pattern must match the whole name.
            // CLIP.MP4 is a video; clip.mp4.jpg and a name with no extension are images.
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(mp4|3gp|mkv|webm|mov)")
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            rows.insert("files", null, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any path segment equal to video picks videos, as in external/video/media. Every
            // other URI, images and files alike, lists images.
            int type = uri.getPathSegments().contains("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            // concatenateWhere joins the caller's selection and the type test with AND, or uses
            // the type test alone when the selection is empty. The type's argument is appended
            // after the caller's, which fits its ? coming last. groupBy and having are always
            // null.
            return rows.query("files", projection, DatabaseUtils.concatenateWhere(selection, "media_type=?"),
                    DatabaseUtils.appendSelectionArgs(args, new String[]{String.valueOf(type)}), null, null, order);
        }

        @Override
        public boolean onCreate() {
            // There is nothing to open here; the table lives in the static field that plugIn sets.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through the content resolver change nothing: insert gives null, and delete and
         * update report 0 rows. Rows come only from scan.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
