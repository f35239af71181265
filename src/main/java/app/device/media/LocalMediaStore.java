/*
 * Keeps one shared, process-wide store of media lists and camera settings. loadLocalVideos,
 * loadLocalPhotos and loadUrgentVideos each list a folder from StoragePaths. Each one turns every
 * kept file name into a MediaFile whose date and time are cut from fixed positions in the name,
 * and sorts the batch by name, descending. It then passes the batch through groupByDate to insert
 * date headers and swaps the result into its final list under that list's lock, except when the
 * urgent folder is unset. Item types set here are 0 for videos, 1 for photos, 2 for urgent videos
 * and 5 for date headers. A separate block holds what the connected camera reported, and release
 * clears it. Most other fields are public and have no logic here.
 */
package app.device.media;

import app.util.Logger2;
import com.garvevel.model.MediaFile;
import storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalMediaStore {

    /**
     * The single shared store, created lazily by getInstance and swapped by resetInstance; because
     * it is public, other code can also read or assign it directly.
     */
    public static LocalMediaStore instance = null;

    /**
     * Swaps in a brand-new store only when one already exists, which resets every field below to
     * its initial value and empties the scanned lists; when none exists it does nothing and
     * getInstance creates one later. Anyone still holding the old object keeps reading its old
     * lists.
     */
    public static void resetInstance() {
        if(instance != null){
            instance = new LocalMediaStore();
        }
    }

    //================================================================================
    //Singleton
    //================================================================================
    public static LocalMediaStore getInstance() {

        // The first check skips the lock once the store exists; the second, inside the lock, stops
        // two threads that both saw null from each building a store.
        if (instance == null) {
            synchronized (LocalMediaStore.class) {
                if (instance == null) {
                    instance = new LocalMediaStore();
                }
            }
        }

        return instance;

    }

    public int localPhotoIndex = -1;
    public int localVideoIndex = -1;
    public int lockedIndex = -1;
    public int urgentIndex = -1;
    public int recordIndex = -1;
    public int selectedIndex = -1;
    public int playIndex = -1;
    public int pageIndex = -1;

    public boolean loadingPhotos = false;
    public boolean loadingVideos = false;
    public boolean loadingUrgent = false;
    public boolean refreshing = false;
    public boolean photoMode = false;
    public boolean autoRefresh = true;
    public boolean hasGps = false;
    public boolean deleting = false;

    public int thumbSize = 101;
    public boolean sortAscending = true;
    public int offset = 0;
    public int mode = 1;


    public int lastIndex = -1;
    public int lastPosition = -1;
    public int lastRow = -1;

    public boolean selectMode = false;
    public boolean multiSelect = false;
    public boolean editing = false;
    public boolean checkAll = false;
    public boolean showLocked = false;
    public boolean showHidden = false;
    public boolean playing = false;
    public boolean recording = false;
    public boolean uploading = false;
    public boolean downloading = false;
    public boolean connected = false;
    public boolean syncing = false;
    public boolean paused = false;
    public boolean dirty = false;
    public boolean cancelled = false;
    public boolean visible = false;
    public boolean enabled = false;
    public boolean ready = false;
    public boolean failed = false;
    public boolean busy = false;
    public boolean initialized = false;
    public boolean lockedState = false;
    public boolean active = false;
    public boolean hidden = false;
    public boolean marked = false;
    public boolean autoPlay = false;
    public boolean showDate = false;
    public boolean firstLoad = false;
    public boolean pendingReload = false;

    public String path;
    public String name;
    public String dir;
    public int count;

    public ArrayList dateList = null;

    public ArrayList filteredList = null;

    /**
     * Returns videoList, which only setVideoList fills and which starts as null; the scan results
     * live in localVideoList instead. getPhotoList, getUrgentVideoList, getLockedList and
     * getRecordList work the same way for their own fields.
     */
    public ArrayList getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList videoList) {
        this.videoList = videoList;
    }

    public ArrayList videoList = null;
    public ArrayList getPhotoList() {
        return photoList;
    }

    public ArrayList getUrgentVideoList() {
        return urgentVideoList;
    }

    public void setPhotoList(ArrayList photoList) {
        this.photoList = photoList;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Runs the three scans one after another on a new thread: videos, then photos, then urgent
     * videos. Each list is refilled only when its own scan ends, under the list's lock, so a caller
     * reads one whole by holding that lock. Every call starts another thread.
     */
    public void refreshAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalVideos();
                loadLocalPhotos();
                loadUrgentVideos();
            }
        }).start();
    }

    public void setUrgentVideoList(ArrayList urgentVideoList) {
        this.urgentVideoList = urgentVideoList;
    }

    public ArrayList urgentVideoList = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getCount(){
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList sortedList = null;

    public ArrayList groupList = null;

    public ArrayList pendingList = null;

    public ArrayList selectedList = null;

    public ArrayList getLockedList() {
        return lockedList;
    }

    public int getLocalVideoIndex() {
        return localVideoIndex;
    }

    public int getLocalPhotoIndex() {
        return localPhotoIndex;
    }

    public ArrayList getRecordList() {
        return recordList;
    }

    public ArrayList lockedList = null;

    public ArrayList checkedList = null;

    public ArrayList photoList = null;

    public void setLockedList(ArrayList lockedList) {
        this.lockedList = lockedList;
    }

    public ArrayList recordList = null;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ArrayList cacheList = null;

    public ArrayList tempList = null;

    public ArrayList folderList = null;

    public ArrayList thumbList = null;

    public ArrayList eventList = null;

    public ArrayList parkingList = null;

    public ArrayList downloadList = null;

    public ArrayList uploadList = null;

    public ArrayList deleteList = null;

    public ArrayList favoriteList = null;

    public ArrayList historyList = null;

    public ArrayList queueList = null;

    public ArrayList remoteVideoList = null;

    public ArrayList remotePhotoList = null;

    public ArrayList remoteUrgentList = null;

    public ArrayList remoteLockedList = null;

    public ArrayList dayList = null;

    public ArrayList monthList = null;

    public void setRecordList(ArrayList recordList) {
        this.recordList = recordList;
    }

    //local
    public final ArrayList localVideoList = new ArrayList<>();
    /**
     * These three lists are final and only refilled in place with clear and addAll, so a reference
     * handed out earlier keeps showing the latest contents. The refill holds the list's own lock,
     * so a reader that holds it too sees a whole list.
     */
    public final ArrayList urgentList = new ArrayList<>();
    public final ArrayList localPhotoList = new ArrayList<>();

    public ArrayList searchList = null;

    public ArrayList backupList = null;

    //================================================================================
    //List
    //================================================================================
    public void loadLocalPhotos() {
        // Built fresh on every call and published only at the end, so readers of localPhotoList
        // never see a half-filled scan.
        ArrayList photoList = new ArrayList<>();
        MediaFile item;

        // No try block here: if StoragePaths.photoDir is null, new File throws
        // NullPointerException to the caller before localPhotoList is touched, and inside
        // refreshAll that ends the thread before loadUrgentVideos runs.
        File dir = new File(StoragePaths.photoDir);
        // File.list returns null when the path is not a directory or cannot be read; the loop is
        // then skipped and the empty batch still clears localPhotoList.
        String[] files = dir.list();

        StringBuilder builder = new StringBuilder(16);

        if (files != null) {
            // Every entry becomes a photo with type 1, with no check on its extension, so anything
            // in the folder is listed.
            for (String file : files) {
                item = new MediaFile();
                item.name = file;
                item.path = dir.getAbsolutePath() + File.separator + file;
                item.type = 1;

                //photo date
                if (file.length() >= 9) {
                    // The date is cut from fixed positions: characters 0-3, 5-6 and 7-8, skipping
                    // index 4. For a name abcd_efgh_ijklmn.jpg this gives abcd/ef/gh; a name
                    // shorter than 9 sets no date and only logs an error.
                    builder.delete(0, builder.length());
                    builder.append(file.substring(0, 4));
                    builder.append("/");
                    builder.append(file.substring(5, 7));
                    builder.append("/");
                    builder.append(file.substring(7, 9));
                    item.date = builder.toString();
                }else {
                    Logger2.error("************local photo date length error************");
                }

                //photo time
                if (file.length() >= 16) {
                    // Time comes from characters 10-11, 12-13 and 14-15, so the same example gives
                    // ij:kl:mn; a name of 9 to 15 characters gets a date but no time.
                    builder.delete(0, builder.length());
                    builder.append(file.substring(10, 12));
                    builder.append(":");
                    builder.append(file.substring(12, 14));
                    builder.append(":");
                    builder.append(file.substring(14, 16));
                    item.time = builder.toString();
                }else
                    Logger2.error("************local photo time length error************");

                photoList.add(item);
            }

        }

        //sort to order by desc
        sortLocalList(photoList);

        synchronized (localPhotoList) {
            localPhotoList.clear();
            localPhotoList.addAll(groupByDate(photoList));
        }
    }

    public void loadUrgentVideos() {
        // With no urgent folder configured the method returns before touching urgentList, so its
        // previous contents stay.
        if(StoragePaths.urgentVideoDir == null)
            return;

        ArrayList urgentList = new ArrayList<>();
        MediaFile item;

        try
        {
            File dir = new File(StoragePaths.urgentVideoDir);
            String[] files = dir.list();

            StringBuilder builder = new StringBuilder(16);

            if (files != null) {
                for (String file : files) {
                    // Keeps only names containing .TS, .MOV or .MP4 in all upper or all lower
                    // case, anywhere in the name; a mixed-case .Mp4 is skipped, while a name like
                    // x.mp4.part passes.
                    if ((!file.contains(".TS")) && (!file.contains(".ts")) &&
                            (!file.contains(".MOV")) && (!file.contains(".mov")) &&
                            (!file.contains(".MP4")) && (!file.contains(".mp4"))) {
                        continue;
                    }

                    item = new MediaFile();
                    item.name = file;
                    item.path = dir.getAbsolutePath() + File.separator + file;
                    item.type = 2;

                    //video date
                    Logger2.debug("readLocalUrgentVideos name:" + item.name);

                    // Needs 14 characters: the date is built as for photos, and time is only hours
                    // and minutes from characters 10-13, so abcd_efgh_ijkl.MP4 gives abcd/ef/gh
                    // and ij:kl. Shorter names get neither and only log a message.
                    if (file.length() >= 14) {
                        builder.delete(0, builder.length());
                        builder.append(file.substring(0, 4));
                        builder.append("/");
                        builder.append(file.substring(5, 7));
                        builder.append("/");
                        builder.append(file.substring(7, 9));
                        item.date = builder.toString();

                        //video time
                        item.time = file.substring(10, 12) + ":" + file.substring(12, 14);
                    } else
                        Logger2.info("************get video date length error************");


                    urgentList.add(item);
                }
            }
        }catch (Exception e) {
            // Whatever was collected before the exception is still sorted and published below, so
            // a failed scan can leave urgentList shorter rather than unchanged.
            e.printStackTrace();
        }


        //sort to order by desc
        sortLocalList(urgentList);

        synchronized (this.urgentList) {
            this.urgentList.clear();
            this.urgentList.addAll(groupByDate(urgentList));
        }
    }

    public void loadLocalVideos() {
        ArrayList videoList = new ArrayList<>();
        MediaFile item;

        try
        {
            StringBuilder builder = new StringBuilder();

            // A null StoragePaths.videoDir makes new File throw NullPointerException; the catch
            // below absorbs it and the empty batch then clears localVideoList.
            File dir = new File(StoragePaths.videoDir);
            String[] videos = dir.list();

            String[] gpsFiles = null;
            // GPS matching is optional: with no GPS folder, or when it cannot be listed, no video
            // is marked as having GPS.
            if(StoragePaths.gpsDir != null) {
                File gpsdir = new File(StoragePaths.gpsDir);
                gpsFiles = gpsdir.list();
            }

            if (videos != null) {

                for (String video : videos) {
                    if ((!video.contains(".TS")) && (!video.contains(".ts")) &&
                            (!video.contains(".MOV")) && (!video.contains(".mov")) &&
                            (!video.contains(".MP4")) && (!video.contains(".mp4"))) {
                        continue;
                    }

                    item = new MediaFile();
                    item.name = video;
                    item.path = dir.getAbsolutePath() + File.separator + video;
                    item.type = 0;

                    if(gpsFiles != null) {
                        // Each video is checked against every GPS file, so the work grows with
                        // videos times GPS files. When several stems match, the last one listed
                        // sets gpsPath.
                        for (String gpsFile : gpsFiles) {
                            if (gpsFile.contains(".txt")) {
                                // replace removes every .txt, not just the suffix; a file abc.txt
                                // yields stem abc, which matches abc.MP4 and also abc_RO.MP4
                                // because the test is contains, not equality.
                                String gpsName = gpsFile.replace(".txt", "");

                                if (item.name.contains(gpsName)) {
                                    item.hasGps = true;
                                    item.gpsPath = StoragePaths.gpsDir + File.separator + gpsFile;
                                    Logger2.info(item.name + "==============hasGpsInfo=================");
                                }
                            }
                        }
                    }


                    //video date
                    if (video.contains("_RO")) {
                        // Any name containing _RO, at any position, is flagged as locked.
                        item.locked = true;
                    }
                    Logger2.debug("readLocalVideos name:" + item.name + ", lock:" + item.locked);

                    // Same 14-character name layout and hour:minute time as loadUrgentVideos.
                    if (video.length() >= 14) {
                        builder.delete(0, builder.length());
                        builder.append(video.substring(0, 4));
                        builder.append("/");
                        builder.append(video.substring(5, 7));
                        builder.append("/");
                        builder.append(video.substring(7, 9));
                        item.date = builder.toString();

                        //video time
                        item.time = video.substring(10, 12) + ":" + video.substring(12, 14);
                    }else {
                        Logger2.info("************get video date length error************");
                    }

                    videoList.add(item);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting before groupByDate places equal dates next to each other when names start with
        // the date, which is what lets one header cover a whole run.
        sortLocalList(videoList);
        synchronized (localVideoList) {
            localVideoList.clear();
            localVideoList.addAll(groupByDate(videoList));
        }
    }

    private void sortLocalList(ArrayList list) {
        // Sorts in place in descending string order of name, since compare swaps its arguments: b
        // comes before a, and with the date-time layout above, later files come first. Shared by
        // all three loaders.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareNames((MediaFile) o1, (MediaFile) o2);
            }

            public int compareNames(MediaFile img1, MediaFile img2) {
                 return img2.name.compareTo(img1.name);
            }
        });
    }

    // inserts a date header item (type 5) before each run of items with the same date
    public ArrayList groupByDate(ArrayList rawList) {
        MediaFile item = null;
        // Points at the last header added, not the last item, so each item is compared with the
        // date of the header above it.
        MediaFile lastItem = null;
        ArrayList groupedList = new ArrayList();


        Logger2.debug("local original len:" + rawList.size());
        for(int i=0;i<rawList.size();i++) {
             item = (MediaFile)rawList.get(i);
             // A new header is added for the first item, for each change of date, and whenever the
             // header's date is null. Dates A, A, B turn three items into five: header A, A, A,
             // header B, B.
             if(lastItem == null || lastItem.date == null || !lastItem.date.equals(item.date)){
                 lastItem = new MediaFile();
                 lastItem.date = item.date;
                 lastItem.type = 5;

                 Logger2.debug("Local add date:" + lastItem.date);
                 groupedList.add(lastItem);
             }
             groupedList.add(item);
        }

        Logger2.debug("local new len:" + groupedList.size());


        return  groupedList;
    }

    //================================================================================
    //Device config: what the connected camera reported
    //================================================================================
    private String version;
    private int sdStatus;
    public boolean hotspotSupported;
    /**
     * The five option lists are final and returned by their getters as the same objects, so
     * callers fill and read them directly; release empties them in place, and a list held
     * elsewhere becomes empty too.
     */
    private final ArrayList<ParsedValue> cyclicRecordList = new ArrayList<>();
    private final ArrayList<ParsedValue> drivingGsensorList = new ArrayList<>();
    private final ArrayList<ParsedValue> parkingGsensorList = new ArrayList<>();
    private final ArrayList<ParsedValue> delayShutdownList = new ArrayList<>();
    private final ArrayList<ParsedValue> volumeList = new ArrayList<>();

    /**
     * Stores the firmware version the camera reported; null clears it.
     */
    public void update(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        update(version);
    }

    public int getSdStatus() {
        return sdStatus;
    }

    public void setSdStatus(int sdStatus) {
        this.sdStatus = sdStatus;
    }

    public ArrayList<ParsedValue> getCyclicRecordList() {
        return cyclicRecordList;
    }

    public ArrayList<ParsedValue> getDrivingGsensorList() {
        return drivingGsensorList;
    }

    public ArrayList<ParsedValue> getParkingGsensorList() {
        return parkingGsensorList;
    }

    public ArrayList<ParsedValue> getDelayShutdownList() {
        return delayShutdownList;
    }

    public ArrayList<ParsedValue> getVolumeList() {
        return volumeList;
    }

    /**
     * Forgets the camera's config once the connection is lost.
     */
    public void release() {
        // Clears the version through update, the same path setVersion takes, then resets the
        // status to 0 and each list, keeping the list objects themselves.
        update(null);
        sdStatus = 0;
        hotspotSupported = false;
        cyclicRecordList.clear();
        drivingGsensorList.clear();
        parkingGsensorList.clear();
        delayShutdownList.clear();
        volumeList.clear();
    }
}
