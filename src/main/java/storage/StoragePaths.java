/*
 * Every field is a mutable static that stays null until assigned, so code that reads them must run
 * after start-up has filled them. Fields with different names can hold one path, so changing one
 * folder means updating each of its names.
 */
package storage;

/**
 * The app's local folders and the live-view link. StorageUtils.init assigns every folder at
 * start-up; the fields that name the same folder are given the same path, so that what one screen
 * saves another finds.
 */
public class StoragePaths {

    public static String photoDir;
    public static String parkingPhotoDir;
    public static String videoDir;
    public static String cutVideoDir;
    public static String binDir;
    public static String extraDir;
    public static String gpsDir;
    public static String urgentVideoDir;

    /** Same folder as videoDir. */
    public static String defaultDir;
    public static String localDir;
    public static String VIDEO_DIR;

    /** Same folder as photoDir. */
    public static String downloadDir;
    public static String PHOTO_DIR;

    /** Same folder as parkingPhotoDir. */
    public static String hiPhotoDir;
    public static String parkingDir;
    public static String thumbDir;
    public static String THUMB_DIR;

    public static String liveViewLink;
}
