/*
 * Turns shared text into a web app entry. The screen pulls the first link out of the share intent
 * and prefills an editable title. On an IO thread it fetches the page, resolves an icon URI,
 * checks the icon's size and, if there is no usable icon, falls back to a top-cropped screenshot.
 * When no remote icon is kept, it draws a preview icon from the screenshot, a small icon or the
 * title's first letters. Submitting loads the chosen icon, or that preview, and passes title, link
 * and bitmap to WebAppFiles.addComponent. Worker stages write iconUri, smallIconBitmap and
 * screenshotBitmap, which the preview and submit steps read later. All subscriptions sit in one
 * container that resetForm clears.
 */
package net.garsatix.myappfinder.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.IconGenerator;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.icon.IconUrlResolver;
import net.garsatix.myappfinder.icon.PageFetcher;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * setIntent is overridden so that onCreate and onNewIntent both parse the incoming share through
 * the same code.
 */
public class WebAppFormActivity extends BaseToolbarActivity {

    private ImageView iconView;
    private EditText titleInput;
    private TextView urlView;
    /**
     * Lazily created base canvas at the icon view's size for generated previews; it is recycled
     * and nulled by resetForm.
     */
    private Bitmap blankBitmap;
    private View submitButton;
    /**
     * Resolved from the theme in onCreate and used as the Glide placeholder while a remote icon
     * loads.
     */
    private int placeholderIconRes;
    /**
     * The link extracted from the shared text; submitLink and its success callback read it.
     */
    private Uri linkUri;
    /**
     * Non-null once a remote icon was chosen; while set, title edits stop replacing the icon view,
     * and submitLink loads this URI first.
     */
    private Uri iconUri;
    /**
     * Replaced on every setIntent; resetForm clears it so pending loads stop.
     */
    private CompositeSubscription subscriptions;
    /**
     * Memoized preview stream, reused while getIconCacheKey still returns cachedIconKey, so edits
     * that keep the key do not redraw.
     */
    private Observable<Bitmap> cachedIconObservable;
    private String cachedIconKey;
    /**
     * Pixel size copied from the icon view's layout params; it sizes every generated or loaded
     * bitmap and sets the thresholds in IconSizeChecker.
     */
    private final IconSize iconSize = new IconSize();
    /**
     * Set on an IO thread by IconSizeChecker for mid-sized icons; IconPreviewLoader draws it
     * inside a circle.
     */
    private Bitmap smallIconBitmap;
    /**
     * Set on an IO thread by ScreenshotLoader; it takes priority over the small icon in the
     * preview.
     */
    private Bitmap screenshotBitmap;

    private static class IconSize {
        int width;
        int height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dark theme is applied before super.onCreate and setContentView so the inflated views
        // use it.
        if (AppSettings.getInstance().isDarkTheme()) {
            setTheme(R.style.Theme_MyAppFinder_Basic_Dark);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_app_form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reads the placeholder drawable from the theme attribute, falling back to
        // place_holder_icon if the attribute is unset; recycle releases the TypedArray.
        TypedArray a = obtainStyledAttributes(
                new int[]{R.attr.componentIconPlaceHolder});
        placeholderIconRes = a.getResourceId(0, R.drawable.place_holder_icon);
        a.recycle();

        // Inflated without a parent because onCreateOptionsMenu attaches it as the action view of
        // the submit item.
        submitButton = getLayoutInflater().inflate(R.layout.btn_submit, null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLink();
            }
        });

        urlView = (TextView) findViewById(android.R.id.text1);
        titleInput = (EditText) findViewById(android.R.id.title);
        iconView = (ImageView) findViewById(android.R.id.icon);

