package ru.telrodex.ipcifry;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Tperiod_mess { //возвращает сообщения иноформацию о длительности игры

    private ArrayList<Tperiod_item> _items;

    /**
     * The array alternates seconds and text. An odd length or a non-numeric seconds entry throws
     * here.
     */
    public Tperiod_mess(Context context, int passed_seconds) { //data are loaded from values/arrays.xml

        //syntax: seconds_passes, message
        String[] data = context.getResources().getStringArray(R.array.period_array);
        _items = new ArrayList<Tperiod_item>();

        //читаем массив сообщений
        for (int i = 0; i < data.length; i+=2)
            _items.add(new Tperiod_item(Integer.valueOf(data[i]), data[i+1]));

        //удаляем все пары с времененм большим чем текущий timeplaying
        for (int i = _items.size() - 1; i >= 0; i--)
            if (_items.get(i).seconds > passed_seconds) _items.remove(i);

        //удаляем первый элемент массива, если остались другие
        if (_items.size() > 1) _items.remove(0);

        //сортируем массив по убыванию seconds
        Collections.sort(_items,
                new Comparator<Tperiod_item>() {
                    @Override
                    public int compare(Tperiod_item o1, Tperiod_item o2) {
                       if (o1.seconds > o2.seconds) return -1;
                       if (o1.seconds < o2.seconds) return 1;
                       return 0;
                    }
                });

        // When nothing remains, `get_message` returns "".
        if (_items.size() == 0) return;

        int max_seconds = _items.get(0).seconds;

        //оставляем только элементы с максимальным значением seconds
        for (Tperiod_item item : _items) max_seconds = Math.max(item.seconds, max_seconds);

        for (int i = _items.size() - 1; i >= 0; i--)
            if (_items.get(i).seconds < max_seconds) _items.remove(i);

    }

    public String get_message() {
        if (_items.size() == 0) return "";
        // Uniform index in [0, size).
        int rnd = (int) (Math.random() * _items.size());
        return _items.get(rnd).text;

    }

    public class Tperiod_item {
        public Tperiod_item(int new_seconds, String new_text) {
            this.seconds = new_seconds;
            this.text = new_text;
        }
        public int seconds;
        public String text;
    }
}
