package ru.telrodex.ipcifry;

/**
 * Holds a number taken from the field. Position -1 means no number.
 */
public class Tnumber { //класс используется в целях хранения значений вытащенных из поля цифр

    public Tnumber() {
        this.position = -1;
        this.value = 0;
    }

    public Tnumber(int new_position, int new_value) {

        this.position = new_position;
        this.value = new_value;
    }

    public Tnumber(Tnumber copy) {
        this.position = copy.position;
        this.value = copy.value;
    }

    public int position, value;

    /**
     * True only if both position and value match. Null gives false.
     */
    public boolean equal(Tnumber num) { //return true if posision и value противоположных сторон совпадают
        if (num == null) return false;
        return (num.position == this.position && num.value == this.value);
    }


}
