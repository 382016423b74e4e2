/*
 * Tracks game statistics and the status line for a board of digits stored row by row in a flat
 * list of nine columns, where zero marks an empty cell. calc_information scans the list for
 * matching pairs and counts live cells and rows. When no pair remains, it simulates repeated
 * copying of the live digits through check_infinity and variants_simple to set the recycle flag.
 * Button and removal counters plus elapsed seconds sit in fields that load and save move to and
 * from the single row of the statistic table. draw renders the chosen statistic on the left half
 * and either elapsed time or start time on the right, with change_information_index and
 * change_timer switching what is shown.
 */
package ru.telrodex.ipcifry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class NumbersInfo {
    private static final String TAG = "iplus32";
    private int info_press_add_button = 0;
    private int info_press_undo_button = 0;
    private int info_press_redo_button = 0;
    private int info_press_mix_button = 0;
    private int info_press_help_button = 0;
    private int info_rows_removed = 0;
    private int info_numbers_removed = 0;
    private String info_start_time = "";
    private int info_seconds = 0;

    /**
     * Pairs found by the last calc_information, each Point holding two list indexes with x the
     * earlier one; the same list object is refilled in place, so a reference obtained from
     * get_good_pairs stays current.
     */
    private ArrayList<Point> good_pairs = new ArrayList<>();
    /**
     * Nonzero cells and rows of nine from the last calc_information; both stay 0 until it runs.
     */
    private int live_numbers = 0;
    private int rows = 0;
    /**
     * True only when no pair was found but check_infinity judged that copying the live digits
     * keeps yielding pairs; false whenever pairs exist or no live digits remain.
     */
    private boolean recycle = false;

    /**
     * Selects which of the four strings get_information_string shows, 0 to 3; it is persisted with
     * the statistics.
     */
    private int information_index = 0;
    /**
     * Wall-clock deadline in milliseconds until which draw shows the start time instead of elapsed
     * seconds; 0 or any past value means elapsed time is shown.
     */
    private long information_time_end = 0;
    private int INFORMATION_TIME_LIMIT = 5000;

    private String pair_text = "";
    private String numbers_count_text = "";
    private String rows_count_text = "";
    private String pairs_numbers_text = "";
    private String start_time_text = "";
    private Bitmap info_image = null;
    private Bitmap time_image = null;
    /**
     * Bounds used for the last font sizing in draw; a different rect, or the reset in
     * change_information_index, forces the fonts to be recomputed.
     */
    Rect area_rect = new Rect(0, 0, 0, 0);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paint_time = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept for converting dp to pixels while drawing.
     */
    Context context = null;

    /**
     * Reads the label strings and both icons once, then resets the counters through init; stored
     * statistics are not read here, load must be called for that.
     */
    public NumbersInfo(Context ctx)
    {
        log("NumbersInfo - start");
        context = ctx;
        pair_text = ctx.getResources().getString(R.string.allow_pairs);
        numbers_count_text = ctx.getResources().getString(R.string.amount_of_numbers);
        rows_count_text = ctx.getResources().getString(R.string.amount_of_rows);
        pairs_numbers_text = ctx.getResources().getString(R.string.amount_of_pairs_numbers);
        start_time_text = ctx.getResources().getString(R.string.start_time);

        info_image = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.info);
        time_image = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.clock);

        init();
        log("NumbersInfo - end");
    }

    public int get_good_pairs_count(){
        return good_pairs.size();
    }

    public int get_live_numbers(){
        return live_numbers;
    }

    public boolean get_recycle(){
        return recycle;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that modifies it changes this
     * object's state.
     */
    public ArrayList<Point> get_good_pairs(){
        return good_pairs;
    }

    /**
     * The removal counters have no bounds; a remove_ call with the same amount as an earlier add_
     * call restores the previous total.
     */
    public void add_numbers_removed(int numbers){
        info_numbers_removed = info_numbers_removed + numbers;
    }

    public void remove_numbers_removed(int numbers){
        info_numbers_removed -= numbers;
    }

    public void add_rows_removed(int rows){
        info_rows_removed = info_rows_removed + rows;
    }

    public void remove_rows_removed(int rows){
        info_rows_removed -= rows;
    }

    /**
     * For each index, empty ones included, finds the first nonzero cell straight below it in steps
     * of 9 and the first nonzero cell after it in list order, skipping zeros across row ends. A
     * cell pairs with either neighbour when both digits are equal or sum to 10. Example: 3 at
     * index 0, zeros at 1 to 8 and 7 at index 9 make both searches return 9, so (0, 9) is added
     * once.
     */
    public void calc_information(ArrayList<Integer> numbers){
        Log.d(TAG, "calc_information");

        int pos, pos2;
        int pos_up_down, pos_left;

        ArrayList<Point> pairs = new ArrayList<>();
        int ln = 0;

        for(pos = 0; pos < numbers.size(); pos++)
        {
            // numbers statistic

            if (numbers.get(pos) != 0)
                ln = ln + 1;

            // up down

            pos_up_down = -1;

            // Steps down one row at a time in the same column; stays -1 when nothing nonzero lies
            // below.
            for(pos2 = pos + 9; pos2 < numbers.size(); pos2 = pos2 + 9){
                if (numbers.get(pos2) != 0) {
                    pos_up_down = pos2;
                    break;
                }
            }

            // left

            pos_left = -1;

            // Next nonzero cell in reading order, which may sit on a following row.
            for(pos2 = pos + 1; pos2 < numbers.size(); pos2++){
                if (numbers.get(pos2) != 0) {
                    pos_left = pos2;
                    break;
                }
            }

            // only good numbers

            if (pos_up_down == pos_left){
                // update live numbers (up down == left)

                if (pos_up_down > -1)
                {
                    // Both neighbours are the same cell here, so it is tested and added only once,
                    // avoiding a duplicate Point.
                    if (numbers.get(pos) == numbers.get(pos_up_down)
                            || numbers.get(pos) +  numbers.get(pos_up_down) == 10) {
                        pairs.add(new Point(pos, pos_left));
                    }
                }
            }
            else {
                // Different cells: each neighbour is tested on its own, so one index can
                // contribute two pairs.
                if (pos_up_down > -1)
                {
                    if (numbers.get(pos) == numbers.get(pos_up_down)
                            || numbers.get(pos) +  numbers.get(pos_up_down) == 10) {
                        pairs.add(new Point(pos, pos_up_down));
                    }

                }

                if (pos_left > -1)
                {
                    if (numbers.get(pos) == numbers.get(pos_left)
                            || numbers.get(pos) +  numbers.get(pos_left) == 10) {
                        pairs.add(new Point(pos, pos_left));
                    }

                }
            }
        }

        // The result is built in a separate list during the scan and copied in at the end, so
        // good_pairs never holds a half-built result.
        good_pairs.clear();
        good_pairs.addAll(pairs);

        // Every nonzero cell counts as live; the next step counts rows including a partly filled
        // last one, e.g. 20 cells give ceil(20 / 9.0) = 3 and an empty list gives 0.
        live_numbers = ln;

        // calc rows

        rows = (int)Math.ceil((float)numbers.size() / 9.0f);

        boolean variants = false;

        // The costly simulation runs only when the board has digits left but no pair; otherwise
        // recycle ends up false.
        if (good_pairs.size() == 0 && live_numbers > 0)
            variants = check_infinity(numbers);

        recycle = variants;
    }

    /**
     * Same neighbour scan and matching rule as calc_information, but returns true at the first
     * index that has any pair and false only after every index is checked; check_infinity calls it
     * on its growing copy.
     */
    public boolean variants_simple(ArrayList<Integer> numbers){

        int pos, pos2;
        int pos_up_down, pos_left;

        // start algorithm

        for(pos = 0; pos < numbers.size(); pos++){
            // up down

            pos_up_down = -1;

            for(pos2 = pos + 9; pos2 < numbers.size(); pos2 = pos2 + 9){
                if (numbers.get(pos2) != 0) {
                    pos_up_down = pos2;
                    break;
                }
            }

            // left

            pos_left = -1;

            for(pos2 = pos + 1; pos2 < numbers.size(); pos2++){
                if (numbers.get(pos2) != 0) {
                    pos_left = pos2;
                    break;
                }
            }

            // Reset for each index, so the return below fires at the first index with a match.
            int p_count = 0;
            // only good numbers

            if (pos_up_down == pos_left){
                // update live numbers (up down == left)

                if (pos_up_down > -1)
                {
                    if (numbers.get(pos) == numbers.get(pos_up_down)
                            || numbers.get(pos) +  numbers.get(pos_up_down) == 10) {
                        p_count = p_count + 1;
                    }
                }
            }
            else {
                if (pos_up_down > -1)
                {
                    if (numbers.get(pos) == numbers.get(pos_up_down)
                            || numbers.get(pos) +  numbers.get(pos_up_down) == 10) {
                        p_count = p_count + 1;
                    }
                }

                if (pos_left > -1)
                {
                    if (numbers.get(pos) == numbers.get(pos_left)
                            || numbers.get(pos) +  numbers.get(pos_left) == 10) {
                        p_count = p_count + 1;
                    }
                }
            }

            if (p_count > 0)
                return true;
        }

        return false;
    }

    /**
     * Works on a copy, so the caller's list is untouched. Each round appends every nonzero value
     * of the current list to its end in order, then stops with false as soon as a round leaves no
     * pair. It returns true only once at least five rounds have each produced a pair and the copy
     * holds at least 90 cells. Appended values are nonzero, so each round doubles the live count
     * and the size limit is reached after a few rounds.
     */
    private boolean check_infinity(ArrayList<Integer> numbers){
        Log.d(TAG, "check_infinity start");
        ArrayList<Integer> tn = new ArrayList<>(numbers);

        int count = 0;
        while(true){
            if (tn.size() >= 90 && count >= 5){
                Log.d(TAG, "check_infinity end true");
                return true;
            }

            // Size is captured before appending so values added in this round are not copied again
            // within it.
            int size = tn.size();
            for(int pos = 0; pos < size; pos++){
                if (tn.get(pos) != 0)
                    tn.add(tn.get(pos));
            }
            count++;

            if (!variants_simple(tn))
                break;
        }

        tn.clear();

        return false;
    }

    public void log(String value){
        Log.d(TAG, "{" + this.toString() + "} " + value);
    }

    /**
     * Resets counters, elapsed seconds and the shown statistic, and stamps a new start time from
     * IPfunc.get_datetime; pairs, live numbers, rows, recycle and the timer deadline are left as
     * they are.
     */
    public void init(){
        info_press_add_button = 0;
        info_press_undo_button = 0;
        info_press_redo_button = 0;
        info_press_mix_button = 0;
        info_press_help_button = 0;
        info_rows_removed = 0;
        info_numbers_removed = 0;
        info_start_time = IPfunc.get_datetime();
        info_seconds = 0;
        information_index = 0;
    }

    /**
     * Reads only the first row of the statistic table (limit "1"); with no row the current values,
     * normally those from init, remain. Column names must match those written by save.
     */
    public void load(Context ctx){
        log("load - start");
        TgameDBHelper tdatabase = Tdatabase.get(ctx);

        SQLiteDatabase db = tdatabase.getReadableDatabase();
        Cursor cursor = db.query("statistic", null, null ,null, null, null, null,"1");
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        // From the cursor's initial position this lands on that first row.
        cursor.moveToNext();

        cursor.getInt(cursor.getColumnIndex("s_id"));
        info_press_add_button = cursor.getInt(cursor.getColumnIndex("s_info_press_add_button"));
        info_press_undo_button = cursor.getInt(cursor.getColumnIndex("s_info_press_undo_button"));
        info_press_redo_button = cursor.getInt(cursor.getColumnIndex("s_info_press_redo_button"));
        info_press_mix_button = cursor.getInt(cursor.getColumnIndex("s_info_press_mix_button"));
        info_press_help_button = cursor.getInt(cursor.getColumnIndex("s_info_press_help_button"));
        info_rows_removed = cursor.getInt(cursor.getColumnIndex("s_info_rows_removed"));
        info_numbers_removed = cursor.getInt(cursor.getColumnIndex("s_info_numbers_removed"));
        info_start_time = cursor.getString(cursor.getColumnIndex("s_info_start_time"));
        info_seconds = cursor.getInt(cursor.getColumnIndex("s_time"));
        information_index = cursor.getInt(cursor.getColumnIndex("s_information_index"));

        cursor.close();
        log("load - end");
    }

    /**
     * Inserts the statistics row when the table is empty, otherwise updates the row whose s_id is
     * read first, so repeated saves keep a single row.
     */
    public void save(Context ctx){
        log("save - start");
        ContentValues values = new ContentValues();
        values.put("s_info_press_add_button", info_press_add_button);
        values.put("s_info_press_undo_button", info_press_undo_button);
        values.put("s_info_press_redo_button", info_press_redo_button);
        values.put("s_info_press_mix_button", info_press_mix_button);
        values.put("s_info_press_help_button", info_press_help_button);
        values.put("s_info_rows_removed", info_rows_removed);
        values.put("s_info_numbers_removed", info_numbers_removed);
        values.put("s_info_start_time", info_start_time);
        values.put("s_time", info_seconds);
        values.put("s_information_index", information_index);

        TgameDBHelper tdatabase = Tdatabase.get(ctx);

        SQLiteDatabase db = tdatabase.getReadableDatabase();
        Cursor cursor = db.query("statistic", null, null ,null, null, null, null,"1");
        if (cursor.getCount() == 0) {
            tdatabase.getWritableDatabase().insert("statistic", null, values);
        }
        else {
            cursor.moveToFirst();
            int s_id = cursor.getInt(cursor.getColumnIndex("s_id"));
            tdatabase.getWritableDatabase().update("statistic", values, " s_id=?", new String[]{String.valueOf(s_id)});
        }
        cursor.close();

        log("save - end");
    }

    public void add_button_click_undo(){
        info_press_undo_button = info_press_undo_button + 1;
    }

    public void add_button_click_add(){
        info_press_add_button = info_press_add_button + 1;
    }

    public void add_button_click_redo(){
        info_press_redo_button = info_press_redo_button + 1;
    }

    public int getInfo_press_add_button() {
        return info_press_add_button;
    }

    public int getInfo_press_undo_button() {
        return info_press_undo_button;
    }

    public int getInfo_press_redo_button() {
        return info_press_redo_button;
    }

    public int getInfo_press_mix_button() {
        return info_press_mix_button;
    }

    public int getInfo_press_help_button() {
        return info_press_help_button;
    }

    public int getInfo_rows_removed() {
        return info_rows_removed;
    }

    public int getInfo_numbers_removed() {
        return info_numbers_removed;
    }

    public String getInfo_start_time() {
        return info_start_time;
    }

    public int getInfo_seconds() {
        return info_seconds;
    }

    public void add_helps_click(){
        info_press_help_button++;
    }

    /**
     * Splits rect into halves. The left half holds a square info icon as tall as the padded area
     * with the chosen statistic after it. The right half holds a square clock icon at its right
     * edge and right-aligned time text left of it. Text is centred vertically by placing the
     * baseline at the area centre plus half the measured text height, less padding.
     */
    public void draw(Canvas canvas, Rect rect, int back_color){
        int padding = IPfunc.convertDpToPixel(2, context);

        String text = get_information_string();
        Rect rect_padding = new Rect(rect.left + padding, rect.top + padding, rect.left + rect.width() / 2 - padding, rect.bottom - padding);

        Rect rect_image = new Rect(
                rect_padding.left,
                rect_padding.top,
                rect_padding.left  + rect_padding.height(),
                rect_padding.bottom
        );

        // Text starts one padding gap after the icon.
        rect_padding.left = rect_image.right + padding;

        // time
        Rect rect_padding_time = new Rect(rect.left + rect.width() / 2 + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);

        Rect rect_image_time = new Rect(
                rect_padding_time.right - rect_padding_time.height(),
                rect_padding_time.top,
                rect_padding_time.right,
                rect_padding_time.bottom
        );

        // Time text must end two paddings left of the clock icon.
        rect_padding_time.right = rect_image_time.left - padding * 2;

        // paint colors

        paint.setColor(back_color);

        // init paint font size by area_rect if changed.. set font and area_rect

        boolean init_paint = false;

        // Fonts are sized only when the target rect changed since the last sizing;
        // change_information_index zeroes area_rect so a new, possibly longer string is sized on
        // the next frame.
        if (!rect.equals(area_rect)){
            init_paint = true;
        }

        if (init_paint) {
            int font_size = IPfunc.calculate_font(rect_padding, text);
            paint.setTextSize(font_size);

            area_rect.set(rect);
        }

        // text center VERTICAL

        Rect r = new Rect(0, 0, 0, 0);
        paint.getTextBounds(text, 0, text.length(), r);

        // bitmap info

        canvas.drawBitmap(info_image, null, rect_image, paint);
        // Drawn one padding right of the text area start, with the baseline formula keeping the
        // glyph box centred in the band.
        canvas.drawText(
                text,
                rect_padding.left + padding,
                (rect_padding.centerY() + (r.height() / 2)) - padding,
                paint
        );

        // time

        paint_time.setColor(back_color);

        // if click calc end time
        if (information_time_end > System.currentTimeMillis()) {

            // A fresh Paint is created and sized to the start-time string on every frame while the
            // deadline lasts, independent of the cached sizing.
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(back_color);

            String ts = start_time_text + ": " + info_start_time;
            p.setTextSize(IPfunc.calculate_font(rect_padding_time, ts));
            p.setColor(back_color);

            Rect fr_ts = new Rect(0, 0, 0, 0);
            p.getTextBounds(ts, 0, ts.length(), fr_ts);

            canvas.drawBitmap(time_image, null, rect_image_time, paint_time);
            canvas.drawText(ts,
                    rect_padding_time.right - fr_ts.width(),
                    (rect_padding_time.centerY() + (fr_ts.height() / 2)) - padding,
                    p);
        }
        else {
            // draw instead of start time string seconds
            String info_running_time_string = IPfunc.seconds_to_time(info_seconds);
            // The elapsed-time font follows the cached sizing rule, so it changes only together
            // with the info font.
            if (init_paint) {
                int font_size = IPfunc.calculate_font(rect_padding, info_running_time_string);
                paint_time.setTextSize(font_size);
            }

            Rect fr_ts = new Rect(0, 0, 0, 0);
            // Width is measured on the fixed pattern "00:00:00" rather than the actual string, so
            // the right-aligned text does not shift as digits change.
            paint_time.getTextBounds("00:00:00", 0, "00:00:00".length(), fr_ts);

            canvas.drawBitmap(time_image, null, rect_image_time, paint_time);
            canvas.drawText(info_running_time_string,
                    rect_padding_time.right - fr_ts.width(),
                    (rect_padding_time.centerY() + (fr_ts.height() / 2)) - padding,
                    paint_time);
        }
    }

    /**
     * Maps information_index to a label plus value; case 3 shows pairs over live numbers, e.g.
     * "label: 4/37". Any index outside 0 to 3, such as one loaded from the database, yields an
     * empty string.
     */
    private String get_information_string()
    {
        String result = "";

        switch (information_index){
            case 0: result = pair_text + ": " + String.valueOf(get_good_pairs_count()); break;
            case 1: result = numbers_count_text + ": " + String.valueOf(get_live_numbers()); break;
            case 2: result = rows_count_text + ": " + String.valueOf(rows); break;
            case 3: result = pairs_numbers_text + ": " + String.valueOf(get_good_pairs_count()) + "/" + String.valueOf(get_live_numbers()); break;
        }

        return result;
    }

    /**
     * Cycles 0, 1, 2, 3 and back to 0.
     */
    public void change_information_index(){
        information_index++;
        if (information_index > 3)
            information_index = 0;

        area_rect.set(0,0,0,0);
    }

    /**
     * Toggle: a press while the start time is showing hides it at once; otherwise it shows for
     * INFORMATION_TIME_LIMIT ms, 5 seconds.
     */
    public void change_timer(){
        if (information_time_end > System.currentTimeMillis()) {
            information_time_end = 0;
        }
        else {
            information_time_end = System.currentTimeMillis() + INFORMATION_TIME_LIMIT;
        }
    }

    /**
     * Elapsed time advances only through this call, one second per call; nothing here reads a
     * clock.
     */
    public void add_time(){
        info_seconds++;
    }
}