        // Layout params are read because the view has not been measured yet during onCreate.
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        iconSize.width = lp.width;
        iconSize.height = lp.height;

        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME Done or a hardware Enter key submits; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitLink();
                    return true;
                }
                return false;
            }
        });

        // Runs the launch intent through the overridden setIntent, which parses it and starts the
        // icon load; the views must already be bound.
        setIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The menu is rebuilt on every supportInvalidateOptionsMenu call, so the item starts
        // enabled and only the empty-title case has to disable it.
        getMenuInflater().inflate(R.menu.web_app_form, menu);

        MenuItem submitMenu = menu.findItem(R.id.action_submit);
        submitMenu.setActionView(submitButton);
        // With an empty title the item and its button are disabled and dimmed to 30% alpha;
        // otherwise the button is restored to full opacity.
        if (isInputEmpty()) {
            submitMenu.setEnabled(false);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.3f);
        } else {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops pending loads and recycles the held bitmaps.
        resetForm();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Resetting first removes the old watcher, subscriptions and bitmaps before the new link
        // is parsed.
        resetForm();
        setIntent(intent);
    }

    private boolean isInputEmpty() {
        // Also reports empty when the title field is not bound yet.
        return titleInput == null || getInputText().length() < 1;
    }

    private void resetForm() {
        // The listener is removed first so that clearing the text below does not fire titleWatcher
        // and start a new preview.
        titleInput.removeTextChangedListener(titleWatcher);
        // clear unsubscribes every pending load but leaves the container usable.
        subscriptions.clear();

        // The view is cleared before the recycling below so it does not keep showing a bitmap this
        // method frees.
        iconView.setImageBitmap(null);
        titleInput.setText(null);
        iconUri = null;

        cachedIconKey = null;
        cachedIconObservable = null;

        linkUri = null;

        if (blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }

        if (smallIconBitmap != null) {
            smallIconBitmap.recycle();
            smallIconBitmap = null;
        }

        if (screenshotBitmap != null) {
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_submit) {
            submitLink();
        } else if (id == android.R.id.home) {
            // Up starts the parent activity with CLEAR_TOP and finishes this one, instead of using
            // the default up handling.
            Intent homeIntent = NavUtils.getParentActivityIntent(this);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private final TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The generated preview follows the title only while no remote icon is shown; the menu
            // is refreshed on every edit so the submit state tracks an empty or non-empty title.
            if (iconUri == null) {
                showIconPreview();
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);

        // Each intent gets its own container, which later loads and previews add to.
        subscriptions = new CompositeSubscription();

        String type = newIntent.getType();

        Uri streamUri = newIntent.getData();
        Bundle extras = newIntent.getExtras();
        // Without extras there is no shared text, so the screen reports no link and closes.
        if (extras == null) {
            Toast.makeText(this, R.string.link_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Timber.d("type: %s, data: %s", type, streamUri);

        String title = extras.getString(Intent.EXTRA_SUBJECT);
        String text = extras.getString(Intent.EXTRA_TEXT);
        // Optional screenshot of the shared page; ScreenshotLoader uses it only as an icon
        // fallback.
        Uri screenshotUri = extras.getParcelable("share_screenshot_as_stream");
        Analytics.trackEvent("web_app", "text", text);

        // extractUrl returns null when the text holds no link, which closes the screen.
        linkUri = WebAppFiles.extractUrl(text);
        if (linkUri == null) {
            Timber.w("no link in text: %s", text);
            Toast.makeText(this, R.string.link_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Without a subject, the shared text with its URLs removed becomes the suggested title.
        if (TextUtils.isEmpty(title)) {
            title = WebAppFiles.stripUrls(text);
        }

        String url = linkUri.toString();
        urlView.setText(url);
        titleInput.setText(title);
        // The watcher is attached after the prefill so that setting the title does not start a
        // preview; loadIcon decides the first icon.
        titleInput.addTextChangedListener(titleWatcher);

        loadIcon(screenshotUri, url);
        supportInvalidateOptionsMenu();
    }

    /**
     * Runs fetch, resolve, size check and screenshot fallback on an IO thread, then shows the
     * result on the main thread: a non-null URI is loaded by Glide into the icon view, and a null
     * one switches to the generated preview.
     */
    private void loadIcon(Uri screenshotUri, final String pageUrl) {
        Subscription s = Observable
                .just(pageUrl)
                .map(new PageFetcher())
                .map(new IconUrlResolver(pageUrl))
                .map(new IconSizeChecker())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Uri>>() {
                    @Override
                    public Observable<? extends Uri> call(Throwable throwable) {
                        // Only an error caused by EOFException is turned into a null URI, meaning
                        // no icon; it still passes through ScreenshotLoader because that stage
                        // comes after this handler. Other errors reach IconLoadErrorHandler.
                        if (throwable.getCause() instanceof EOFException) {
                            return Observable.just(null);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new ScreenshotLoader(screenshotUri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uri>() {
                               @Override
                               public void call(final Uri uri) {
                                   if (uri != null) {
                                       // Set before the Glide load so that title edits no longer
                                       // overwrite the view while the remote icon is in use.
                                       WebAppFormActivity.this.iconUri = uri;
                                       Glide.with(WebAppFormActivity.this)
                                                      .load(uri)
                                                      .listener(new RequestListener<Drawable>() {
                                                          @Override
                                                          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                              // A 404, matched by Glide's exact message text,
                                                              // drops the remote icon and shows the preview;
                                                              // returning true tells Glide the failure is handled.
                                                              // Other failures are logged, and false leaves
                                                              // Glide's default failure handling.
                                                              if ("Request failed 404: Not Found".equals(e.getMessage())) {
                                                                  WebAppFormActivity.this.iconUri = null;
                                                                  showIconPreview();
                                                                  return true;
                                                              } else {
                                                                  Timber.d(e, "icon uri load error: %s", model);
                                                              }
                                                              return false;
                                                          }

                                                          @Override
                                                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                              // Returning false lets Glide put the drawable into
                                                              // iconView itself.
                                                              return false;
                                                          }
                                                      })
                                                      .apply(new RequestOptions().placeholder(placeholderIconRes))
                                                     .into(iconView);
                                   } else {
                                       showIconPreview();
                                   }
                               }
                           },
                        new IconLoadErrorHandler(pageUrl, screenshotUri));
        // Tracked so that resetForm or onDestroy cancels an unfinished load.
        subscriptions.add(s);
    }

    // Yields null for icons under a third of the icon view; those above a sixth are kept as smallIconBitmap.
    private class IconSizeChecker implements Func1<Uri, Uri> {

        @Override
        public Uri call(Uri uri) {
            // A missing icon URI passes through as null.
            if (uri == null) {
                return null;
            }

            // Paths with an extension other than .ico are kept without downloading; only .ico
            // paths and paths with no dot are fetched and measured. For example, /favicon.ico is
            // measured and /touch-icon.png is returned as is.
            String path = uri.getPath();
            if (!path.endsWith(".ico") && path.contains(".")) {
                return uri;
            }

            try {
                Activity context = WebAppFormActivity.this;
                final IconSize size = new IconSize();
                // Measured here on the worker thread: the checks below need the size at once.
                Bitmap measured = Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .submit()
                        .get();
                size.width = measured.getWidth();
                size.height = measured.getHeight();
                Timber.d("icon size: %d, %d, %d", size.width, size.height, WebAppFormActivity.this.iconSize.width);
                // Integer thresholds: for a 144×144 view, a third is 48 and a sixth is 24. A 64×64
                // icon is kept as a URI. A 32×32 icon is scaled to 48 wide, height 32*48/32 = 48,
                // and loaded as smallIconBitmap. A 16×16 icon fails the sixth test and yields null
                // with no bitmap.
                if (size.width >= WebAppFormActivity.this.iconSize.width / 3
                        || size.height >= WebAppFormActivity.this.iconSize.height / 3) {
                    return uri;
                }
                if (size.width > WebAppFormActivity.this.iconSize.width / 6
                        && size.height > WebAppFormActivity.this.iconSize.height / 6) {
                    int newWidth = WebAppFormActivity.this.iconSize.width / 3;
                    if (size.width < newWidth) {
                        size.height = (size.height * newWidth / size.width);
                        size.width = newWidth;
                    }
                    // Keeps the scaled height within the icon view, shrinking the width in
                    // proportion.
                    if (size.height > WebAppFormActivity.this.iconSize.height) {
                        size.width = (size.width * WebAppFormActivity.this.iconSize.height / size.height);
                        size.height = WebAppFormActivity.this.iconSize.height;
                    }
                    Timber.d("new small icon size: %d, %d, %d", size.width, size.height, WebAppFormActivity.this.iconSize.width);
                    smallIconBitmap = Glide.with(context)
                            .asBitmap()
                            .load(uri)
                            .apply(new RequestOptions()
                                                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                 .signature(new ObjectKey("" + Calendar.getInstance().getTimeInMillis()))
                            )
                            .submit(size.width, size.height)
                            .get();
                }
                // Null tells the later stages there is no usable remote icon, so the screenshot or
                // the generated preview takes over.
                return null;
            } catch (InterruptedException e) {
                Timber.w(e, "icon size check error");
            } catch (ExecutionException e) {
                Timber.w(e, "icon size check error: %d", WebAppFormActivity.this.iconSize.width);
            }

            // After an interruption or a failed measurement the original URI is kept, and the
            // main-thread Glide load decides.
            return uri;
        }

    }

    /**
     * Draws a preview on the shared blank bitmap: the rounded screenshot if present, otherwise the
     * circled small icon, otherwise letters from the given text, which is the cache key from
     * getIconCacheKey.
     */
    private class IconPreviewLoader implements Func1<String, Bitmap> {

        private Context context;

        public IconPreviewLoader(Context context) {
            this.context = context;
        }

        @Override
        public Bitmap call(String text) {
            Bitmap baseBitmap = getBlankBitmap();
            IconGenerator iconGenerator = new IconGenerator(context, baseBitmap);
            if (screenshotBitmap != null) {
                return iconGenerator.drawRoundedBitmap(screenshotBitmap);
            }
            if (smallIconBitmap != null) {
                return iconGenerator.drawCircleBitmap(smallIconBitmap);
            }
            return iconGenerator.drawLetterIcon(text);
        }
    }

    /**
     * Generates or replays the preview on an IO thread and sets it on the main thread; tracked so
     * resetForm cancels it.
     */
    private void showIconPreview() {
        Subscription s = getIconObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        iconView.setImageBitmap(bitmap);
                    }
                });
        subscriptions.add(s);
    }

    private Observable<Bitmap> getIconObservable() {
        String cacheKey = getIconCacheKey();
        // cache() replays the first generated bitmap to later subscribers, including submitLink's
        // fallback, without drawing again. For example, "Weather Today" and "Weather Now" both map
        // to key "Weath" and share one preview.
        if (cachedIconObservable != null && cacheKey.equals(cachedIconKey)) {
            return cachedIconObservable;
        }

        cachedIconKey = cacheKey;
        cachedIconObservable = Observable.just(cacheKey)
                .map(new IconPreviewLoader(WebAppFormActivity.this))
                .cache();

        return cachedIconObservable;
    }

    private String getIconCacheKey() {
        // First space-separated word of the trimmed title, cut to 5 characters: "Weather Today"
        // gives "Weath". An empty title splits to one empty string and yields "".
        String text = getInputText().split(" ")[0];
        if (text.length() > 5) {
            text = text.substring(0, 5);
        }

        return text.trim();
    }

    private String getInputText() {
        return titleInput.getText().toString().trim();
    }

    /**
     * An empty title shakes the field and stops. Otherwise, on an IO thread, iconUri is loaded at
     * icon size; if that is missing or fails, the cached preview is used. The result is handed to
     * WebAppFiles.addComponent. Success closes the screen, and failure offers a retry that runs
     * this method again.
     */
    private void submitLink() {
        final String title = getInputText();
        if (TextUtils.isEmpty(title)) {
            titleInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }

        Analytics.trackButtonPress("web_app_submit");

        final ProgressDialog dialog = new ProgressDialog(WebAppFormActivity.this);
        dialog.setMessage(getString(R.string.precessing));

        Func1<Bitmap, Object> addComponent = new Func1<Bitmap, Object>() {
            @Override
            public Object call(Bitmap icon) {
                try {
                    WebAppFiles.addComponent(WebAppFormActivity.this, title, linkUri.toString(), icon);
                    return null;
                } catch (IOException e) {
                    // Rethrown unchecked so the IOException reaches the error callback below.
                    throw Exceptions.propagate(e);
                }
            }
        };

        final Subscription s = Observable.just(iconUri)
                .map(new Func1<Uri, Bitmap>() {
                    @Override
                    public Bitmap call(Uri uri) {
                        Bitmap bitmap = null;
                        // A Glide load failure only yields null, which switches to the preview,
                        // while an interruption fails the whole submission.
                        try {
                            bitmap = uri == null ? null : Glide
                                    .with(WebAppFormActivity.this)
                                    .asBitmap()
                                    .load(uri)
                                    .submit(iconSize.width, iconSize.height)
                                    .get();
                        } catch (InterruptedException e) {
                            throw Exceptions.propagate(e);
                        } catch (ExecutionException e) {
                            Timber.e("icon uri load error: %s", iconUri);
                        }
                        return bitmap;
                    }
                })
                .flatMap(new Func1<Bitmap, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Bitmap bitmap) {
                        // No remote bitmap means the generated preview, which is replayed from
                        // cache when the key is unchanged.
                        if (bitmap == null) {
                            return getIconObservable();
                        }
                        return Observable.just(bitmap);
                    }
                })
                .map(addComponent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object o) {
                                   // The progress dialog is dismissed only if it is still showing.
                                   if (dialog.isShowing()) {
                                       dialog.dismiss();
                                   }
                                   // Finishing before the toast is fine because the toast outlives
                                   // the activity.
                                   finish();
                                   Toast.makeText(WebAppFormActivity.this,
                                           R.string.web_app_is_added, Toast.LENGTH_SHORT).show();
                                   Analytics.trackEvent("web_app",
                                           "submit_link",
                                           linkUri.toString());
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.w(throwable, "web app insert error");

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                new AlertDialog.Builder(WebAppFormActivity.this)
                                        .setIcon(R.drawable.ic_error_outline_black_24dp)
                                        .setTitle(R.string.loading_failed)
                                        .setMessage(throwable.getMessage())
                                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                submitLink();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                            }
                        });
        // Cancelling the progress dialog unsubscribes, which stops the load and the addComponent
        // call if they have not finished.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                s.unsubscribe();
            }
        });
        dialog.show();
    }

    private Bitmap getBlankBitmap() {
        // Created lazily at the icon view's size in ARGB_8888 so the generated preview can be
        // drawn with transparency.
        if (blankBitmap == null) {
            blankBitmap = Bitmap.createBitmap(
                    iconSize.width, iconSize.height, Bitmap.Config.ARGB_8888);
        }
        return blankBitmap;
    }

    /**
     * On a failed icon lookup, Retry runs loadIcon again with the same page and screenshot; Cancel
     * or dismissing the dialog falls back to the generated preview.
     */
    private class IconLoadErrorHandler implements Action1<Throwable> {

        private final String pageUrl;
        private final Uri screenshotUri;

        public IconLoadErrorHandler(String pageUrl, Uri screenshotUri) {
            this.pageUrl = pageUrl;
            this.screenshotUri = screenshotUri;
        }

        @Override
        public void call(Throwable throwable) {
            Timber.w(throwable, "icon uri load error: %s", pageUrl);
            new AlertDialog.Builder(WebAppFormActivity.this)
                    .setTitle(R.string.loading_failed)
                    .setMessage(throwable.getMessage())
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebAppFormActivity.this.loadIcon(screenshotUri, pageUrl);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebAppFormActivity.this.showIconPreview();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            WebAppFormActivity.this.showIconPreview();
                        }
                    })
                    .show();
        }

    }

    /**
     * Passes the URI through unchanged. When there is no remote icon, no small icon and a
     * screenshot URI exists, it loads the screenshot, top-cropped to the icon view's size, into
     * screenshotBitmap. A failed load is only logged, so the preview falls back to letters.
     */
    private class ScreenshotLoader implements Func1<Uri, Uri> {

        private final Uri fallbackUri;

        public ScreenshotLoader(Uri fallbackUri) {
            this.fallbackUri = fallbackUri;
        }

        @Override
        public Uri call(Uri uri) {
            if (uri == null && smallIconBitmap == null && fallbackUri != null) {
                final Activity context = WebAppFormActivity.this;

                try {
                    screenshotBitmap = Glide.with(context)
                            .asBitmap()
                            .load(fallbackUri)
                            .apply(new RequestOptions().transform(new TopCenterCropTransformation(context)))
                            .submit(iconSize.width, iconSize.height)
                            .get();
                } catch (InterruptedException e) {
                    Timber.d(e, "screenshot bitmap load error");
                } catch (ExecutionException e) {
                    Timber.d(e, "screenshot bitmap load error");
                }
            }
            return uri;
        }
    }

    // Center crop that keeps the top edge of the image instead of its vertical center.
    private static class TopCenterCropTransformation extends BitmapTransformation {

        /**
         * Fixed identifier mixed into Glide's disk cache key by updateDiskCacheKey, so results of
         * this transformation are cached apart from other transformations.
         */
        private static final byte[] transformIdBytes = toUtf8Bytes("net.garsatix.myappfinder.transformations.TopCenterCrop");

        TopCenterCropTransformation(Context context) {
            super(context);
        }

        /**
         * Falls back to ARGB_8888 when the source bitmap reports no config.
         */
        private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
            if (bitmap.getConfig() != null) {
                return bitmap.getConfig();
            }
            return Bitmap.Config.ARGB_8888;
        }

        /**
         * Scales the source to cover width×height. A wider source is trimmed equally left and
         * right; a taller one keeps its top rows. A null source yields null, and a source already
         * at the target size is returned untouched.
         */
        private static Bitmap centerCropTop(Bitmap result, Bitmap toTransform, int width, int height) {
            if (toTransform == null) {
                return null;
            } else if (toTransform.getWidth() == width && toTransform.getHeight() == height) {
                return toTransform;
            }

            float scale;
            float dx;
            float dy = 0;

            Matrix m = new Matrix();
            // Cross-multiplication compares aspect ratios without division. For a 200×100 source
            // into 100×100: 20000 > 10000, scale 1.0, dx = -50, so 50 px are cut from each side.
            // For a 100×300 source: scale 1.0, dx 0, so the top 100 rows are kept.
            if (toTransform.getWidth() * height > toTransform.getHeight() * width) {
                scale = (float) height / toTransform.getHeight();
                dx = (width - toTransform.getWidth() * scale) * 0.5f;
            } else {
                scale = (float) width / toTransform.getWidth();
                dx = 0;
            }

            m.setScale(scale, scale);
            // Adding 0.5 and casting rounds the offsets to whole pixels; dy stays 0 so the top
            // edge is never shifted.
            m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

            // A new bitmap is allocated only when no pooled bitmap was supplied.
            if (result == null) {
                result = Bitmap.createBitmap(width, height, getConfigOrDefault(toTransform));
            }

            // Copies the source's alpha setting onto the result so transparency is preserved.
            TransformationUtils.setAlpha(toTransform, result);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(toTransform, m, paint);
            return result;
        }

        /**
         * Encodes the identifier for the cache key; if encoding fails, the exception is logged and
         * null is returned.
         */
        private static byte[] toUtf8Bytes(String string) {
            byte[] ret = null;
            try {
                ret = string.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.w(e, "id to bytes error");
            }
            return ret;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap.Config config = toTransform.getConfig() != null
                    ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
            // A pooled bitmap of the output size is offered for reuse; if centerCropTop did not
            // draw into it (null or same-size source), it goes back to the pool.
            Bitmap toReuse = pool.get(outWidth, outHeight, config);
            Bitmap transformed = centerCropTop(toReuse, toTransform, outWidth, outHeight);
            if (toReuse != transformed) {
                pool.put(toReuse);
            }
            return transformed;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Only the fixed identifier is hashed, so every instance shares one cache key whatever
            // context it was built with.
            messageDigest.update(transformIdBytes);
        }

    }

}
