/*
 * Gathers static helpers for an image and video compression app: key-value storage through Hawk
 * and SharedPreferences, file size measuring and formatting, a bitmap pipeline, MediaStore insert
 * and delete, output video sizing, main-thread result delivery, and reactive-stream plumbing. The
 * bitmap path is compressBytes. It reads the bounds, picks a target side and gets a power-of-two
 * sample from calculateSampleSize. It then decodes and rotates in decodeSampled, scales with
 * scaleBitmapToMax and may crop with centerCropBitmap. Shared static state is the lazily made
 * mainHandler, the mediaScanner set by scanMediaFile, and the volatile observableAssemblyHook,
 * scheduleHook and errorConsumer read by the rx helpers. The emit helpers serialize signals
 * through one wip counter and one AtomicThrowable, and every call for the same stream must pass
 * the same pair.
 */
package app.compress.util;

import app.compress.callback.CompressRequest;
import app.compress.dispatch.BitmapOptionsFactory;
import app.compress.dispatch.ExifOrientation;
import app.compress.dispatch.ResultDispatcher;
import app.compress.dispatch.SingleFileScanner;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.HttpUrl;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import app.lifecycle.ActivityProvider;

import app.storage.pictures.PicturePaths;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.orhanobut.hawk.Hawk;
import com.zxy.tiny.Tiny;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.operators.observable.ObservableScalarXMap;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.ExceptionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;

public class CompressUtils {
    public static Application application;
    /**
     * Created, or replaced, by postResult when it is null or not bound to the main looper's
     * thread.
     */
    public static Handler mainHandler;
    /**
     * Read once per call by reportUndeliverable. When it is null, errors go straight to the
     * current thread's uncaught-exception handler.
     */
    public static volatile Consumer<? super Throwable> errorConsumer;
    /**
     * Holds the connection from the latest scanMediaFile call, and each call replaces it.
     */
    public static MediaScannerConnection mediaScanner;
    /**
     * Applied by applyObservableAssemblyHook. The field is volatile, so a hook set on one thread
     * is seen by later calls on others.
     */
    public static volatile Function<? super Observable, ? extends Observable> observableAssemblyHook;
    public static volatile io.reactivex.functions.BiFunction<? super Flowable, ? super org.reactivestreams.Subscriber, ? extends org.reactivestreams.Subscriber> subscriberSubscribeHook;
    public static volatile io.reactivex.functions.BiFunction<? super Maybe, ? super MaybeObserver, ? extends MaybeObserver> maybeSubscribeHook;
    public static volatile io.reactivex.functions.BiFunction<? super Single, ? super SingleObserver, ? extends SingleObserver> singleSubscribeHook;
    public static volatile io.reactivex.functions.BiFunction<? super Observable, ? super Observer, ? extends Observer> observerSubscribeHook;
    public static volatile io.reactivex.functions.BiFunction<? super io.reactivex.Completable, ? super io.reactivex.CompletableObserver, ? extends io.reactivex.CompletableObserver> completableSubscribeHook;

    public static int dpToPx(Context context, double dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static String getPicCompressPath() {
        // Hawk returns the path stored under this key, or the directory constant when nothing was
        // saved.
        return Hawk.get("pic_compress_path", PicturePaths.PIC_COMPRESS_DIR);
    }
    /**
     * Checks if the uri is a file uri.
     *
     * @param uri the Uri object
     * @return boolean
     */
    public static boolean isFileUri(Uri uri) {
        // A null uri yields a null scheme, so the result is false rather than an exception.
        return ContentResolver.SCHEME_FILE.equals(getUriScheme(uri));
    }

    public static ArrayList<ResultBean> getCachedResults() {
        // There is no default here, so callers get whatever Hawk returns for a key that was never
        // stored, and the cast to the list type is unchecked.
        return Hawk.get("result");
    }

    /**
     * put key-value to SharedPreferences file
     *
     * @param context context
     * @param key   key
     * @param data  value
     */
    public static void putSharedData(Context context, String key, Object data) {
        // Writes go to the same private preferences file that getSharedData reads, so both sides
        // must agree on the value type used for each key.
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)
                .edit();
        // A null value goes through putString, and for SharedPreferences a null string removes the
        // key.
        if (data == null || data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // Any other type is stored as its toString text, so it can only be read back through a
            // String default.
            editor.putString(key, data.toString());
        }
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * get value from SharedPreferences file, typed after the default value
     *
     * @param context      context
     * @param key          key
     * @param defaultValue default value
     * @return the stored value, or null for an unsupported default type
     */
    public static Object getSharedData(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The type of the default picks the getter, and a null default reads as a String. If the
        // stored value has another type, SharedPreferences throws ClassCastException.
        if (defaultValue == null || defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        }
        if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        }
        if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        // Defaults of any other type, such as Double, return null without reading the stored
        // value.
        return null;
    }

    /**
     * Checks if given http method has body
     *
     * @param method the method param
     * @return boolean
     */
    public static boolean methodHasBody(String method) {
        // The comparison is exact and case-sensitive, and a null method throws
        // NullPointerException.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    //region logger

    /**
     * Prints debug log.
     *
     * @param msg the msg
     */
    public static void logDebug(String msg) {
        // Output depends on the Tiny instance's debug flag and is written at error level under a
        // fixed tag.
        if (Tiny.getInstance().isDebug()) {
            Log.e("tiny", msg);
        }
    }
    // end region

    /**
     * Sets an {@link android.view.View}'s background.
     *
     * @param view       The {@link android.view.View} to change background.
     * @param background the {@link Drawable} to set as the background.
     */
    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }


