/*
 * Keeps an in-memory audio cache and serves it through a binder and through start intents,
 * forwarding each AudioCacheStore call to the cache it holds. Downloads, deletions and cache-file
 * saves and loads run elsewhere: it starts FileDownloader, AudioCacheSaver and AudioCacheLoader,
 * or a FileDeleteTask, and hears the first three through receivers registered in onCreate. Results
 * go out as AudioCache broadcasts. loadedFile, savingFile, loadingFile and pendingFile are shared
 * between requestLoad, saveCache and loadCache to track which cache file is on disk, in flight or
 * waiting. After onDestroy clears the cache, every store method falls back to an empty value.
 */
package com.mivorio.dev294540.app280451;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Starts as a fresh map; onCreate replaces it only when it is null or AudioCacheMap.EMPTY, and
     * onDestroy sets it to null, which the null guards throughout rely on.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * Set only by setCallback; the cache's own listener is the ServiceCacheListener installed in
     * onCreate, not this field.
     */
    CacheCallback callback;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();

    /**
     * Empty means no cache file has been loaded, which makes requestLoad load directly instead of
     * saving first.
     */
    String loadedFile = "";
    /**
     * Name of the cache file whose save is in flight; saveCache drops a second request for the
     * same name. It stays null until onCreate resets it to "", and equals(null) is simply false.
     */
    String savingFile;
    /**
     * Same role as savingFile, for loads started by loadCache.
     */
    String loadingFile;

    boolean saving;
    boolean loading;
    /**
     * A file requested by requestLoad while another was loaded; loadCache clears it once that
     * file's load starts.
     */
    String pendingFile = "";

    @Override
    public final void setState(String key, CacheState state){
        // Guard needed because onDestroy nulls the cache while binder clients may still call in.
        if(cache != null) cache.setState(key, state);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new WeakBinder wrapping this service.
        return new WeakBinder(this);
    }

    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Events from the cache are routed back to this service through a ServiceCacheListener.
        cache.setCallback(new ServiceCacheListener(this));
        IntentFilter downloaderFilter;
        // Each receiver is created and registered only while its field is null, so none is
        // registered twice; onDestroy nulls them again after unregistering.
        if (downloaderReceiver == null) {
            downloaderFilter = new IntentFilter("com.mivorio.dev294540.app280451.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev294540.app280451.FileDownloader.broadcast.ERROR");
            // The broadcasts this service sends also carry CATEGORY_DEFAULT, the same category
            // these filters declare.
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }

        }
        IntentFilter saverFilter;
        if (saverReceiver == null) {
            saverFilter = new IntentFilter("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev294540.app280451.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Registration resets the save tracking, so a fresh receiver starts with no save
                // in flight.
                saving = false;
                savingFile = "";
            }
        }
        IntentFilter loaderFilter;
        if (loaderReceiver == null) {
            loaderFilter = new IntentFilter("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev294540.app280451.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFile = "";
            }
        }

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 (TIRAMISU) and later the flag form is used; RECEIVER_NOT_EXPORTED stops
        // other apps' broadcasts from reaching these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so this instance will not receive that
        // save's SAVED broadcast.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            // Clearing savingFile here means a save of loadedFile already in flight cannot block
            // the final saveCache below.
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // Must run before cache is set to null, because saveCache returns early without a cache;
        // an empty loadedFile makes it do nothing.
        saveCache(loadedFile);

        if (cache != null) cache.setCallback(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String fromUri;
        // START does nothing beyond getting the service created and started, which keeps it
        // running independently of bound clients.
        if (action.equals("com.mivorio.dev294540.app280451.AudioCache.action.START")) {
        } else if (action.equals("com.mivorio.dev294540.app280451.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the default cache file name; the
            // load branch uses the same default.
            if (filename == null || filename.length() == 0) filename = "com.mivorio.dev294540.app280451_cache.dat";
            saveCache(filename);
        } else if(action.equals("com.mivorio.dev294540.app280451.AudioCache.action.LOAD_CACHE")){
            String filename = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FILENAME");
            if (filename == null || filename.length() == 0) filename = "com.mivorio.dev294540.app280451_cache.dat";
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev294540.app280451.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.mivorio.dev294540.app280451.AudioCache.action.DOWNLOAD")) {
            fromUri = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
            // force only decides whether an existing cached copy is reused; download always passes
            // OVERWRITE false to the downloader.
            boolean force = intent.getBooleanExtra("com.mivorio.dev294540.app280451.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", false);
            download(fromUri, force, autoplay);
        } else if(action.equals("com.mivorio.dev294540.app280451.AudioCache.action.DELETE")){
            fromUri = intent.getStringExtra("com.mivorio.dev294540.app280451.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    /**
     * Asks FileDownloader to cancel only while the entry is QUEUED or DOWNLOADING; other states,
     * unknown keys and empty URIs are ignored. The cache state is not changed here.
     */
    public final void cancelDownload(String fromUri){
        if(cache == null || fromUri == null || fromUri.length() <= 0)return;
        CacheState state = cache.getState(fromUri);
        if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING){
            Intent intent = new Intent("com.mivorio.dev294540.app280451.FileDownloader.action.CANCEL").setClass(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    // Deletes the file in the background if it exists, otherwise just resets the entry
    public final boolean deleteCachedFile(String fromUri){
        // Returns false for bad input or an entry that is not cached; true otherwise, even when
        // the stored path is empty and nothing is done.
        if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
        boolean cached = cache.isCached(fromUri);
        if (!cached) return false;
        String filePath = cache.getPath(fromUri);
        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath);
            if (file.exists()) {
                // Deletion runs off the calling thread; DeleteCallback is given this service, the
                // key and the path to handle the outcome.
                DeleteCallback callback = new DeleteCallback(this, fromUri, filePath);
                FileDeleteTask task = new FileDeleteTask(callback);
                task.execute(filePath);
            } else {
                // With no file on disk there is nothing to delete, so the entry is only marked
                // incomplete and READY.
                cache.setComplete(fromUri, false);
                cache.setState(fromUri, CacheState.READY);
            }
        }
        return true;
    }

    /**
     * Returns false for an empty URI, a missing cache or no network; true when the cached copy is
     * reused or a download is queued.
     */
    public final boolean download(String fromUri, boolean force, boolean autoplay){
        boolean ok = true;
        if(cache == null || fromUri == null || fromUri.length() <= 0){
            ok = false;
        }else {
            // Example: force false, the entry is cached and its file exists, so the state becomes
            // READY, ALREADY_IN_CACHE is broadcast with the path and autoplay, and no download
            // starts. If the file is missing, control falls through and the URI is downloaded
            // again.
            if (!force && cache.isCached(fromUri)) {
                String filePath = cache.getPath(fromUri);
                File file = new File(filePath);
                if (file.exists()) {
                    cache.setState(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", filePath);
                    intent.putExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return ok;
                }
            }
            // When offline nothing is changed, so the entry keeps its previous state.
            if (!NetworkChecker.isConnected()) {
                ok = false;
            } else {
                // QUEUED is set before the downloader starts, which is what lets cancelDownload
                // act on this entry.
                cache.setState(fromUri, CacheState.QUEUED);

                // In case cache dir does not exist
                File dir = new File(cache.getCacheDirPath());
                // mkdirs has no effect when the directory already exists.
                dir.mkdirs();
                // A new path is generated and stored on every download, and the downloader is
                // given that stored path.
                String newFilePath = cache.makePath(fromUri);
                cache.setPath(fromUri, newFilePath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", cache.getPath(fromUri));
                intent.putExtra("com.mivorio.dev294540.app280451.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev294540.app280451.extra.OVERWRITE", false);
                ArrayList<String> unacceptableTypes = new ArrayList<String>();
                unacceptableTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev294540.app280451.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                startService(intent);

            }
        }
        return ok;
    }

    @Override
    public final CacheItem getItem(String key){
        // Like the other AudioCacheStore methods below, forwards to the cache and falls back to an
        // empty value (empty item, empty string, NONE or false) once onDestroy has cleared it.
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final void setComplete(String key, boolean complete){
        if(cache != null) cache.setComplete(key, complete);
    }

    @Override
    public final void setPath(String key, String path){
        if(cache != null) cache.setPath(key, path);
    }

    @Override
    public final String getCacheDirPath(){
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public final void setPercent(String key, int percent){
        if(cache != null) cache.setPercent(key, percent);
    }

    @Override
    public final String makePath(String key){
        return cache != null ? cache.makePath(key) : "";
    }

    @Override
    public final void setCallback(CacheCallback callback){
        // Not forwarded to the cache, so replacing this does not displace the
        // ServiceCacheListener.
        this.callback = callback;
    }

    @Override
    public final String getFileName(String key){
        return cache != null ? cache.getFileName(key) : "";
    }

    @Override
    public final void setPercentAndState(String key, int percent, CacheState state){
        if(cache != null) cache.setPercentAndState(key, percent, state);
    }

    @Override
    public final String getPath(String key){
        return cache != null ? cache.getPath(key) : "";
    }

    @Override
    public final CacheState getState(String key){
        return cache != null ? cache.getState(key) : CacheState.NONE;
    }

    @Override
    public final boolean isCached(String key){
        return cache != null ? cache.isCached(key) : false;
    }

    @Override
    public final boolean isKnown(String key){
        return cache != null ? cache.isKnown(key) : false;
    }

    // Saves the currently loaded cache first when a different one is requested
    public final void requestLoad(String filename) {
        // Example: loadedFile "a.dat", request "b.dat" sets pendingFile to "b.dat" and saves
        // "a.dat"; no load starts here. A request for "a.dat" itself only clears pendingFile, and
        // an empty or null filename is ignored.
        if (filename != null && filename.length() > 0) {
            if (loadedFile != null && loadedFile.length() != 0) {
                if (!filename.equals(loadedFile)) {
                    pendingFile = filename;
                    saveCache(loadedFile);
                } else {
                    pendingFile = "";
                }
            } else {
                loadCache(filename);
            }
        }
    }

    private void saveCache(String filename){
        // Skipped for an empty name, a missing cache, or a name whose save is already in flight.
        if (filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFile)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The cast requires an AudioCacheMap, the only cache type this class assigns; the whole
        // map travels to AudioCacheSaver in the intent.
        intent.putExtra("com.mivorio.dev294540.app280451.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", filename);
        // saving and savingFile are not cleared here; they are only reset when the saver receiver
        // is registered or unregistered.
        saving = true;
        savingFile = filename;
        startService(intent);
    }

    final void loadCache(String filename){
        // Same guards as saveCache, keyed on loadingFile. The cache is not replaced here; only the
        // loader service is started.
        if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFile)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", filename);
        loading = true;
        loadingFile = filename;
        startService(intent);
        // Clearing pendingFile once its load has started keeps the same request from being issued
        // again.
        if (filename.equals(pendingFile)) pendingFile = "";
    }

    final void broadcastStateChange(String file, CacheState state){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state travels as its enum name, so receivers can rebuild it with CacheState.valueOf.
        intent.putExtra("com.mivorio.dev294540.app280451.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastError(){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An empty FILE marks an error not tied to any file; the two methods below send the same
        // action with a file, and optionally a message.
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String file){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String message){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * SAVED, LOADED and CANCELLED carry only FILENAME, while the deleted and download broadcasts
     * below carry FROM_URI and TO_PATH.
     */
    final void broadcastSaved(String fileName){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String filePath){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String key, String path, boolean autoplay){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev294540.app280451.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.FROM_URI", key);
        intent.putExtra("com.mivorio.dev294540.app280451.extra.TO_PATH", path);
        // autoplay is passed through from the original download request, as in the
        // ALREADY_IN_CACHE broadcast.
        intent.putExtra("com.mivorio.dev294540.app280451.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

}
