/*
 * Loads the "recent change" text for app packages from store detail pages and binds it to list
 * rows. An in-memory LRU cache keyed by package name is restored from SharedPreferences by a
 * background task started in the constructor. Until that task finishes, loadRecentChange only
 * shows a loading state. After that it serves fresh cache entries or starts a RecentChangeLoader
 * on a shared pausable pool. pendingTasks maps each row view to its loader so a recycled row drops
 * a load for another package. shutdown stops the pool and writes the cache back, tagged with the
 * locale it was fetched for.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garsatix.myappfinder.io.model.RecentChange;
import net.garsatix.myappfinder.ui.adapter.RecentChangeAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class RecentChangeBinder {

    private final Context context;
    private final CacheListener listener;
    /**
     * Fixed pool sized to the CPU count. The cache restore and every page fetch share it, so the
     * restore takes one worker while it runs.
     */
    private final PausableExecutor executor = createExecutor(Runtime.getRuntime().availableProcessors());
    /**
     * Holds at most 100 entries keyed by package name; beyond that the least recently used entry
     * is dropped.
     */
    private final LruCache<String, RecentChange> changeCache = new LruCache<>(100);
    private final OkHttpClient httpClient;
    /**
     * Keyed by row view, so each row tracks at most one loader. An entry is removed when its
     * loader delivers, when it is replaced for another package, or on shutdown.
     */
    private final Map<View, RecentChangeLoader> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Set only at the end of restoreCache, even when nothing was restored, so rows stop showing a
     * permanent loading state once the restore ends.
     */
    private boolean cacheLoaded;

    public RecentChangeBinder(Context context, CacheListener listener) {
        this.context = context;
        this.listener = listener;
        httpClient = new OkHttpClient();
        restoreCacheAsync();
    }

    private static PausableExecutor createExecutor(int poolSize) {
        return new PausableExecutor(poolSize, poolSize,
                0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * The stored JSON is used only when its saved locale code matches the current one, because
     * pages are fetched with that code as the hl parameter. On a locale change the cache starts
     * empty. The method is synchronized with saveCache so a restore and a save on the same
     * instance never interleave.
     */
    private synchronized void restoreCache() {
        String cacheJson = null;
        SharedPreferences pref = context.getSharedPreferences(RecentChangeBinder.class.getSimpleName(), Context.MODE_PRIVATE);
        String localeCode = pref.getString("locale_code", null);
        if (getLocaleCode().equals(localeCode)) {
            cacheJson = pref.getString("cache_json", null);
        }
        if (cacheJson != null) {
            Gson gson = new Gson();
            RecentChange[] recentChanges = gson.fromJson(cacheJson, RecentChange[].class);
            for (RecentChange recentChange : recentChanges) {
                changeCache.put(recentChange.packageName, recentChange);
            }
        }
        cacheLoaded = true;
    }

    private String getLocaleCode() {
        // Language and country joined by a hyphen, for example "en-US"; with no country set it
        // ends in a bare hyphen.
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * Copies the entries and then empties the in-memory cache, so the binder holds no cached
     * entries after a save. apply() writes the preferences asynchronously.
     */
    private synchronized void saveCache() {
        Map<String, RecentChange> changeMap = changeCache.snapshot();
        changeCache.evictAll();
        RecentChange[] changes = changeMap.values().toArray(new RecentChange[changeMap.size()]);
        Gson gson = new Gson();
        String cacheJson = gson.toJson(changes);
        context.getSharedPreferences(RecentChangeBinder.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("cache_json", cacheJson)
                .putString("locale_code", getLocaleCode())
                .apply();
    }

    /**
     * onPostExecute runs on the main thread, so the listener can rebind rows that were showing the
     * loading state.
     */
    public void restoreCacheAsync() {
        //noinspection unchecked
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                restoreCache();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                listener.onCacheRestored();
            }
        }.executeOnExecutor(executor);
    }

    /**
     * A loader's package name is set only inside doInBackground, so a loader that is still queued
     * reports null. It therefore counts as a different package here and is cancelled and replaced.
     * Only a running loader for the same package is left to finish.
     */
    public void loadRecentChange(RecentChangeAdapter.RecentChangeViewHolder viewHolder, String packageName, long minUpdatedAt) {
        if (!cacheLoaded) {
            viewHolder.showLoading();
            return;
        }
        final View rootView = viewHolder.rootView;
        RecentChangeLoader task = pendingTasks.get(rootView);
        if (task != null) {
            if (!packageName.equals(task.getPackageName())) {
                task.cancel(true);
                pendingTasks.remove(rootView);
            } else if (task.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
        }
        RecentChange recentChange = changeCache.get(packageName);
        if (recentChange != null) {
            // An entry is fresh if it was fetched at or after minUpdatedAt, or if minUpdatedAt
            // lies in the future. For example, an app updated at 1000 with an entry fetched at 900
            // is stale. The stale entry is removed and fetched again, so a failed fetch leaves
            // nothing stale behind.
            if (recentChange.fetchedAt >= minUpdatedAt || minUpdatedAt >= Calendar.getInstance().getTimeInMillis()) {
                viewHolder.showRecentChange(recentChange);
                return;
            }
            changeCache.remove(packageName);
        }
        viewHolder.showLoading();
        task = new RecentChangeLoader(viewHolder);
        task.executeOnExecutor(executor, packageName);
        // Registered after execution starts. deliverResult removes the entry by the same row view
        // once the result is shown.
        pendingTasks.put(rootView, task);
    }

    public void resume() {
        executor.resume();
    }

    /**
     * Workers wait before starting their next task; fetches already running carry on.
     */
    public void pause() {
        executor.pause();
    }

    /**
     * The pool's shutdown releases paused workers, and queued loads may still run. The save runs
     * on its own thread because the shut-down pool no longer accepts tasks.
     */
    public void shutdown() {
        executor.shutdown();
        pendingTasks.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveCache();
            }
        }).start();
    }

    /**
     * Fetches one package's store page in the background, then on the main thread caches the
     * result and hands it to the row that requested it. It is bound to one view holder for its
     * whole life.
     */
    class RecentChangeLoader extends AsyncTask<String, Object, RecentChange> {
        private final RecentChangeAdapter.RecentChangeViewHolder callback;
        private String packageName;

        public RecentChangeLoader(RecentChangeAdapter.RecentChangeViewHolder callback) {
            this.callback = callback;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * A 404 becomes a Resources.NotFoundException, which doInBackground turns into a
         * package-only RecentChange. A cancelled task returns null instead of the body. The body
         * is closed in finally on every path, including the 404 throw.
         */
        String fetchPage(String url) throws IOException {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = httpClient.newCall(request).execute();
            try {
                // A missing store page is reported as NotFoundException
                if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new Resources.NotFoundException();
                }
                return isCancelled() ? null : response.body().string();
            } finally {
                response.body().close();
            }
        }

        @Override
        protected RecentChange doInBackground(String... params) {
            packageName = params[0];
            RecentChange change = null;
            try {
                // The store host can be overridden by a system property. The hl parameter carries
                // the locale code, which ties cached entries to the locale checked in
                // restoreCache.
                String url = String.format("%s/store/apps/details?id=%s&hl=%s", System.getProperty("myappfinder.storeServer", "https://play.google.com"), packageName, getLocaleCode());
                String result = fetchPage(url);
                if (result != null) {
                    StringBuilder buff = new StringBuilder();
                    // Every "recent-change" div on the page adds one line of its text. A page with
                    // no matches yields an entry with empty text, which is still cached and so not
                    // fetched again.
                    if (result.length() > 0) {
                        Pattern pat = Pattern.compile("\"recent-change\">([^<]+)</div>");
                        Matcher m = pat.matcher(result);
                        while (m.find()) {
                            String record = m.group(1);
                            buff.append(record).append("\n");
                        }
                    }
                    change = new RecentChange(packageName, buff.toString());
                }
            } catch (Resources.NotFoundException e) {
                // A missing store page produces a package-only entry that is cached like any other
                // result, so unknown packages are not fetched again while the entry stays fresh.
                change = new RecentChange(packageName);
            } catch (IOException ex) {
                // On a network failure the method returns null: nothing is cached and the row
                // receives null.
                Timber.v(ex, "recent change load failed");
            }
            return change;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a loader replaced on a recycled
         * row never writes into that row.
         */
        @Override
        protected void onPostExecute(RecentChange recentChange) {
            deliverResult(recentChange);
        }

        /**
         * Only a non-null result is cached. The row is given the result even when it is null, and
         * the loader then unregisters itself from pendingTasks.
         */
        protected void deliverResult(RecentChange recentChange) {
            super.onPostExecute(recentChange);
            if (recentChange != null) {
                changeCache.put(packageName, recentChange);
            }
            callback.showRecentChange(recentChange);
            pendingTasks.remove(callback.rootView);
        }
    }

    // Thread pool whose workers wait before each task while paused
    static class PausableExecutor extends ThreadPoolExecutor {
        /**
         * Read and written only while holding lock, and the resumed condition is tied to the same
         * lock.
         */
        private boolean paused;
        private ReentrantLock lock = new ReentrantLock();
        private Condition resumed = lock.newCondition();

        public PausableExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        public void pause() {
            lock.lock();
            try {
                paused = true;
            } finally {
                lock.unlock();
            }
        }

        public void resume() {
            lock.lock();
            try {
                paused = false;
                resumed.signalAll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            lock.lock();
            try {
                while (paused) {
                    resumed.await();
                }
            } catch (InterruptedException e) {
                t.interrupt();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void shutdown() {
            resume();
            super.shutdown();
        }
    }

    /**
     * Receives onCacheRestored on the main thread once the saved cache has been read.
     */
    public interface CacheListener {
        void onCacheRestored();
    }
}