    /**
     * When the source is Callable, its value is read synchronously, the observer is served fully
     * here, and the method returns true. Otherwise it returns false and the caller must subscribe
     * normally. A null value completes the observer empty. A failure in the call or in the mapper
     * is sent as onError. If the mapped source is itself Callable, its single value is emitted
     * through a ScalarDisposable instead of a real subscription.
     */
    public static <T, R> boolean tryScalarSubscribe(ObservableSource<T> source,
                                                    Observer<? super R> observer,
                                                    Function<? super T,
                                                            ? extends ObservableSource<? extends R>> mapper) {
        if (source instanceof Callable) {
            T t;
            try {
                t = ((Callable<T>) source).call();
            } catch (Throwable ex) {
                // Fatal errors are rethrown before the observer is told, so VM errors never become
                // an onError signal.
                throwIfFatal(ex);
                EmptyDisposable.error(ex, observer);
                return true;
            }
            // A null from the callable means an empty source, so the observer just completes.
            if (t == null) {
                EmptyDisposable.complete(observer);
                return true;
            }

            ObservableSource<? extends R> r;

            try {
                r = mapper.apply(t);
                // A null mapped source becomes a NullPointerException, which the catch below sends
                // as onError.
                io.reactivex.internal.functions.ObjectHelper.requireNonNull(r,
                        "The mapper returned a null ObservableSource");
            } catch (Throwable ex) {
                throwIfFatal(ex);
                EmptyDisposable.error(ex, observer);
                return true;
            }

            if (r instanceof Callable) {
                R u;

                try {
                    u = ((Callable<R>) r).call();
                } catch (Throwable ex) {
                    throwIfFatal(ex);
                    EmptyDisposable.error(ex, observer);
                    return true;
                }

                if (u == null) {
                    EmptyDisposable.complete(observer);
                    return true;
                }
                // onSubscribe must come before run. run emits u and then completes, unless the
                // observer has already disposed it.
                ObservableScalarXMap.ScalarDisposable<R> sd = new ObservableScalarXMap.ScalarDisposable<R>(observer, u);
                observer.onSubscribe(sd);
                sd.run();
            } else {
                // A mapped source that is not scalar is subscribed directly, so the observer sees
                // its full sequence.
                r.subscribe(observer);
            }

            return true;
        }
        return false;
    }


    public static long nowIfNonPositive(long value) {
        // Zero or negative timestamps become the current wall-clock time in milliseconds. For
        // example, 0 becomes System.currentTimeMillis(), while 1500 stays 1500.
        return value <= 0 ? System.currentTimeMillis() : value;
    }

