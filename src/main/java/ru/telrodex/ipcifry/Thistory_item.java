/*
 * Records one player step of the number game so it can be stored, undone and redone. Each set_act
 * method advances the game's step counter and captures what the action changes. For action types 0
 * and 1 it also applies the change to game.numbers itself. save and load move the record to and
 * from the "history" table, keyed by h_step. undo and redo later replay the record against a
 * number list, picking the branch by the stored action code; the row handling works in rows of
 * nine cells.
 */
package ru.telrodex.ipcifry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Thistory_item { //элемент истории, отображает данные одного шага действия пользователя
    private int step;               //номер шага
    private int action;             //код действия 0, 1 ,2
    private int act0_numbers;       //количество цифр до действия
    private Tnumber act1_number1, act1_number2; //значения удаленных цифр
    private int act1_row1, act1_row2;           //позиции удаленных строк  (-1 если не удалены)
    private String act2_numbers_before, act2_numbers_after; //текущий ряд цифр до перемешивания и после

    /**
     * Puts every field at its unset marker: -1 for counts and row indices, an unset Tnumber and
     * empty strings; undo and redo do nothing for action -1.
     */
    public void init() {
        step = -1;              //номер шага
        action = -1;            //код действия 0, 1 ,2
        act0_numbers = -1;      //количество цифр до действия
        act1_number1 = new Tnumber();  //значения удаленных цифр
        act1_number2 = new Tnumber();  //значения удаленных цифр
        act1_row1 = -1;
        act1_row2 = -1;         //позиции удаленных строк  (-1 если не удалены)
        act2_numbers_before = "";
        act2_numbers_after = ""; //текущий ряд цифр до перемешивания и после
    }

    public Thistory_item() {
        init();
    }

    /**
     * The copy gets its own Tnumber objects, so changing one item's removed-number records leaves
     * the other alone; the strings are immutable and can be shared.
     */
    public Thistory_item(Thistory_item copy) {
        this.step = copy.step;
        this.action = copy.action;
        this.act0_numbers = copy.act0_numbers;
        this.act1_number1 = new Tnumber(copy.act1_number1);  //значения удаленных цифр
        this.act1_number2 = new Tnumber(copy.act1_number2);  //значения удаленных цифр
        this.act1_row1 = copy.act1_row1;
        this.act1_row2 = copy.act1_row2;         //позиции удаленных строк  (-1 если не удалены)
        this.act2_numbers_before = copy.act2_numbers_before;
        this.act2_numbers_after = copy.act2_numbers_after; //текущий ряд цифр до перемешивания и после
    }

    /**
     * If no row exists for target_step, load falls back to init and the item stays unset.
     */
    public Thistory_item(Context context, int target_step) {
        init();
        load(context, target_step);
    }

    public void save(Context context) { //сохраняет текущий объект в базу данных

        SQLiteDatabase db = Tdatabase.get(context).getReadableDatabase();
        // The lookup for an existing row of this step serves only to choose between insert and
        // update below.
        Cursor cursor = db.query("history", null, "h_step = ?", new String[]{String.valueOf(this.step)}, null, null, null, "1");

        ContentValues values = new ContentValues();
        values.put("h_step", this.step);
        values.put("h_action", this.action);
        values.put("h_act_0_number_count", this.act0_numbers);

        values.put("h_act_1_num1_pos", this.act1_number1.position);
        values.put("h_act_1_num1_value", this.act1_number1.value);
        values.put("h_act_1_num2_pos", this.act1_number2.position);
        values.put("h_act_1_num2_value", this.act1_number2.value);

        values.put("h_act_1_row1", this.act1_row1);
        values.put("h_act_1_row2", this.act1_row2);

        values.put("h_act_2_numbers_before", this.act2_numbers_before);
        values.put("h_act_2_numbers_after", this.act2_numbers_after);

        // Works as an upsert by step number: a new step gets a row, and saving the same step again
        // overwrites it.
        if (cursor.getCount() == 0) {
            Tdatabase.get(context).getWritableDatabase().insert("history", null, values);
        } else {
            Tdatabase.get(context).getWritableDatabase().update("history", values, " h_step=?", new String[]{String.valueOf(this.step)});
        }

        if (cursor != null) cursor.close();

    }

    public void load(Context context, int target_step) { //загружает данные из базы в текущий объект

        SQLiteDatabase db = Tdatabase.get(context).getReadableDatabase();
        Cursor cursor = db.query("history", null, "h_step = ?",
                new String[]{String.valueOf(target_step)},
                null, null, null, "1");

        if (cursor.getCount() == 0) { //история не найдена
            init();
            cursor.close();
            return;
        }

        cursor.moveToNext();

        this.step = cursor.getInt(cursor.getColumnIndex("h_step"));
        this.action = cursor.getInt(cursor.getColumnIndex("h_action"));
        this.act0_numbers = cursor.getInt(cursor.getColumnIndex("h_act_0_number_count"));

        this.act1_number1 = new Tnumber(cursor.getInt(cursor.getColumnIndex("h_act_1_num1_pos")),
                cursor.getInt(cursor.getColumnIndex("h_act_1_num1_value")));
        this.act1_number2 = new Tnumber(cursor.getInt(cursor.getColumnIndex("h_act_1_num2_pos")),
                cursor.getInt(cursor.getColumnIndex("h_act_1_num2_value")));

        this.act1_row1 = cursor.getInt(cursor.getColumnIndex("h_act_1_row1"));
        this.act1_row2 = cursor.getInt(cursor.getColumnIndex("h_act_1_row2"));

        this.act2_numbers_before = cursor.getString(cursor.getColumnIndex("h_act_2_numbers_before"));
        this.act2_numbers_after = cursor.getString(cursor.getColumnIndex("h_act_2_numbers_after"));

        cursor.close();

    }

    //записать в текущий item данные о совершении действия нулевого типа
    public void set_act0(Tgame game) {
        init();
        // The counter is advanced before it is read, so the item carries the number of the step it
        // describes.
        game.next_step();
        this.step = game.get_step();
        this.action = 0;

        // The count is taken before any copies are appended; undo_act_0 trims the list back to it.
        this.act0_numbers = game.numbers.size();

        // The loop stops at the original length, so appended copies are not copied again, and
        // zeros are skipped. Example: [3, 0, 5] becomes [3, 0, 5, 3, 5] with act0_numbers 3.
        for (int i = 0; i < this.act0_numbers; i++) {
            if (game.numbers.get(i) > 0) game.numbers.add(game.numbers.get(i));
        }

    }

    //записать в текущий item данные о совершении действия первого типа
    public void set_act1(Tgame game, int pos1, int pos2) {
        init();
        game.next_step();
        this.step = game.get_step();
        this.action = 1;

        // Positions and values are captured before the cells are zeroed, so undo can write the old
        // values back.
        this.act1_number1 = new Tnumber(pos1, game.numbers.get(pos1));
        this.act1_number2 = new Tnumber(pos2, game.numbers.get(pos2));

        game.numbers.set(pos1, 0);
        game.numbers.set(pos2, 0);

        game.get_numbersInfo().add_numbers_removed(2);

        // It is called twice because clearing two cells can empty up to two rows; each result is
        // the list index where a removed row started, or -1.
        this.act1_row1 = game.remove_empty_rows();
        this.act1_row2 = game.remove_empty_rows();

        if (this.act1_row1 > -1) game.get_numbersInfo().add_rows_removed(1);
        if (this.act1_row2 > -1) game.get_numbersInfo().add_rows_removed(1);

    }

    //записать в текущий item данные о совершении действия 2-го типа
    public void set_act2(Tgame game, ArrayList<Integer> next_seq) {
        init();
        game.next_step();
        this.step = game.get_step();
        this.action = 2;

        // On a length mismatch the item keeps action 2 with both strings empty.
        if (next_seq.size() != game.numbers.size()) return;

        // Values are joined as decimal text with no separators, so undo and redo can read back one
        // character per cell only when every value is a single digit.
        for (int i = 0; i < game.numbers.size(); i++) {
            this.act2_numbers_before += String.valueOf(game.numbers.get(i));
        }

        this.act2_numbers_after = "";

        for (int i = 0; i < next_seq.size(); i++) this.act2_numbers_after += String.valueOf(next_seq.get(i));

    }

    /**
     * Drops the copies appended by the action. Example: 5 entries with act0_numbers 3 leave the
     * first 3.
     */
    private void undo_act_0(ArrayList<Integer> seq) {
        while (seq.size() > this.act0_numbers) seq.remove(seq.size() - 1);
    }

    /**
     * Runs in the reverse order of set_act1, putting the second removed row back first. That way
     * each index refers to the list as it was when that row was removed; nine zeros go in per row.
     */
    private void undo_act_1(ArrayList<Integer> seq, Tgame game) {
        if (this.act1_row2 > -1) {
            for (int i = 0; i < 9; i++) seq.add(this.act1_row2, 0);
            game.get_numbersInfo().remove_rows_removed(1);
        }

        if (this.act1_row1 > -1) {
            for (int i = 0; i < 9; i++) seq.add(this.act1_row1, 0);
            game.get_numbersInfo().remove_rows_removed(1);
        }

        // The two values are restored only after the rows are back, because the recorded positions
        // refer to the list before any row was removed.
        seq.set(this.act1_number1.position, this.act1_number1.value);
        seq.set(this.act1_number2.position, this.act1_number2.value);

        game.get_numbersInfo().remove_numbers_removed(2);
    }

    /**
     * Splits the stored before-string into one digit per cell and passes it with the list to
     * game.mix_numbers; the string must be at least as long as seq.
     */
    private void undo_act_2(ArrayList<Integer> seq, Tgame game) {
        ArrayList<Integer> mask = new ArrayList(); //before cifries

        for (int i = 0; i < seq.size(); i++) mask.add(Integer.valueOf(this.act2_numbers_before.substring(i, i+1)));
        game.mix_numbers(seq, mask);

    }

    public void undo(ArrayList<Integer> seq, Tgame game) {

        // Any other code, including the unset -1, leaves seq unchanged.
        switch (this.action) {
            case 0:
                undo_act_0(seq);
                break;
            case 1:
                undo_act_1(seq, game);
                break;
            case 2:
                undo_act_2(seq, game);
                break;
        }
    }


    private void redo_act_0(ArrayList<Integer> seq) {
        // count is fixed at the starting size, so copies appended inside the loop are not visited;
        // as in set_act0, only nonzero values are copied.
        for (int i = 0, count = seq.size(); i < count; i++) {
            if (seq.get(i) != 0) {
                seq.add(seq.get(i));
            }
        }
    }

    /**
     * Repeats set_act1 on a list: it zeroes the two cells, then removes nine cells at each
     * recorded row index, row1 before row2 as they were removed.
     */
    private void redo_act_1(ArrayList<Integer> seq) {
        seq.set(this.act1_number1.position, 0);
        seq.set(this.act1_number2.position, 0);

        if (this.act1_row1 > -1) for (int i = 0; i < 9; i++) seq.remove(act1_row1);
        if (this.act1_row2 > -1) for (int i = 0; i < 9; i++) seq.remove(act1_row2);

    }

    /**
     * Same as undo_act_2 but with the after-string, giving the order that followed the action.
     */
    private void redo_act_2(ArrayList<Integer> seq, Tgame game) {
        ArrayList<Integer> mask = new ArrayList(); //before cifries

        for (int i = 0; i < seq.size(); i++) mask.add(Integer.valueOf(this.act2_numbers_after.substring(i, i+1)));
        game.mix_numbers(seq, mask);

    }

    public void redo(ArrayList<Integer> seq, Tgame game) {
        switch (this.action) {
            case 0:
                redo_act_0(seq);
                break;
            case 1:
                redo_act_1(seq);
                break;
            case 2:
                redo_act_2(seq, game);
                break;
        }
    }


}
