/*
 * Builds share pictures from a screen and sends them to share targets, creates new tomato and task
 * records, and schedules the tomato timer wakeup. Sharing starts in showShareDialog: it picks a
 * random quote, renders the current screen plus the quote and a QR code into a JPEG, then hands
 * that file path to one of the shareTo* methods or a system chooser. getShareTitle and
 * getShareSubtitle split a quote at its last "——"; the build*Text methods use that split to format
 * the post for each platform. Both image builders write and overwrite the same external-storage
 * file, so each new share image replaces the previous one. Timer scheduling sets an exact alarm
 * and, on Lollipop and later, a backup job for the same moment.
 */
package net.renretix.tomato.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.renrofen.libdata.account.AccountUtils;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import net.renretix.tomato.util.support.TimeUtils;

import net.renretix.tomato.R;
import net.renretix.tomato.thread.MainThread;
import net.renretix.tomato.storage.prefs.SettingsPrefs;
import net.renretix.tomato.storage2.StatusStrings;
import net.renretix.tomato.storage2.ThingConstants;
import net.renretix.tomato.storage2.TomatoConstants;
import net.renretix.tomato.timing.DaemonJobService;
import net.renretix.tomato.timing.ServiceTomato;

public class TomatoShareUtils {
    /**
     * shareUrl is appended to every post text built below, and websiteUrl is passed as the target
     * link for Qzone and Weibo shares.
     */
    public static final String appUrl = "http://www.tomato-share.example/tomato";

    public static final String shareUrl = "http://www.tomato-share.example/tomato";

    public static final int DEFAULT_LIMIT = 6;

    public static final String websiteUrl = "http://www.tomato-share.example/tomato";

