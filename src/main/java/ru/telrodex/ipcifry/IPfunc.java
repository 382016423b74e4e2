/*
 * Static helpers used around the game: they keep the screen awake, convert dp to pixels, format
 * the current date and time or a count of seconds, pick a random integer, recolour a bitmap's hue,
 * and find the largest text size that fits a rectangle. Each method works only on its arguments
 * and the platform and keeps no state between calls.
 */
package ru.telrodex.ipcifry;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Locale;

public class IPfunc {

    /**
     * context must be an Activity, because the cast needs its window. true adds
     * FLAG_KEEP_SCREEN_ON and false clears it.
     */
    static public void block_screen(Context context, boolean enable) {

        if (enable)
            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    } // block_screen()

    public static int convertDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by 160 is the scale factor: at 480 dpi, 10 dp gives 30 px. The
        // fraction is truncated.
        float px = dp * (metrics.densityDpi / 160F);
        return (int) px;
    }

    /**
     * Builds local time as dd.MM.yyyy, two spaces, then HH:mm:ss, with every field except the year
     * padded to two digits. For example, day 5 and month 3 start the string with 05.03.
     */
    public static String get_datetime() {
        String r = "", s;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1 after the +1.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        if (day < 10)
            r += "0" + String.valueOf(day);
        else
            r += String.valueOf(day);

        if (month < 10)
            r += ".0" + String.valueOf(month);
        else
            r += "." + String.valueOf(month);
        r += "." + String.valueOf(year);

        r += "  ";
        if (hour < 10)
            r += "0" + String.valueOf(hour);
        else
            r += String.valueOf(hour);

        if (minute < 10)
            r += ":0" + String.valueOf(minute);
        else
            r += ":" + String.valueOf(minute);

        if (second < 10)
            r += ":0" + String.valueOf(second);
        else
            r += ":" + String.valueOf(second);

        return (r);
    }

    /**
     * Both bounds are inclusive. min 3 and max 5 give floor(random*3)+3, which is 3, 4 or 5.
     */
    public static int getRandomInt(int min, int max) {
        return (int) (Math.floor(Math.random() * (max - min + 1)) + min);
    }

    /**
     * Sets every pixel's hue to the given value while keeping its saturation, brightness and
     * alpha, so gray pixels with zero saturation stay gray. The input is recycled after it is
     * copied, so the caller must not use it again and must pass a copy to keep the original.
     */
    public static Bitmap hue(Bitmap bitmap, float hue) {

        Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
        final int width = newBitmap.getWidth();
        final int height = newBitmap.getHeight();
        // Изменяем тон изображения через HSV
        float[] hsv = new float[3];
        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                int pixel = newBitmap.getPixel(col, row);
                int A = Color.alpha(pixel);
                Color.colorToHSV(pixel, hsv);
                hsv[0] = hue;
                newBitmap.setPixel(col, row, Color.HSVToColor(A, hsv));
            }
        }
        bitmap.recycle();
        return newBitmap;
    }

    // 30 -> 00:00:30
    static public String seconds_to_time(int seconds) {

        int hours, minutes, sec;
        String r = "";

        // Integer division floors. 3725 gives 01:02:05. Hours are not limited to two digits, so
        // 360000 seconds gives 100:00:00.
        hours = seconds / 60 / 60;
        seconds -= hours * 60 * 60;

        minutes = seconds / 60;
        seconds -= minutes * 60;

        sec = seconds;

        if (hours < 10)
            r += "0";
        r += String.valueOf(hours) + ":";

        if (minutes < 10)
            r += "0";
        r += String.valueOf(minutes) + ":";

        if (sec < 10)
            r += "0";
        r += String.valueOf(sec);

        return (r);
    }
    
    /**
     * Raises the text size one step at a time, starting from 2, until the measured text is at
     * least as tall or as wide as the rect, then returns one less than that size. An empty string
     * is measured as "0". A rect with zero width or height skips the loop and gives 0.
     */
    static public int calculate_font(Rect rect, String s) { // Get font size

        Point point = new Point(rect.width(), rect.height());
        int font_size = 1;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        if (s.compareTo("") == 0)
            s = "0";

        Rect bounds = new Rect(0, 0, 0, 0);
        float bw = 0, bh = 0;
        while (bh<point.y && bw<point.x) {
            font_size++;
            paint.setTextSize(font_size);
            paint.getTextBounds(s, 0, s.length(), bounds);
            bw = bounds.width();
            bh = bounds.height();
        }
        return font_size-1;
    }

}