    public static String getFileSizeText(String path) {
        // Folders are summed recursively and files are measured. A missing path is created as an
        // empty file by getFileLength. If an exception is thrown, s stays 0 and the text is "0B".
        long s = 0;
        File file = new File(path);
        try {
            if (file.isDirectory()) {
                s = getFolderSize(file);
            } else {
                s = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(s);
    }


    /**
     * @param filePath 文件路径
     * @param unit     获取大小的单位(1=B,2=KB,3=MB,4=GB)
     * @return double值的文件大小
     */
    public static double getFileSizeInUnit(String filePath, int unit) {
        // Measures the same way as getFileSizeText but returns a number in the chosen unit. The
        // outer catch turns any other Throwable into 0.
        try {
            long s = 0;
            File f = new File(filePath);
            try {
                if (f.isDirectory()) {
                    s = getFolderSize(f);
                } else {
                    s = getFileLength(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("获取文件大小", "获取失败!");
            }
            return formatSizeAs(s, unit);
        } catch (Throwable ignored) {
        }
        return 0d;
    }

    /**
     * @param fileSize 文件大小（字节）
     * @param unit     要转换的单位（1=B,2=KB,3=MB,4=GB）
     * @return 转换后的大小，单位无效时为0
     */

    public static double formatSizeAs(long fileSize, int unit) {
        // The value is rounded to two decimals by formatting and parsing it back. For example,
        // 1536 bytes in unit 2 gives 1.5. Any other unit gives 0. The point is fixed so that the
        // text parses back in any locale.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double doubleValue;

        switch (unit) {
            case 1:
                doubleValue = Double.valueOf(df.format((double) fileSize));
                break;
            case 2:
                doubleValue = Double.valueOf(df.format((double) fileSize / 1024));
                break;
            case 3:
                doubleValue = Double.valueOf(df.format((double) fileSize / 1048576));
                break;
            case 4:
                doubleValue = Double.valueOf(df.format((double) fileSize / 1073741824));
                break;
            default:
                doubleValue = 0d;
                break;
        }
        return doubleValue;
    }

    /**
     * @param fileSize 文件大小（字节）
     * @return 带单位(B/KB/MB/GB)的文件大小文本
     */
    public static String formatFileSize(long fileSize) {
        // Uses the default locale's symbols, so the decimal mark may be a comma. For example, 1536
        // bytes gives "1.50KB" and 5242880 bytes gives "5.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero returns early because the "#.00" pattern would format it as ".00".
        if (fileSize == 0L) {
            return "0B";
        }
        String sizeText;
        if (fileSize < 1024L) {
            sizeText = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576L) {
            sizeText = df.format((double) fileSize / 1024.0) + "KB";
        } else if (fileSize < 1073741824L) {
            sizeText = df.format((double) fileSize / 1048576.0) + "MB";
        } else {
            sizeText = df.format((double) fileSize / 1073741824.0) + "GB";
        }
        return sizeText;
    }

    /**
     * 获取文件大小；文件不存在时会创建它并返回0
     */
    public static long getFileLength(File file) throws Exception {
        long size;
        if (file.exists()) {
            // The size comes from the channel of an opened stream. try-with-resources closes the
            // stream even if size() throws.
            try (FileInputStream inputStream = new FileInputStream(file)) {
                size = inputStream.getChannel().size();
            }
        } else {
            // createNewFile may throw IOException, for example when the parent folder is absent,
            // and callers see it through the throws clause.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
            size = 0L;
        }
        return size;
    }

    /**
     * 递归获取文件夹大小
     */
    public static long getFolderSize(File dir) throws Exception {
        File[] files = dir.listFiles();
        long size = 0L;
        // Subfolders recurse and files go through getFileLength, so each folder level adds one
        // stack frame.
        for (int i = 0; i < files.length; i++) {
            size = (files[i].isDirectory() ? getFolderSize(files[i]) : getFileLength(files[i])) + size;
        }
        return size;
    }


    public static boolean isEmptyDrawable(Drawable drawable) {
        // A ColorDrawable counts as empty only when its color is 0, which is fully transparent.
        // Any other drawable type counts as non-empty.
        return drawable == null || drawable instanceof ColorDrawable && ((ColorDrawable) drawable).getColor() == 0;
    }

    /**
     * Linearly interpolates each ARGB channel from {@code color1} towards {@code color2}
     * by the given {@code ratio}.
     */
    public static int blendColors(float ratio, int color1, int color2) {
        // Each channel is taken out as 0..255 before mixing. For example, ratio 0.5 from
        // 0xFF000000 to 0xFFFFFFFF keeps alpha 255 and gives each color 0 + (int)(255 * 0.5) =
        // 127, so the result is 0xFF7F7F7F.
        final int startA = (color1 >> 24) & 0xFF;
        final int startR = (color1 >> 16) & 0xFF;
        final int startG = (color1 >> 8) & 0xFF;
        final int startB = color1 & 0xFF;
        // The int cast truncates toward zero. ratio is expected in 0..1, and outside that range a
        // channel can leave 0..255 and spill into the neighboring bits.
        return (startA + (int) ((((color2 >> 24) & 0xFF) - startA) * ratio)) << 24
                | (startR + (int) ((((color2 >> 16) & 0xFF) - startR) * ratio)) << 16
                | (startG + (int) ((((color2 >> 8) & 0xFF) - startG) * ratio)) << 8
                | (startB + (int) (ratio * ((color2 & 0xFF) - startB)));
    }

    /**
     * Tint a {@link Drawable} with the given color.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // The drawable passed in is changed and returned as the same object. SRC_IN keeps its
        // alpha shape and fills it with the color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        // AppCompatResources also inflates vector drawables on platform versions without native
        // support.
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, id);
    }

    /**
     * Walks the context wrappers up to an Activity, falling back to the tracked top activity.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        int depth = 0;
        // Unwraps one ContextWrapper per step, and a context that is not a wrapper ends the loop.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // The cap stops the walk after 21 unwrap steps, so a chain that never ends cannot loop
            // forever.
            if (depth > 20) {
                // The fallback activity comes from ActivityProvider, not from the given context's
                // chain.
                return ActivityProvider.Holder.INSTANCE.getTopActivity();
            }
            context = ((ContextWrapper) context).getBaseContext();
            depth++;
        }
        return ActivityProvider.Holder.INSTANCE.getTopActivity();
    }

    /**
     * Scale animation around the view center, growing from 0 when {@code show} is true
     * and shrinking to 0 otherwise.
     */
    public static Animation createScaleAnimation(boolean show) {
        float fromX = show ? 0.0F : 1.0F;
        float toX = show ? 1.0F : 0.0F;
        float fromY = show ? 0.0F : 1.0F;
        float toY = show ? 1.0F : 0.0F;
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // The duration is fixed at 360 ms, and getAnimationDuration reads it back.
        animation.setDuration(360L);
        return animation;
    }

    public static long getAnimationDuration(Animation animation, long defaultDuration) {
        if (animation == null) {
            return defaultDuration;
        }
        long duration = animation.getDuration();
        // Only a negative duration falls back to the default, and zero is kept as a real duration.
        return duration >= 0L ? duration : defaultDuration;
    }

    /**
     * Returns the animator's duration; for a set without its own duration the longest child
     * duration is used. Falls back to {@code defaultDuration} if none is known.
     */
    public static long getAnimatorDuration(Animator animator, long defaultDuration) {
        if (animator == null) {
            return defaultDuration;
        }
        long duration;
        if (animator instanceof AnimatorSet) {
            AnimatorSet set = (AnimatorSet) animator;
            duration = set.getDuration();
            // AnimatorSet.getDuration is negative when no duration was set on the set itself. The
            // loop then takes the largest child duration, starting from that negative value, so
            // for example children of 200 and 300 give 300. Child start delays are not added.
            if (duration < 0L) {
                for (Animator child : set.getChildAnimations()) {
                    duration = Math.max(duration, child.getDuration());
                }
            }
        } else {
            duration = animator.getDuration();
        }
        return duration >= 0L ? duration : defaultDuration;
    }

    /**
     * Returns the entry at {@code index}; outside the list an entry is extrapolated from the
     * nearest end by shifting it a whole step per index.
     */
    public static PositionData getPositionData(
            List<PositionData> list, int index) {
        // The list must not be empty, because both fallback branches read an end element.
        if (index >= 0 && index <= list.size() - 1) {
            return list.get(index);
        }
        PositionData result = new PositionData();
        PositionData reference;
        // A negative index keeps its value, so the shift goes left. For example, -2 moves two
        // widths before the first entry.
        if (index < 0) {
            reference = list.get(0);
        } else {
            // index becomes the distance past the last element. For example, size 5 and index 7
            // gives 7 - 5 + 1 = 3.
            index = index - list.size() + 1;
            reference = list.get(list.size() - 1);
        }
        // Four fields are shifted by index times reference.width(). The other four are copied
        // unchanged.
        result.mLeft = reference.width() * index + reference.mLeft;
        result.mTop = reference.mTop;
        result.mRight = reference.width() * index + reference.mRight;
        result.mBottom = reference.mBottom;
        result.mContentLeft = reference.width() * index + reference.mContentLeft;
        result.mContentTop = reference.mContentTop;
        result.mContentRight = reference.width() * index + reference.mContentRight;
        result.mContentBottom = reference.mContentBottom;
        return result;
    }

    //region bitmap

    public static Bitmap centerCropBitmap(Bitmap bitmap, int destWidth, int destHeight, boolean isRecycle) {
        // Scales the bitmap so it covers the target in both directions, then cuts the centered
        // destWidth by destHeight window out of it. Intermediate bitmaps are recycled, and the
        // caller's bitmap is recycled only when isRecycle is true.
        Bitmap convertBmp = bitmap;
        Matrix matrix = new Matrix();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float destWidthf = destWidth;
        float destHeightf = destHeight;
        // Compares aspect ratios: a source wider than the target is scaled to match the height,
        // otherwise the width. For example, 400x200 to 100x100 gives 2 > 1, scale = 100 / 200 =
        // 0.5, and a 200x100 result.
        if (bitmapWidth / bitmapHeight > destWidthf / destHeightf) {
            float scale = destHeightf / bitmapHeight;
            // A scale from 0.9 to 1 skips the matrix, so a slightly larger source is cropped as it
            // is instead of being resampled.
            if (scale < 0.9f || scale > 1f) {
                matrix.setScale(scale, scale);
            } else {
                matrix = null;
            }
        } else {
            float scale = destWidthf / bitmapWidth;
            if (scale < 0.9f || scale > 1f) {
                matrix.setScale(scale, scale);
            } else {
                matrix = null;
            }
        }
        if (matrix != null) {
            convertBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The source is recycled only when a new scaled copy exists. When scaling was skipped,
        // convertBmp is the source and must survive for the crop.
        if (isRecycle && convertBmp != bitmap) {
            bitmap.recycle();
        }
        // The crop offset is half the excess on each axis, clamped at 0. For example, 200x100
        // cropped to 100x100 starts at x = 50, y = 0.
        int width = Math.max(0, convertBmp.getWidth() - destWidth);
        int height = Math.max(0, convertBmp.getHeight() - destHeight);
        Bitmap resultBitmap = Bitmap.createBitmap(convertBmp, width / 2, height / 2, destWidth, destHeight);
        // createBitmap may return the same object when the window covers all of it. The
        // intermediate is recycled only if it is not the result, and the caller's source only when
        // isRecycle allows.
        if (resultBitmap != convertBmp) {
            if (isRecycle || convertBmp != bitmap) {
                convertBmp.recycle();
            }
        }
        return resultBitmap;
    }

    /**
     * Decodes a raw resource at the given sample size and config. applyResourceRotation then opens
     * the resource a second time to read its EXIF orientation. The first stream is closed in
     * finally, and errors on close are ignored.
     */
    public static Bitmap decodeResourceSampled(int resourceId, int inSampleSize, Tiny.BitmapCompressOptions options) throws Exception {
        InputStream inputStream = null;
        Resources resources = Tiny.getInstance().getApplication().getResources();
        try {
            inputStream = resources.openRawResource(resourceId, new TypedValue());
            BitmapFactory.Options opts = BitmapOptionsFactory.createDecodeOptions();
            opts.inPreferredConfig = options.config;
            opts.inSampleSize = inSampleSize;
            Bitmap srcData = BitmapFactory.decodeStream(inputStream, null, opts);
            return applyResourceRotation(srcData, resourceId);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null for empty input, for bytes whose bounds cannot be read, or for a failed decode.
     * The larger side is first brought near scaleSize by a power-of-two sample, then scaled down
     * exactly, then center-cropped when both target sides are set. When finalOptions is null,
     * default options are used.
     */
    public static Bitmap compressBytes(byte[] rawData, Tiny.BitmapCompressOptions finalOptions, boolean isImageCompress) {
        if (rawData == null || rawData.length == 0) {
            return null;
        }
        if (finalOptions == null) {
            finalOptions = new Tiny.BitmapCompressOptions();
        }
        Pair<Integer, Integer> size = null;
        BitmapFactory.Options boundsOptions = BitmapOptionsFactory.createBoundsOptions();
        BitmapFactory.decodeByteArray(rawData, 0, rawData.length, boundsOptions);
        // BitmapFactory leaves outWidth and outHeight at -1 when it cannot read the header, and
        // that ends the call with null.
        if (boundsOptions.outWidth != -1 && boundsOptions.outHeight != -1) {
            size = Pair.create(boundsOptions.outWidth, boundsOptions.outHeight);
        }
        if (size == null) {
            return null;
        }
        int width = size.first, height = size.second;
        int destWidth = finalOptions.width, destHeight = finalOptions.height;
        // 依据手机屏幕尺寸适当的缩放到小于等于1280
        Pair<Integer, Integer> screen = BitmapOptionsFactory.getScreenSize();
        // Cropping applies only when both target sides are positive.
        boolean centerCrop = destWidth > 0 && destHeight > 0;
        int scaleSize;
        Bitmap bitmap;
        // This branch runs only for image compression when both values from getScreenSize are
        // below the baseline, which is 1280 when unset. Without a crop it targets the second
        // screen value, and the other branch targets the baseline. For example, with baseline 0
        // and screen 720x1200 the target is 1200. With a 300x400 crop, either branch gives
        // min(1280, 400) = 400.
        if (isImageCompress && screen.second < (finalOptions.baseline > 0 ? finalOptions.baseline : 1280)
                && screen.first < (finalOptions.baseline > 0 ? finalOptions.baseline : 1280)) {
            if (centerCrop) {
                int baseline = finalOptions.baseline > 0 ? finalOptions.baseline : 1280;
                scaleSize = Math.min(baseline, Math.max(destWidth, destHeight));
            } else {
                scaleSize = screen.second;
            }
            bitmap = CompressUtils.decodeSampled(rawData, CompressUtils.calculateSampleSize(width, height, scaleSize), finalOptions);
            bitmap = scaleBitmapToMax(bitmap, scaleSize, true);

        } else {
            if (centerCrop) {
                int baseline = finalOptions.baseline > 0 ? finalOptions.baseline : 1280;
                scaleSize = Math.min(baseline, Math.max(destWidth, destHeight));
            } else {
                scaleSize = finalOptions.baseline > 0 ? finalOptions.baseline : 1280;
            }
            bitmap = CompressUtils.decodeSampled(rawData, CompressUtils.calculateSampleSize(width, height, scaleSize), finalOptions);
            bitmap = scaleBitmapToMax(bitmap, scaleSize, true);
        }

        if (bitmap == null) {
            return null;
        }
        if (centerCrop) {
            // The crop runs on the already scaled bitmap and recycles it, because isRecycle is
            // true.
            bitmap = centerCropBitmap(bitmap, destWidth, destHeight, true);
        }
        return bitmap;
    }

    /**
     * Returns scale (fit max) bitmap.
     *
     * @param bitmap    input
     * @param dstMax    final bitmap max size
     * @param isRecycle recycle input bitmap
     */
    public static Bitmap scaleBitmapToMax(Bitmap bitmap, int dstMax, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        }
        int src_width = bitmap.getWidth();
        int src_height = bitmap.getHeight();
        // Only the larger side is compared, so the aspect ratio is kept. For example, 4000x3000
        // with dstMax 1280 gives scale 0.32 and a 1280x960 result.
        int src_max = Math.max(src_width, src_height);
        Bitmap resizeBitmap = null;
        if (src_max > dstMax) {
            Matrix matrix = new Matrix();
            // 设置缩放比例
            float scale = ((float) dstMax) / src_max;
            matrix.postScale(scale, scale);
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, src_width, src_height, matrix, true);
            if (isRecycle) {
                bitmap.recycle();
            }
        } else {
            // A bitmap already within dstMax comes back as the same object and is never recycled.
            resizeBitmap = bitmap;
        }
        return resizeBitmap;
    }


    /**
     * Reads the whole raw resource into memory only to get its EXIF orientation. Any failure is
     * printed, and srcData is returned unrotated.
     */
    public static Bitmap applyResourceRotation(Bitmap srcData, int resourceId) {
        InputStream inputStream = null;
        Resources resources = Tiny.getInstance().getApplication().getResources();
        try {
            inputStream = resources.openRawResource(resourceId, new TypedValue());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (-1 != (n = inputStream.read(buffer))) {
                output.write(buffer, 0, n);
            }
            output.close();
            if (ExifOrientation.hasOrientation(output.toByteArray())) {
                int orientation = ExifOrientation.getOrientation(output.toByteArray());
                // rotateBitmap recycles srcData when it rotates, so callers must use the returned
                // bitmap.
                srcData = rotateBitmap(srcData, orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return srcData;
    }

    /**
     * Returns the rotated Bitmap from the original Bitmap and orientation in ExifInterface.
     *
     * @param original The original Bitmap.
     * @param rotate   A rotation value in degree. Only 90, 180 and 270 are valid.
     * @return The rotated Bitmap or the original Bitmap if the rotation is not necessary
     * (i.e., when degree is neither 90, 180 nor 270, such as {@code ExifInterface.ORIENTATION_NORMAL}).
     */
    public static Bitmap rotateBitmap(Bitmap original, int rotate) {
        if (original == null || original.isRecycled()) {
            return original;
        }

        // Any other value, including 0 and negative angles, returns the input unchanged.
        if (rotate != 90 && rotate != 180 && rotate != 270) {
            return original;
        }

        Matrix matrix = new Matrix();
        // The rotation is about the center with filtering. createBitmap sizes the result to the
        // rotated bounds, so 90 and 270 swap width and height.
        matrix.setRotate(rotate, original.getWidth() / 2, original.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        // After a rotation the input is recycled, so a caller still holding it must switch to the
        // returned bitmap.
        original.recycle();
        return rotatedBitmap;
    }

    /**
     * Decodes at the given sample size and preferred config, then applies the EXIF orientation
     * read from the same bytes when one is present. options must not be null.
     */
    public static Bitmap decodeSampled(byte[] rawData, int inSampleSize, Tiny.BitmapCompressOptions options) {
        BitmapFactory.Options opts = BitmapOptionsFactory.createDecodeOptions();
        opts.inPreferredConfig = options.config;
        opts.inSampleSize = inSampleSize;
        Bitmap srcData = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, opts);
        if (ExifOrientation.hasOrientation(rawData)) {
            int orientation = ExifOrientation.getOrientation(rawData);
            srcData = rotateBitmap(srcData, orientation);
        }
        return srcData;
    }

    /**
     * Returns the largest power of two whose doubling would bring the larger side below
     * {@code dstSize} times that doubling.
     */
    public static int calculateSampleSize(int width, int height, int dstSize) {
        // The result s satisfies dstSize * s <= max < dstSize * 2s, or is 1 when max < 2 *
        // dstSize. The decoded larger side therefore stays at or above dstSize for the exact scale
        // that follows. For example, max 4000 and dstSize 1280: 4000 < 2560 is false, 4000 < 5120
        // is true, so the result is 2. dstSize must be positive.
        int max = Math.max(width, height);
        int exponent = 1;
        int sampleSize = 1;
        while (true) {
            int next = (int) Math.pow(2.0, exponent);
            if (max < dstSize * next) {
                return sampleSize;
            }
            exponent++;
            sampleSize = next;
        }
    }
    // end region

    public static String getCompressedPath(String srcPath, String namePrefix) {
        // A null or empty source path returns null.
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        }
        File f = new File(srcPath);
        // namePrefix is joined directly in front of the file name, with no separator. For example,
        // "/a/b.jpg" with "small_" becomes DCIM/compress/small_b.jpg.
        String filename = namePrefix + f.getName();
        // Only builds the path. The folder is created by getCompressDir, not here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "compress" + File.separator + filename;
    }

    /**
     * Inserts nothing when the file is missing. A non-positive time becomes now and fills the
     * modified, added and taken columns, and duration is added only when it is positive.
     */
    public static void insertVideoToMediaStore(Context context, String compressVideoPath, long newModified, long duration) {
        File compressedFile = new File(compressVideoPath);
        if (!compressedFile.exists()) {
            return;
        }
        newModified = nowIfNonPositive(newModified);
        ContentValues values = buildMediaValues(compressVideoPath, newModified);
        values.put(MediaStore.Video.Media.DATE_TAKEN, newModified);
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        // The check runs on the lowercased path without a dot, so any name ending in mp4 or mpeg4
        // matches. Unknown endings fall back to video/mp4, the same as mp4.
        String path = compressVideoPath.toLowerCase();
        if (path.endsWith("mp4") || path.endsWith("mpeg4")) {
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        } else if (path.endsWith("3gp")) {
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gp");
        } else {
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        }
        ContentResolver resolver = context.getContentResolver();
        // insert returns the new row's uri, and this method does not keep it.
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Fills the columns shared by images and videos from the file itself. SIZE is the file's
     * current length, so the file must be fully written before this call.
     */
    public static ContentValues buildMediaValues(String compressVideoPath, long newModified) {
        ContentValues values = new ContentValues();
        File compressedFile = new File(compressVideoPath);

        newModified = nowIfNonPositive(newModified);
        values.put(MediaStore.MediaColumns.TITLE, compressedFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, compressedFile.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, newModified);
        values.put(MediaStore.MediaColumns.DATE_ADDED, newModified);
        values.put(MediaStore.MediaColumns.DATA, compressedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, compressedFile.length());
        return values;
    }

    /**
     * Content uris are resolved by querying the DATA column of the first row, and file uris give
     * their own path. Other schemes and a null uri give null.
     */
    public static String getRealPathFromUri(Uri srcUri) {
        String srcPath = null;
        if (CompressUtils.isContentUri(srcUri)) {
            Cursor cursor = Tiny.getInstance().getApplication().getContentResolver().query(srcUri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    srcPath = cursor.getString(idx);
                } finally {
                    // The cursor is closed in finally even if reading the column throws.
                    cursor.close();
                }
            }
        } else if (isFileUri(srcUri)) {
            srcPath = srcUri.getPath();
        }
        return srcPath;
    }

    /**
     * Get compress dir  公共路径
     *
     * @return dir
     */
    public static File getCompressDir() {
        // mkdir creates only the last path level and its result is not checked, so callers get the
        // File whether or not it exists.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator +"compress");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Computes the output video size for the codec's profile as {width, height, bitRate},
     * with both dimensions rounded up to a multiple of 16.
     */
    public static int[] computeVideoSize(int width, int height, CodecEnum codec) {
        // A null codec gives null.
        if (codec == null) {
            return null;
        }
        int profile = codec.profile;
        int[] size;
        // Scaling happens only when the shorter side is larger than the profile. The shorter side
        // then becomes the profile and the other side keeps the aspect ratio. For example,
        // 1920x1080 with profile 720 gives 1280x720 and bit rate 1280 * 720 * 5 = 4608000. Equal
        // sides are never scaled.
        if (width < height && profile < width || height < width && profile < height) {
            if (width < height) {
                int scaledHeight = (int) (profile * 1.0F * height / width);
                size = new int[]{profile, scaledHeight, profile * scaledHeight * 5};
            } else {
                int scaledWidth = (int) (profile * 1.0F * width / height);
                size = new int[]{scaledWidth, profile, scaledWidth * profile * 5};
            }
        } else {
            size = new int[]{width, height, width * height * 5};
        }
        // Each side is rounded up to a multiple of 16 and the bit rate recomputed. For example,
        // 1920x1080 with no scaling gives height 1088 and bit rate 1920 * 1088 * 5 = 10444800.
        if (size[1] % 16 != 0) {
            int padding = 16 - size[1] % 16;
            size[1] += padding;
            size[2] = size[0] * size[1] * 5;
        }
        if (size[0] % 16 != 0) {
            int padding = 16 - size[0] % 16;
            size[0] += padding;
            size[2] = size[0] * size[1] * 5;
        }
        return size;
    }

    /**
     * Removes a media file from the MediaStore and deletes it; other files are only deleted.
     */
    public static void deleteMediaFile(Context context, File file) {
        // Directories and missing paths are ignored, because isFile is false for both.
        if (file.isFile()) {
            String path = file.getPath().toLowerCase();
            // The type is chosen from the lowercased path, but the query uses the original path,
            // matched exactly against _data.
            String[] selectionArgs = new String[]{file.getPath()};
            // For media types the file is deleted only when the MediaStore removed at least one
            // row. Otherwise the file stays and an error is logged.
            if (path.endsWith(".mp4")) {
                if (context.getContentResolver()
                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", selectionArgs) > 0) {
                    file.delete();
                } else {
                    Log.e("deleteMedia", "删除文件失败");
                }
            } else if (!path.endsWith(".mp3") && !path.endsWith(".m4a") && !path.endsWith(".aac")) {
                if (!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".bmp")) {
                    file.delete();
                } else if (context.getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", selectionArgs) > 0) {
                    file.delete();
                } else {
                    Log.e("deleteMedia", "删除文件失败");
                }
            } else if (context.getContentResolver()
                    .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", selectionArgs) > 0) {
                file.delete();
            } else {
                Log.e("deleteMedia", "删除文件失败");
            }
        }
    }

    /**
     * Builds the same shared columns as the video insert and adds the taken time, an orientation
     * of 0 and a MIME type. Nothing is inserted when the file is missing.
     */
    public static void insertImageToMediaStore(Context context, String compressImagePath, long newModified) {
        File compressedFile = new File(compressImagePath);
        if (!compressedFile.exists()) {
            return;
        }

        newModified = nowIfNonPositive(newModified);
        ContentValues values = buildMediaValues(compressImagePath, newModified);
        values.put(MediaStore.Images.Media.DATE_TAKEN, newModified);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        String path = compressImagePath.toLowerCase();
        // Unknown endings default to image/jpeg, the same as jpg.
        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        } else if (path.endsWith("png")) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        } else if (path.endsWith("gif")) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        } else {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        }
        // The insert goes through the application context's resolver, so it does not depend on the
        // given context staying alive.
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }




    /**
     * connect only starts binding to the scanner service. What happens once connected is left to
     * the SingleFileScanner client built with the path and type.
     */
    public static void scanMediaFile(Context context,String path , String mimeType) {
        mediaScanner = (new MediaScannerConnection(context, new SingleFileScanner(path, mimeType)));
        mediaScanner.connect();
    }


    /**
     * Check if the given Uri is a content uri.
     *
     * @param uri the Uri object
     * @return boolean
     */
    public static boolean isContentUri(Uri uri) {
        // A null uri yields a null scheme, so the result is false.
        return ContentResolver.SCHEME_CONTENT.equals(getUriScheme(uri));
    }

    /**
     * Get Uri Scheme.
     *
     * @param uri
     * @return String scheme
     */
    public static String getUriScheme(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    /**
     * Returns the url's path, followed by "?" and the query when there is one.
     */
    public static String requestPath(HttpUrl url) {
        // The path stays encoded while query() is decoded. For example, /a/b with x=1 gives
        // "/a/b?x=1", and a url with no query gives just "/a/b".
        String path = url.encodedPath();
        String query = url.query();
        return query != null ? path + "?" + query : path;
    }

    /**
     * Delivers the result to the callback on the main thread.
     */
    public static <T> void postResult(T result, CompressRequest<T> request, Throwable error) {
        // A null request drops the result without posting anything.
        if (request == null) {
            return;
        }
        Handler handler = mainHandler;
        // The handler is rebuilt when missing or not bound to the main thread, so callbacks run
        // there. Concurrent first calls may each build one, and every such handler posts to the
        // same main thread.
        if (handler == null || handler.getLooper().getThread() != Looper.getMainLooper().getThread()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // ResultDispatcher gets both the result and the error and runs later on the main thread,
        // not during this call.
        mainHandler.post(new ResultDispatcher(request, result, error));
    }

    //region utils

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T requireNonNullMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * A null list and an empty list return fixed messages. Nested lists are rendered recursively,
     * without the separator that plain items get. For example, [1, 2] gives "\n{\n 1 ,\n 2 ,\n }".
     */
    public static String listToString(List list) {
        if (list == null) {
            return "list is null";
        }
        if (list.isEmpty()) {
            return "list is empty";
        }
        StringBuilder builder = new StringBuilder().append("\n").append("{\n ");
        for (Object item : list) {
            if (item instanceof List) {
                builder.append(listToString((List) item));
                continue;
            }
            builder.append(String.valueOf(item));
            builder.append(" ,\n ");
        }
        return builder.append("}").toString();
    }

    /**
     * Rounds the value up to the next power of two.
     */
    public static int roundToPowerOfTwo(int value) {
        // Subtracting 1 makes exact powers map to themselves. For example, 8 becomes 7 with 29
        // leading zeros and 1 << 3 = 8, while 9 becomes 8 with 28 and 1 << 4 = 16. The input must
        // be from 1 to 2^30.
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }
    // end region

    //region rx

    public static void reportDoubleSubscribe(Class<?> enclosingClass) {
        // ProtocolViolationException is an IllegalStateException, so reportUndeliverable passes it
        // on without wrapping it.
        reportUndeliverable(new ProtocolViolationException("It is not allowed to subscribe with a(n) " + enclosingClass.getName() +
                " multiple times. Please create a fresh instance of " + enclosingClass.getName() +
                " and subscribe that to the target source instead."));
    }

    /**
     * Rethrows errors that must never be swallowed.
     */
    public static void throwIfFatal(Throwable t) {
        // Everything that is not one of these three types returns normally, so the caller can
        // route it as an ordinary error.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    public static <T, U, R> R applyBiFunction(io.reactivex.functions.BiFunction<T, U, R> biFunction,
                                                         T t, U u) {
        try {
            // ExceptionHelper.wrapOrThrow rethrows an Error and returns a RuntimeException as it
            // is. It wraps a checked exception in a new RuntimeException, which is then thrown.
            return biFunction.apply(t, u);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    public static <T> Observable<T> applyObservableAssemblyHook(Observable<T> source) {
        // The volatile field is read once into a local, so a concurrent change cannot split this
        // call. Without a hook the source returns unchanged. Otherwise the hook's result replaces
        // it through an unchecked cast, so a hook must return an Observable.
        Function f = observableAssemblyHook;
        if (f != null) {
            Object result;
            try {
                result = f.apply(source);
            } catch (Throwable ex) {
                throw ExceptionHelper.wrapOrThrow(ex);
            }
            source = (Observable) result;
        }
        return source;
    }



    /**
     * Read by applyScheduleHook for each Runnable, and volatile for the same reason as the other
     * hooks.
     */
    public static volatile Function<? super Runnable, ? extends Runnable> scheduleHook;

    public static Runnable applyScheduleHook(Runnable run) {
        // A null runnable fails with "run is null" even when no hook is set.
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(run, "run is null");
        Function<? super Runnable, ? extends Runnable> f = scheduleHook;
        if (f == null) {
            return run;
        }
        Runnable result;
        try {
            // The hook's result is returned as it is, without a null check.
            result = f.apply(run);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
        return result;
    }


    public static void reportUndeliverable(Throwable error) {
        Consumer<? super Throwable> ecallback = errorConsumer;

        // Null becomes a NullPointerException. The listed types are passed on as they are, and any
        // other error is wrapped in UndeliverableException. For example, an IOException reaches
        // the consumer as an UndeliverableException with the IOException as its cause.
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else {
            if (!(error instanceof OnErrorNotImplementedException
                    || error instanceof MissingBackpressureException
                    || error instanceof IllegalStateException
                    || error instanceof NullPointerException
                    || error instanceof IllegalArgumentException
                    || error instanceof CompositeException)) {
                error = new UndeliverableException(error);
            }
        }

        // If the consumer itself throws, its exception goes to the thread's handler first, and
        // then the original error is printed and sent there too.
        if (ecallback != null) {
            try {
                ecallback.accept(error);
                return;
            } catch (Throwable ex) {
                ex.printStackTrace();
                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, ex);
            }
        }

        error.printStackTrace();
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, error);    }



    /**
     * Atomically adds the positive value n to the requested value in the AtomicLong and
     * caps the result at Long.MAX_VALUE.
     *
     * @param requested the atomic long keeping track of requests
     * @param n         the delta requested, must be positive
     * @return the previous value
     */
    public static long addRequestedCapped(AtomicLong requested, long n) {
        // Compare-and-set loop that re-reads and retries whenever another thread changed the value
        // in between. Once the count reaches Long.MAX_VALUE it never changes again, and MAX_VALUE
        // is returned.
        for (; ; ) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = addRequestedCapped(r, n);
            if (requested.compareAndSet(r, u)) {
                return r;
            }
        }
    }

    /**
     * Works like the AtomicLong version of addRequestedCapped but also treats Long.MIN_VALUE as
     * fixed, returning it without an update. On success it returns the value from before the add.
     */
    public static long addRequestedSaturating(AtomicLong requested, long n) {
        for (;;) {
            long current = requested.get();
            if (current == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long updated = addRequestedCapped(current, n);
            if (requested.compareAndSet(current, updated)) {
                return current;
            }
        }
    }

    /**
     * Adds the two values and caps the result at Long.MAX_VALUE.
     *
     * @param r the current value
     * @param n the delta to add, must be positive
     * @return the result or Long.MAX_VALUE if overflow
     */
    public static long addRequestedCapped(long r, long n) {
        // Overflow wraps to a negative number, which is replaced by MAX_VALUE. For example,
        // MAX_VALUE - 1 plus 5 wraps negative and gives MAX_VALUE. With r and n non-negative,
        // overflow is the only way u can be negative.
        long u = r + n;
        if (u < 0) {
            u = Long.MAX_VALUE;
        }
        return u;
    }

    /**
     * Multiplies the two values and caps the result at Long.MAX_VALUE on overflow.
     */
    public static long multiplyCap(long a, long b) {
        long u = a * b;
        // For non-negative operands the division check runs only when one of them is 2^31 or more,
        // since two smaller values cannot overflow a long. For example, 2^32 * 2^32 wraps to 0,
        // and 0 / 2^32 != 2^32, so the result is MAX_VALUE.
        if ((a | b) >>> 31 != 0L && u / a != b) {
            return Long.MAX_VALUE;
        }
        return u;
    }

    /**
     * Atomically subtract the given number (positive, not validated) from
     * the value of the field updater and cap result at a minimum of 0.
     *
     * @param requested the atomic long keeping track of requests
     * @param n         the delta to subtract
     * @return value after subtraction or zero
     */
    public static long producedChecked(AtomicLong requested, long n) {
        // Each retry re-reads the count, and Long.MIN_VALUE and Long.MAX_VALUE are returned
        // without being decremented. Producing more than was requested is reported and the count
        // is clamped at 0. For example, r = 3 and n = 5 reports "More produced than requested: -2"
        // and stores 0.
        for (; ; ) {
            long r = requested.get();
            if (r == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = r - n;
            if (u < 0) {
                reportUndeliverable(new IllegalStateException("More produced than requested: " + u));
                u = 0;
            }
            if (requested.compareAndSet(r, u)) {
                return u;
            }
        }
    }

    /**
     * Atomically subtract the given number (positive, not validated) from
     * the value of the field updater.
     *
     * @param requested the atomic long keeping track of requests
     * @param n         the value produced
     * @return value after subtraction or zero
     */
    public static long producedBounded(AtomicLong requested, long n) {
        // Differs from producedChecked only in not treating Long.MIN_VALUE as a fixed value.
        for (; ; ) {
            long r = requested.get();
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = r - n;
            if (u < 0) {
                reportUndeliverable(new IllegalStateException("More produced than requested: " + u));
                u = 0;
            }
            if (requested.compareAndSet(r, u)) {
                return u;
            }
        }
    }

    public static <T> boolean drainQueueWithRequest(long n, org.reactivestreams.Subscriber<? super T> actual,
                                                    Queue<T> queue, AtomicLong state, io.reactivex.functions.BooleanSupplier isCancelled) {
        // The top bit of n and state is a flag and the low 63 bits are the requested count. e
        // starts with just that flag and counts emitted items, so e == n means every requested
        // item was sent. The method returns true once finished, by cancellation or completion, and
        // false when demand runs out while items remain.
        long e = n & Long.MIN_VALUE;
        for (; ; ) {

            // While demand remains, each pass checks cancellation and then polls. A null poll
            // means the queue is drained, so the subscriber completes.
            if (e != n) {
                boolean b;

                try {
                    b = isCancelled.getAsBoolean();
                } catch (Throwable ex) {
                    throwIfFatal(ex);
                    // A cancellation check that throws counts as cancelled.
                    b = true;
                }

                if (b) {
                    return true;
                }

                T v = queue.poll();

                if (v == null) {
                    actual.onComplete();
                    return true;
                }
                actual.onNext(v);
                e++;
            } else {
                boolean b;

                try {
                    b = isCancelled.getAsBoolean();
                } catch (Throwable ex) {
                    throwIfFatal(ex);
                    b = true;
                }

                if (b) {
                    return true;
                }
                // With demand used up, an empty queue still completes without waiting for more
                // requests.
                if (queue.isEmpty()) {
                    actual.onComplete();
                    return true;
                }
                // If state still equals e, no new request arrived, so the emitted count is
                // subtracted from it. If nothing remains, the loop exits. Otherwise e resets to
                // the flag alone. For example, n = flag|3 and three emitted items leave flag|0, so
                // the method returns false.
                n = state.get();
                if (n == e) {
                    n = state.addAndGet(-(e & Long.MAX_VALUE));
                    if ((n & Long.MAX_VALUE) == 0L) {
                        break;
                    }
                    e = n & Long.MIN_VALUE;
                }
                continue;
            }
        }
        return false;
    }

    /**
     * Atomically terminate the observer if there is no more work to do.
     *
     * @param actual the child observer to terminate
     * @param wip    the atomic counter representing the serialized work-in-progress state
     * @param error  the holder of the error
     */
    public static void terminateObserver(Observer<?> actual,
                                         AtomicInteger wip, AtomicThrowable error) {
        // Only the caller that moves wip from 0 sends the terminal signal. If an onNext is
        // running, wip stays raised and that emitter sends the signal when it finishes. terminate
        // returns the collected error, if any, and closes the holder.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                actual.onError(ex);
            } else {
                actual.onComplete();
            }
        }
    }

    public static <T> void emitErrorToObserver(Observer<?> observer,
                                                 Throwable ex, AtomicInteger wip, AtomicThrowable error) {
        // addThrowable fails once the holder is terminated, so an error arriving after the end
        // goes to reportUndeliverable instead of the observer.
        if (error.addThrowable(ex)) {
            // If an onNext is in progress, wip is left raised and emitNextObserver delivers the
            // error right after its onNext.
            if (wip.getAndIncrement() == 0) {
                observer.onError(error.terminate());
            }
        } else {
            reportUndeliverable(ex);
        }
    }
    public static <T> void emitNextObserver(Observer<? super T> observer,
                                              T value, AtomicInteger wip, AtomicThrowable error) {

        // Reading wip before the compareAndSet avoids an atomic write when it is busy. If wip is
        // not 0, because a signal is running or the stream has ended, the value is not delivered.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            observer.onNext(value);

            // A non-zero count after the decrement means a terminal call arrived during onNext, so
            // that signal is delivered here, right after the value.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    observer.onError(ex);
                } else {
                    observer.onComplete();
                }
            }
        }
    }
    /**
     * Subscriber form of emitErrorToObserver, with the same wip and error-holder rules.
     */
    public static <T> void emitErrorCollect(org.reactivestreams.Subscriber<?> subscriber,
                                              Throwable ex, AtomicInteger wip,  AtomicThrowable error) {
        if (error.addThrowable(ex)) {
            if (wip.getAndIncrement() == 0) {
                subscriber.onError(error.terminate());
            }
        } else {
            reportUndeliverable(ex);
        }
    }
    public static <T> void emitNextSubscriber(org.reactivestreams.Subscriber<? super T> subscriber,
                                                T value, AtomicInteger wip, AtomicThrowable error) {

        // Subscriber form of emitNextObserver. It delivers the value only when wip moves from 0 to
        // 1, and it sends a terminal signal that arrived during onNext.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.onNext(value);

            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    subscriber.onError(ex);
                } else {
                    subscriber.onComplete();
                }
            }
        }
    }

    public static <T> void drainTerminal(org.reactivestreams.Subscriber<?> subscriber, AtomicInteger wip, AtomicThrowable error) {
        // Subscriber form of terminateObserver. The first caller to raise wip from 0 sends the
        // collected error or completion.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                subscriber.onError(ex);
            } else {
                subscriber.onComplete();
            }
        }
    }
    // end region


}