    public static void showThingFinishedTip(Context context) {
        Toast.makeText(context, R.string.tip_thing_finished, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only StatusStrings.SYNC_DONE counts as finished; every other status value, including unknown
     * ones, shows the unfinished tip.
     */
    public static void showThingStatusTip(Context context, int status) {
        boolean finished = (status == StatusStrings.SYNC_DONE);
        if (finished) {
            showThingFinishedTip(context);
        } else {
            showThingUnfinishedTip(context);
        }
    }

    public static void showThingUnfinishedTip(Context context) {
        Toast.makeText(context, R.string.tip_thing_unfinished, Toast.LENGTH_SHORT).show();
    }

    /**
     * Snapshots the view through its drawing cache and stacks the screenshot, an optional QR code
     * and a wrapped text block into one picture saved as sharepic.jpg. Returns that path, or null
     * if decoding, drawing or writing throws. When the drawing cache is null, nothing is drawn,
     * but the path is still returned.
     */
    public static String captureShareImage(Context context, View view) {
        String fullPath = Environment.getExternalStorageDirectory() + "/";
        String tomatoPicPath = fullPath + "tomato/sharepic.jpg";
        String dirName = fullPath + "/tomato";
        File dirPath = new File(dirName);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        File filePath = new File(tomatoPicPath);
        // Both image builders write this one file, so the picture from any earlier share is
        // removed first.
        if (filePath.exists()) {
            filePath.delete();
        }
        // The fab, the toolbar navigation icon and the share action are hidden so they are not
        // captured in the snapshot. All three are restored after the try block, whether building
        // succeeded or not.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (fab != null) {
            fab.setVisibility(View.INVISIBLE);
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Drawable navIcon = null;
        if (toolbar != null) {
            // The icon is kept so it can be put back after the capture. A toolbar that had no icon
            // is left without one, because the restore is guarded by navIcon != null.
            navIcon = toolbar.getNavigationIcon();
            toolbar.setNavigationIcon(null);
        }
        ActionMenuItemView itemView = (ActionMenuItemView) view.findViewById(R.id.action_share);
        if (itemView != null) {
            itemView.setVisibility(View.INVISIBLE);
        }
        Bitmap qrcodeBitmap = null;
        Bitmap sharePic = null;
        TextView tvChartTip = (TextView) view.findViewById(R.id.tv_chart_tip);
        // Builds a bitmap of the view's current state, with the hidden widgets absent. The view
        // owns this bitmap and releases it at setDrawingCacheEnabled(false), so all drawing from
        // it must finish before that call.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                qrcodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_code2);
                int mainWidth = bitmap.getWidth();
                int mainHeight = bitmap.getHeight();
                int qrcodeWidth = qrcodeBitmap.getWidth();
                int qrcodeHeight = qrcodeBitmap.getHeight();
                // Scales the QR code uniformly to the screenshot's width. For example, a 1080 px
                // screenshot and a 540 px code give scale 2.0, so the code becomes 1080 px wide
                // and twice its height. The unscaled bitmap is recycled because only the scaled
                // copy is drawn.
                if (qrcodeWidth != mainWidth) {
                    float scale = ((float) mainWidth) / qrcodeWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap newqrcode = Bitmap.createBitmap(qrcodeBitmap, 0, 0, qrcodeWidth, qrcodeHeight, matrix, false);
                    if (!qrcodeBitmap.isRecycled()) {
                        qrcodeBitmap.recycle();
                    }
                    qrcodeBitmap = newqrcode;
                    qrcodeWidth = qrcodeBitmap.getWidth();
                    qrcodeHeight = qrcodeBitmap.getHeight();
                }
                int height = mainHeight;

                // Room for the QR code is added only when the view contains tv_chart_tip. Without
                // it, the picture is just the screenshot plus the text strip.
                if (tvChartTip != null) {
                    height += qrcodeHeight;
                }
                TextPaint paint = new TextPaint();
                paint.setAntiAlias(true);   // 打开抗锯齿
                float density = context.getResources().getDisplayMetrics().density;
                paint.setTextSize(16 * density);
                paint.setColor(0xFF000000);

                String quote = "aldfkjasdkjf aldfjk sadf sdfa sa klsdf asddf aldfkjasdkjf aldfjk sadf sdfa sa klsdf asddf " +
                        "aldfkjasdkjf aldfjk sadf sdfa sa klsdf asddf aldfkjasdkjf aldfjk sadf sdfa sa klsdf asddf " +
                        "aldfkjasdkjf aldfjk sadf sdfa sa klsdf asddf ";
                // Wraps the text to the full screenshot width with no extra line spacing. Its
                // pixel height becomes the strip added at the bottom, so with a 1600 px screenshot
                // and a 1080 px code the picture is 2680 px plus the text height.
                StaticLayout layout = new StaticLayout(
                        quote, paint, mainWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                float tvHeight = layout.getHeight();
                Log.d("ICYS", "the height is:" + tvHeight);
                height += (int) tvHeight;
                sharePic = Bitmap.createBitmap(mainWidth, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sharePic);
                canvas.drawColor(0xFFF1F1F1);
                canvas.drawBitmap(bitmap, 0, 0, null);
                // Only the chart tip gives the QR code room, between the screenshot and the text.
                if (tvChartTip != null) {
                    canvas.drawBitmap(qrcodeBitmap, (mainWidth - qrcodeWidth)/2, mainHeight, null);
                }
                // Moves the origin to the top of the text strip, height minus the text height.
                // That equals mainHeight plus the QR height when the code was drawn, so the layout
                // draws below everything else.
                canvas.translate(0, (float)height - tvHeight);
                layout.draw(canvas);
                canvas.save();
                canvas.restore();

                // Saves at JPEG quality 100. An exception here or earlier in the try block sets
                // the returned path to null.
                FileOutputStream out = new FileOutputStream(tomatoPicPath);
                sharePic.compress(Bitmap.CompressFormat.JPEG,  100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                tomatoPicPath = null;
                sharePic = null;
            }
        }
        // The cleanup below runs for success, failure and a null drawing cache alike.
        view.setDrawingCacheEnabled(false);
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
        if ((toolbar != null) && (navIcon != null)) {
            toolbar.setNavigationIcon(navIcon);
        }
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }
        // The composite is recycled once written, so callers get only the file path and must read
        // the image from disk.
        if (sharePic != null) {
            sharePic.recycle();
        }
        return tomatoPicPath;
    }

    /**
     * Builds the share picture on a white background: the screenshot on top, then the quote title,
     * then the attribution aligned to the opposite edge if there is one, then the QR code anchored
     * at the bottom. Returns the JPEG path, or null if any step inside the try block throws.
     */
    public static String createShareImageWithText(final Context context, View view, String quote, String platform) {
        String quoteTitle = getShareTitle(quote);
        String quoteSubTitle = getShareSubtitle(quote);
        String fullPath = Environment.getExternalStorageDirectory() + "/";
        String tomatoPicPath = fullPath + "tomato/sharepic.jpg";
        String dirName = fullPath + "/tomato";
        File dirPath = new File(dirName);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }

        File filePath = new File(tomatoPicPath);
        if (filePath.exists()) {
            filePath.delete();
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (fab != null) {
            fab.setVisibility(View.INVISIBLE);
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Drawable navIcon = null;
        if (toolbar != null) {
            navIcon = toolbar.getNavigationIcon();
            toolbar.setNavigationIcon(null);
        }
        ActionMenuItemView itemView = (ActionMenuItemView) view.findViewById(R.id.action_share);
        if (itemView != null) {
            itemView.setVisibility(View.INVISIBLE);
        }

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // A null drawing cache gives zero sizes and skips the try block, so the returned path
        // points to no new image.
        int mainWidth = bitmap != null ? bitmap.getWidth() : 0;
        int mainHeight = bitmap != null ? bitmap.getHeight() : 0;
        // counter is twice the dp16 margin. It serves both as the total horizontal inset for the
        // text and as the size of each vertical gap.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.dp16);
        int counter = margin * 2;
        Bitmap qrcodeBitmap = null;
        Bitmap sharePic = null;
        if (bitmap != null) {
            try {
                TextPaint paint = new TextPaint();
                paint.setAntiAlias(true);   // 打开抗锯齿
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSkewX(-0.2f);
                float density = context.getResources().getDisplayMetrics().density;
                paint.setTextSize(16 * density);
                paint.setColor(0xCC000000);

                TextPaint paintSub = new TextPaint();
                paintSub.setAntiAlias(true);   // 打开抗锯齿
                paintSub.setStyle(Paint.Style.FILL);
                paintSub.setTextSize(18 * density);
                paintSub.setColor(0xFF000000);
                // The text is narrower than the picture by one margin on each side. For example,
                // if dp16 resolves to 48 px on a 1080 px screenshot, counter is 96 and the text
                // wraps at 984 px.
                int width = mainWidth -  counter;

                // The title uses a slanted font (skew -0.2) at 16 × density, with line spacing 1.2
                // times plus 0.2 px. The attribution uses a larger 18 × density upright font and
                // ALIGN_OPPOSITE, which puts it at the right edge for left-to-right text.
                StaticLayout layout = new StaticLayout(
                        quoteTitle, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2F, 0.2F, false);
                float tvHeight = layout.getHeight();

                StaticLayout subLayout = new StaticLayout(
                        quoteSubTitle, paintSub, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F, false);
                float subHeight = subLayout.getHeight();

                qrcodeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_code2);
                int qrcodeWidth = qrcodeBitmap.getWidth();
                int qrcodeHeight = qrcodeBitmap.getHeight();
                if (qrcodeWidth != mainWidth) {
                    float scale = ((float) mainWidth) / qrcodeWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap newqrcode = Bitmap.createBitmap(qrcodeBitmap, 0, 0, qrcodeWidth, qrcodeHeight, matrix, false);
                    if (!qrcodeBitmap.isRecycled()) {
                        qrcodeBitmap.recycle();
                    }
                    qrcodeBitmap = newqrcode;
                    qrcodeWidth = qrcodeBitmap.getWidth();
                    qrcodeHeight = qrcodeBitmap.getHeight();
                }
                // Total height is the screenshot, three gaps, the title and the QR code, plus the
                // attribution only when it exists. For example, 1600 + 3 × 96 + 200 + 1080 + 60 =
                // 3228. Without an attribution, the two spare gaps sit between the title and the
                // code.
                int spaceHeight = counter;
                int height = mainHeight + spaceHeight + spaceHeight + spaceHeight + (int)tvHeight + qrcodeHeight;
                if (quoteSubTitle.length() > 0) {
                    height += (int)subHeight;
                }
                sharePic = Bitmap.createBitmap(mainWidth, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sharePic);
                // Adds antialiasing and bitmap filtering to every draw on this canvas, including
                // the screenshot and the QR code, which are drawn with null paints.
                PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                canvas.setDrawFilter(paintFlagsDrawFilter);
                canvas.drawColor(0xFFFFFFFF);
                canvas.drawBitmap(bitmap, 0, 0, null);
                // The QR code's bottom edge meets the picture's bottom edge. Because it was scaled
                // to mainWidth, its x offset works out to 0 unless rounding changed its width.
                canvas.drawBitmap(qrcodeBitmap, (mainWidth - qrcodeWidth)/2, height - qrcodeHeight, null);
                // (mainWidth - width) / 2 is counter / 2, which is exactly one margin, so the text
                // starts one margin in from the left.
                int tvPos = (mainWidth - width) / 2;
                canvas.translate(tvPos, (float)mainHeight + counter);
                layout.draw(canvas);
                if (quoteSubTitle.length() > 0) {
                    // Translations add up: starting from the title's top, this moves down by the
                    // title height plus one gap to place the attribution.
                    canvas.translate(0.0f, (float)tvHeight + counter);
                    subLayout.draw(canvas);
                }
                canvas.save();
                canvas.restore();

                FileOutputStream out = new FileOutputStream(tomatoPicPath);
                sharePic.compress(Bitmap.CompressFormat.JPEG,  100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                tomatoPicPath = null;
                sharePic = null;
            }
        }
        view.setDrawingCacheEnabled(false);
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
        if ((toolbar != null) && (navIcon != null)) {
            toolbar.setNavigationIcon(navIcon);
        }
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }
        if (sharePic != null) {
            sharePic.recycle();
        }
        return tomatoPicPath;
    }

    /**
     * Creates a running tomato for the given thing. It takes the thing's team, project and uuid,
     * and the current account as user. Its own uuid comes from Ep.Tomato using the team and thing
     * ids. endTime 0 is what isTomatoExpired requires before it will treat a tomato as still live.
     */
    public static EtTomato createTomato(Context context, EtTomatoThing thing) {
        EtTomato tomato = new EtTomato();
        String uuid = Ep.Tomato.getUuid(context, thing.getTeamId(), thing.getUuid());
        tomato.setUuid(uuid);
        tomato.setTeamId(thing.getTeamId());
        tomato.setProjectUuid(thing.getProjectUuid());
        tomato.setThingUuid(thing.getUuid());
        tomato.setUserId(AccountUtils.getUserId(context));
        tomato.setEndTime(0L);
        tomato.setStatus(TomatoConstants.STATUS_DEFAULT);
        tomato.setTomatoQuality(1);
        tomato.setSyncStatus(1);
        tomato.setRecordStatus(ThingConstants.RECORD_ACTIVE);
        return tomato;
    }

    /**
     * Creates a new task in the current account's team, with project "0" and the current user as
     * creator. sequence is the scaled current time, so tasks created later get larger values.
     * Callers such as createDefaultTasks overwrite sequence, uuid and syncStatus afterwards.
     */
    public static EtTomatoThing createTomatoThing(Context context) {
        EtTomatoThing thing = new EtTomatoThing();
        String teamId = AccountUtils.getTeamId(context);
        String userId = AccountUtils.getUserId(context);
        String uuid = Ep.TomatoThing.getUuid(context, teamId);
        thing.setUuid(uuid);
        thing.setTeamId(teamId);
        thing.setProjectUuid("0");
        thing.setCreatorId(userId);
        thing.setStatus(0);
        long now = TimeUtils.nowScaled();
        thing.setSequence(now);
        thing.setSyncStatus(1);
        thing.setRecordStatus(ThingConstants.RECORD_ACTIVE);
        return thing;
    }

    /**
     * Returns the trimmed text before the last "——", so "Stay hungry ——Author" gives "Stay
     * hungry". Without the marker, the quote is returned unchanged and untrimmed. quote must not
     * be null, since lastIndexOf is called on it.
     */
    public static String getShareTitle(String quote) {
        String title = quote;
        int flagPos = quote.lastIndexOf("——");
        if (flagPos >= 0) {
            title = quote.substring(0, flagPos).trim();
        }
        return title;
    }

    /**
     * Returns the text from the last "——" to the end, trimmed and with the dash kept, so "Stay
     * hungry ——Author" gives "——Author". Returns an empty string when there is no marker.
     * lastIndexOf means any earlier dashes stay in the title.
     */
    public static String getShareSubtitle(String quote) {
        int flagPos = quote.lastIndexOf("——");
        String subTitle = "";
        if (flagPos >= 0) {
            subTitle = quote.substring(flagPos, quote.length()).trim();
        }
        return subTitle;
    }

    /**
     * Puts the title, then the attribution on its own line if there is one, then a tag line ending
     * in shareUrl. The build*Text methods differ only in how that last line is framed.
     */
    public static String buildQzoneText(String quote) {
        String title = getShareTitle(quote);
        String subTitle = getShareSubtitle(quote);
        String text = title;
        if (subTitle.length() > 0) {
            text += "\n" + subTitle;
        }
        text += "\n[#番茄进攻# " + shareUrl;
        return text;
    }

    /**
     * Returns the same fixed title for any quote; the argument is not read.
     */
    public static String getQzoneTitle(String quote) {
        return "番茄进攻";
    }

    /**
     * Chooses one of the array resources q0 to q18 by name, then a random entry within it. Each of
     * those arrays must exist and be non-empty: getIdentifier returns 0 for a missing name, which
     * makes getStringArray throw, and nextInt(0) throws for an empty array.
     */
    public static String pickRandomQuote(Context context) {
        // Randomly pick up one quote.
        Random random = new Random();
        String arrName = "q" + random.nextInt(19);
        int id = context.getResources().getIdentifier(arrName, "array", context.getPackageName());
        String[] quotes = context.getResources().getStringArray(id);
        int pos = random.nextInt(quotes.length);
        return quotes[pos];
    }

    // Maps a gender text to "1" (male), "2" (female) or "" if unrecognized.
    public static String normalizeGender(String gender) {
        // Matching is exact and case-sensitive, so "M" or " m" gives "". A null gender throws.
        if (gender.equals("男") || gender.equals("1") || gender.equals("m")) {
            return "1";
        }
        if (gender.equals("女") || gender.equals("2") || gender.equals("f")) {
            return "2";
        }
        return "";
    }

    /**
     * For "Stay hungry ——Author" this yields the title line, the "——Author" line, and then the
     * hashtag line with shareUrl.
     */
    public static String buildWeiboText(String quote) {
        String title = getShareTitle(quote);
        String subTitle = getShareSubtitle(quote);
        String text = title;
        if (subTitle.length() > 0) {
            text += "\n" + subTitle;
        }
        text += "\n#番茄进攻# " + shareUrl;
        return text;
    }

    public static String getWeiboTitle(String quote) {
        return "番茄进攻";
    }

    /**
     * durationTime is an absolute wall-clock time in milliseconds, because RTC_WAKEUP is used, not
     * a length of time. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
     * for ServiceTomato, so only one such alarm is pending. M and later fire exactly even in idle,
     * KitKat and later fire exactly, and older versions may batch the alarm.
     */
    public static void scheduleTomatoAlarm(Context context, long durationTime) {
        Intent intent = new Intent(context, ServiceTomato.class);
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, durationTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, durationTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, durationTime, pi);
        }

        // Schedules a backup job for DaemonJobService with id 1, and scheduling again with the
        // same id replaces the earlier job. Its latency and deadline are both the remaining time
        // minus one second, so a target 1,500,000 ms away gives 1,499,000 ms and the job runs
        // about a second before the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(),
                    DaemonJobService.class.getName()));
            builder.setMinimumLatency(durationTime - System.currentTimeMillis() - 1000)
                    .setOverrideDeadline(durationTime - System.currentTimeMillis() - 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false);
            mJobScheduler.schedule(builder.build());
        }
    }

    /**
     * Rebuilds an equal PendingIntent (same service, request code 0) so AlarmManager.cancel
     * matches the scheduled alarm. cancelAll removes every job this app has scheduled, not only
     * the one with id 1.
     */
    public static void cancelTomatoAlarm(Context context) {
        Intent intent = new Intent(context, ServiceTomato.class);
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            mJobScheduler.cancelAll();
        }
    }

    /**
     * Picks the quote and renders the share image on the calling thread before the dialog appears.
     * The click listener then uses that same quote and image path for whichever target is tapped.
     * The dialog is dismissed before the share starts.
     */
    public static void showShareDialog(final Activity activity, View view, final Tencent tencent, final IUiListener listener, final WbShareHandler weiboHandler) {
        final String quote = TomatoShareUtils.pickRandomQuote(activity);
        final String imagePath = createShareImageWithText(activity, view, quote, "qq");

        final Dialog dialog = new Dialog(activity, R.style.dialog_shareplateform_choose);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share_plateform_chooser, null);

        dialog.setContentView(layout);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                dialog.dismiss();
                if (id == R.id.ibt_share_weixin) {
                    String text = TomatoShareUtils.buildWeixinText(quote);
                    TomatoShareUtils.shareToWeixin(activity, text, imagePath);
                } else if (id == R.id.ibt_share_qzone) {
                    String title = getQzoneTitle(quote);
                    String text = TomatoShareUtils.buildQzoneText(quote);
                    String targetUrl = TomatoShareUtils.websiteUrl;
                    TomatoShareUtils.shareToQzone(activity, tencent, listener, title, text, targetUrl, imagePath);
                } else if (id == R.id.ibt_share_weibo) {
                    String title = getWeiboTitle(quote);
                    String text = TomatoShareUtils.buildWeiboText(quote);
                    String targetUrl = TomatoShareUtils.websiteUrl;
                    TomatoShareUtils.shareToWeibo(weiboHandler, title, text, targetUrl, imagePath);
                } else if (id == R.id.ibt_share_other) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TEXT, quote);
                        intent.putExtra(Intent.EXTRA_SUBJECT,  "番茄进攻");
                        intent.putExtra("Kdescription", quote);
                        if (!TextUtils.isEmpty(imagePath)) {
                            File file = new File(imagePath);
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.title_share_chooser)));
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.tip_shareapp_not_find, Toast.LENGTH_SHORT).show();
                    }
                }
            };
        };

        // All four buttons share one listener, which branches on the clicked view's id.
        ImageButton weixin = (ImageButton) layout.findViewById(R.id.ibt_share_weixin);
        ImageButton weibo = (ImageButton) layout.findViewById(R.id.ibt_share_weibo);
        ImageButton qzone = (ImageButton) layout.findViewById(R.id.ibt_share_qzone);
        ImageButton other = (ImageButton) layout.findViewById(R.id.ibt_share_other);
        weixin.setOnClickListener(onClickListener);
        weibo.setOnClickListener(onClickListener);
        qzone.setOnClickListener(onClickListener);
        other.setOnClickListener(onClickListener);

        //获得dialog的window窗口
        Window window = dialog.getWindow();
        //设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //设置dialog弹出时的动画效果，从屏幕底部向上弹出
        window.setWindowAnimations(R.style.fgd_bottom_ani);
        //实现点击屏幕外部时，退出dialog
        dialog.setCanceledOnTouchOutside(true);

        // Pins the dialog window to the bottom of the screen at full screen width. Its height
        // comes from measuring the inflated layout with UNSPECIFIED specs, which gives the
        // layout's natural height.
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.x = 0;                 //新位置X坐标
        p.y = 0;                 //新位置Y坐标
        p.width = activity.getResources().getDisplayMetrics().widthPixels; //宽度设置为屏幕宽度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);   //让设置大小生效
        p.height = layout.getMeasuredHeight();
        p.alpha = 9;             //设置背景透明度 1为完全不透明
        window.setAttributes(p);
        dialog.show();
    }

    /**
     * Looks among ACTION_SEND image handlers for one whose package or activity name contains
     * "com.qzone", ignoring case, and launches the first match directly with the text and image.
     * If none is found, it calls the Tencent SDK with a Bundle holding the title, summary, target
     * URL and a one-item list with the local image path. That call is posted to the main thread
     * and does nothing when tencent is null.
     */
    private static void shareToQzone(Activity activity, Tencent tencent, IUiListener listener, String title, String text, String targetUrl, String imagePath) {
        Intent intent =new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        ResolveInfo resolveInfo = null;
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
        boolean hasQzone = false;
        if (!resolves.isEmpty()) {
            for(ResolveInfo resolve: resolves) {
                if (resolve.activityInfo.packageName.toLowerCase().contains("com.qzone")
                    || resolve.activityInfo.name.toLowerCase().contains("com.qzone")) {
                    hasQzone = true;
                    resolveInfo = resolve;
                    break;
                }
            }
        }
        // resolveInfo is set only in the same step that sets hasQzone, so this branch always has a
        // matched activity.
        if (hasQzone) {
            Intent starter = new Intent(Intent.ACTION_SEND);
            starter.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            starter.setType("image/*");
            starter.putExtra(Intent.EXTRA_TEXT, text);
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                starter.putExtra(Intent.EXTRA_STREAM, uri);
            }
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(starter);
        } else {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);// 标题
            params.putString("summary", text);// 摘要
            params.putString("targetUrl", targetUrl);// 内容地址
            ArrayList<String> imageUrl = new ArrayList<String>();// 图片地址
            imageUrl.add(imagePath);
            params.putStringArrayList("imageUrl", imageUrl);
            MainThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tencent != null) {
                        tencent.shareToQzone(activity, params, listener);
                    }
                }
            });
        }
    }

    /**
     * Sends one multi-message with text, title and action URL plus the image by local path.
     * imagePath goes in as given, which can be null when image building failed. shareHandler must
     * not be null.
     */
    private static void shareToWeibo(WbShareHandler shareHandler, String title, String text, String targetUrl, String imagePath) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        textObject.title = title;
        textObject.actionUrl = targetUrl;
        message.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imagePath;
        message.imageObject = imageObject;
        shareHandler.shareMessage(message, false);
    }

    /**
     * Walks the full installed-package list and compares each name exactly with the fixed package
     * name, stopping at the first match.
     */
    public static boolean isWeixinInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        boolean installed = false;
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo item = packages.get(i);
                if (item.packageName.equals("com.tencent.mm")) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Returns early with a tip if the target app is missing, or if the image path is empty or the
     * file does not exist. Otherwise it starts the app's timeline share activity directly. The
     * text goes in both EXTRA_TEXT and "Kdescription", and the image goes in as a FileProvider URI
     * with read permission granted.
     */
    private static void shareToWeixin(Context context, String text, String imagePath) {
        if (!isWeixinInstalled(context)) {
            Toast.makeText(context, R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra("Kdescription", text);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String buildWeixinText(String quote) {
        String title = getShareTitle(quote);
        String subTitle = getShareSubtitle(quote);
        String text = title;
        if (subTitle.length() > 0) {
            text += "\n" + subTitle;
        }
        // This version wraps the app name and shareUrl together in square brackets.
        text += "\n[番茄进攻 " + shareUrl + "]";
        return text;
    }

    public static void createDefaultTasks(Context context) {
        // The four help tasks get sequences 10, 8, 6 and 4 hours (scaled by TIME_SCALE) before now,
        // ordering them by age. With TIME_SCALE 1, 36,000,000 ms is 10 h.
        long minusHours10 = TimeUtils.nowScaled() - TimeUtils.TIME_SCALE * 36000000L;
        long minusHours8 = TimeUtils.nowScaled() - TimeUtils.TIME_SCALE * 28800000L;
        long minusHours6 = TimeUtils.nowScaled() - TimeUtils.TIME_SCALE * 21600000L;
        long minusHours4 = TimeUtils.nowScaled() - TimeUtils.TIME_SCALE * 14400000L;
        
        // 任务表
        EtTomatoThing untitledTask = createTomatoThing(context);
        EtTomatoThing helpTask2 = createTomatoThing(context);
        EtTomatoThing helpTask3 = createTomatoThing(context);
        EtTomatoThing helpTask4 = createTomatoThing(context);
        createTomatoThing(context);

        // The fixed uuids "0", "2", "3" and "4" replace the generated ones, so every call produces
        // the same keys. Setting syncStatus to 0 sets these tasks apart from user-created ones,
        // which createTomatoThing marks 1.
        helpTask4.setSequence(minusHours10);
        helpTask4.setContent(context.getString(R.string.txt_task_help4));
        helpTask4.setUuid("4");
        helpTask4.setSyncStatus(0);

        helpTask3.setSequence(minusHours8);
        helpTask3.setContent(context.getString(R.string.txt_task_help3));
        helpTask3.setUuid("3");
        helpTask3.setSyncStatus(0);

        helpTask2.setSequence(minusHours6);
        helpTask2.setContent(context.getString(R.string.txt_task_help2));
        helpTask2.setUuid("2");
        helpTask2.setSyncStatus(0);

        untitledTask.setSequence(minusHours4);
        untitledTask.setContent(context.getString(R.string.txt_untitled_task));
        untitledTask.setUuid("0");
        untitledTask.setSyncStatus(0);

        // All four tasks are stored in a single saveThings call.
        ThingRepository repo = ThingRepository.getInstance(context);
        repo.saveThings(null, true, untitledTask, helpTask2, helpTask3, helpTask4);

    }

    /**
     * True for null, "" and any one-char string. length counts UTF-16 units, so a single emoji
     * made of a surrogate pair gives false.
     */
    public static boolean isEmptyOrSingleChar(String content) {
        if (content == null) {
            return true;
        }
        return content.length() <= 1;
    }

    /**
     * A null tomato counts as expired. A tomato is live only while endTime is 0 and now is no
     * later than start + the configured duration for its type + a 10-minute grace period. For
     * example, a 25-minute tomato started at T stays live until T + 35 min (2,100,000 ms). Any
     * non-zero endTime means expired.
     */
    public static boolean isTomatoExpired(Context context, EtTomato tomato) {
        boolean expired = true;
        if (tomato != null) {
            long durationMillis = SettingsPrefs.getDurationMillis(context, tomato.getTomatoType());
            if ((tomato.getEndTime() == 0)
                    && ((tomato.getStartTime() + durationMillis + 10 * 60 * 1000
                    >= System.currentTimeMillis()))) {
                expired = false;
            }
        }
        return expired;
    }
}
