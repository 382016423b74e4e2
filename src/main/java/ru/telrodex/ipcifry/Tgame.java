/*
 * Runs the number-pairing game as a singleton worker thread that owns the board. The board is a
 * flat list of digits read nine to a row, where 0 marks an empty cell. run loads settings, the
 * saved board and statistics, then parks the thread in its own Looper until stop_game quits it.
 * Taps arrive through click_on_screen and become pair selections or hint actions. Matched pairs,
 * added numbers and shuffles are recorded as history items, which undo and redo replay by step
 * number. draw_numbers and draw_mixer_numbers paint the board from the scroll offset and cache the
 * cell size and board rectangle that later tap and scroll code reuse. Shuffles and background
 * saves run on extra threads that read and write the same lists and state fields.
 */
package ru.telrodex.ipcifry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

/**
 * The private constructor starts the thread, so get is the only way to obtain the running
 * instance.
 */
public class Tgame extends Thread {
	public static final String TAG = "iplus32";
	static final int MIXER_PERIOD = 1000;
	/**
	 * Held statically so every call to get after the first returns the same running instance.
	 */
	public static Tgame link=null;                           //Ссылка на класс синглтон
	/**
	 * Cells in reading order, with index = row*9 + column, so index 29 is row 3, column 2; a
	 * nonzero value is a live digit and 0 is a cell that pairing and hint code skip.
	 */
	public ArrayList<Integer> numbers=null;                  //Массив отображаемых цифр в игре
	private int game_draw_state=GAME_DRAW_STATE_NONE;        /*Переменная отвечает за текущее состояние отрисовки*/
	static final int GAME_DRAW_STATE_NORMAL=0;               // игра в нормальном режиме позволяет взаимодействовать с интерфейсом 
	static final int GAME_DRAW_STATE_SCALE=1;                // анимация увеличения уменьшения кубика(блокировкой экрана не пахнет) 
	static final int GAME_DRAW_STATE_MIX=2;                  // блокировка работы с игрой перемешивание (уже перемешано)
	static final int GAME_DRAW_STATE_LOADING=3;              // блокировка работы с игрой (идет загрузка)
	static final int GAME_DRAW_STATE_WIN=4;                  // блокировка работы с игрой (победили, изменяем состояние, а потом предложим навыбор новая игра)
	static final int GAME_DRAW_STATE_MIX_BEFORE=5;           // анимация перемешивания началась
	static final int GAME_DRAW_STATE_NONE=5;                 // начальное состояние
	
	
	static final int GAME_STATE_NONE=0;                      // первое состояние нет понятно
	static final int GAME_STATE_SELECT_NEW_GAME=1;           // пользователь должен выбрать новую игру
	static final int GAME_STATE_CONTINUE_GAME=2;             // продолжаем с того что было при выходе
	private int game_state=GAME_STATE_NONE;                  // текущее состояние игры
	
	private int top_row_on_start=0;                 // сколько строк выше экрана находится
	/**
	 * -1 means nothing is selected; draw_numbers resets it to -1 when it points past the end of
	 * the board.
	 */
	private int last_selected=-1;                   // переменная хранит позицию кубика, на который кликнули в первый раз
	private Thelps helps=new Thelps();              // переменная, хранит информацию о помощи
	
	
	/**
	 * One hint slot per column: hint_up serves the top active row and hint_down the bottom active
	 * row, and the slot number equals the column.
	 */
	private Thint hint_up[]=new Thint[9];
	private Thint hint_down[]=new Thint[9];
	
	private Thistory history=new Thistory(); 
	/**
	 * Counts applied history actions; history items are stored per step, undo lowers the count and
	 * redo raises it.
	 */
	private int step=0;
	/**
	 * Highest step redo may reach; every new move sets it to the current step, which discards
	 * anything that could have been redone, and a new game sets it to -1.
	 */
	private int last_undo_step=-1;
	
	public Tsetup setup=null;
	private Context context=null;
	private NumbersInfo numbersInfo=null;
	private int game_start_type=GAME_START_NONE;
	
	public static final int GAME_START_NONE = 0;                 // игра пока ничего не задана
	public static final int GAME_START_CLASSIC = 1;              // класическая игра с числами
	public static final int GAME_START_RANDOM_SMALL = 2;         // случайная генерация самой маленькой игры (27 значений)
	public static final int GAME_START_RANDOM_BIG = 3;           // случайная генерация игры (все ксть пар)
	public static final int GAME_START_RANDOM_ONE = 4;           // случайная генерация игры
	public static final int GAME_START_CLASSIC_EASY = 5;         // классика но проще
	/**
	 * Built lazily by prepare_paints, with one text paint and one box paint per cell value,
	 * indexed directly by the cell's digit.
	 */
	Paint bg_paint=null;
	Paint [] fg_paint=null;
	Paint [] fg_paint_box=null;
	/**
	 * Cells animated during a shuffle, each with source index x and target index y (-1 while
	 * unassigned); draw_mixer_numbers draws such a cell at its point's curr_rect.
	 */
	private ArrayList<MixerPoint> mixer_numbers=new ArrayList<MixerPoint>();
	/**
	 * Snapshot of the board taken before a shuffle animation, so drawing shows the old digits
	 * while numbers is replaced only at the end.
	 */
	private ArrayList<Integer> numbers_copy=new ArrayList<Integer>();
	private ArrayList<Tmessage> messages=new ArrayList<Tmessage>();
	public SoundLib soundLib=null;                                                    // класс звуковой библиотеки
	public Handler gui_handler=null;
	private Looper looper=null;                                                      // очередь потока игры, её завершает stop_game
	/**
	 * Last cell size computed while drawing; click_on_screen and get_cell_rect depend on it, so
	 * their results only make sense after a draw.
	 */
	private PointF old_cell_size=new PointF(0.0f, 0.0f);
	private int old_font_size=0;
	/**
	 * Scroll offset passed to the last draw; its y is negative when the board is scrolled down,
	 * and tap mapping subtracts it.
	 */
	private PointF d_position=new PointF(0.0f, 0.0f);
	public final static float FONT_PROPORTION=1.4f; 
	/**
	 * Screen area of the board from the last draw, used to centre hints and cells.
	 */
	public Rect game_rect=new Rect(0, 0, 0, 0);
	/**
	 * A 1 dp inset, converted to pixels, applied on each side of every cell rectangle.
	 */
	private int smaller=0;
	
	
	private static final int HINT_MOVE_DURATION=400;
	public static final float FLASH_SELECT_SCALE=0.1f;
	static final int FLASH_SELECT_NUMBER_PERIOD=1000;
	
	/**
	 * Starting the thread here makes run load everything asynchronously, so numbers, setup and
	 * numbersInfo appear only later, and the draw state becomes NORMAL only once loading ends.
	 */
	private Tgame(Context tcontext) {
		log("Tgame - start");
		context=tcontext;
		start();
		log("Tgame - end");
	}
	
	
	public void log(String sss) {
		Log.d(TAG, "{"+this+"} "+sss);
	}
	
	
	/**
	 * Creates and starts the singleton on the first call only; later calls keep the running thread
	 * and just swap in the new context, which database, resource and sound code then use.
	 */
	public static Tgame get(Context tcontext) {
		if (link==null)
			link=new Tgame(tcontext);
		else
			link.context=tcontext;
		return link;
	}
	
// функция отвечает за сохранение игры
	public void save_game() {
		Log.d(TAG, "save game");
		setup.save(context); // сохраняем настройки для игры
		get_numbersInfo().save(context); // информация об рекордах для мода
		ContentValues values = new ContentValues();
        values.put("g_curr_step", step);
        values.put("g_last_step", last_undo_step);
        values.put("g_row_top", get_top_row_on_start());
        values.put("g_state", get_game_state());
        
        Log.d(TAG, "TOP_ROW_ON_START = "+String.valueOf(get_top_row_on_start()));
	    
        // Each cell becomes one character, so the board [1,0,9] is stored as "109";
        // load_numbers_from_string reads it back one character per cell, which round-trips only
        // while every cell is a single digit.
        ArrayList<Integer> number_save=new ArrayList<Integer>();
	    number_save.addAll(numbers);
        
	    String buff="";
	    for (int i=0; i<number_save.size(); i++) {
	    	buff+=number_save.get(i);
	    }
        values.put("g_numbers", buff);
        number_save.clear();
        
		
        // With limit "1" only the first row is read, so the table is treated as holding one saved
        // game.
        Cursor cursor=Tdatabase.get(context).getReadableDatabase().
				query("game",
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				"1");
			if (cursor.getCount()==0) {
				Tdatabase.get(context).getWritableDatabase().insert("game", null, values);
			} else { /*если есть данные обновим*/
				cursor.moveToFirst();
				int id=cursor.getInt(cursor.getColumnIndex("g_id"));
				Tdatabase.get(context).getWritableDatabase().
					update("game",
						values,
						" g_id=?",
						new String [] {String.valueOf(id)});
			}
			cursor.close();
	}
	
	
	/**
	 * With no saved row it asks for a new game and returns before loading statistics; run loads
	 * them again itself, so that path is still covered. Otherwise it restores counters, board, top
	 * row and game state, and drops any shown help pair.
	 */
	public void load_game() {
		Log.d(TAG, "load game");
		Cursor cursor=Tdatabase.get(context).getReadableDatabase().
			query("game",
			null, 
			null, 
			null, 
			null, 
			null, 
			null, 
			"1");
		if (cursor.getCount()==0) {
			cursor.close();
			set_game_state(GAME_STATE_SELECT_NEW_GAME);
			return;
		}
		cursor.moveToNext();
		cursor.getInt(cursor.getColumnIndex("g_id"));
		step=cursor.getInt(cursor.getColumnIndex("g_curr_step"));
		last_undo_step=cursor.getInt(cursor.getColumnIndex("g_last_step"));
		load_numbers_from_string(cursor.getString(cursor.getColumnIndex("g_numbers")));
		top_row_on_start=cursor.getInt(cursor.getColumnIndex("g_row_top"));
		set_game_state(cursor.getInt(cursor.getColumnIndex("g_state")));
		helps.clear();
		cursor.close();
		Log.d(TAG, "TOP_ROW_ON_START = "+String.valueOf(get_top_row_on_start()));
		load_statistic();
	}
	
	
	private void load_statistic() {
		numbersInfo.load(context);
	}


	/**
	 * Rebuilds numbers in place, one cell per character; a character that is not a digit becomes 0
	 * instead of failing the load, and an empty string gives an empty board.
	 */
	private void load_numbers_from_string(String buff) {
		numbers.clear();
		for (int i=0; i<buff.length(); i++) {
			try {
				numbers.add(Integer.valueOf(buff.substring(i, i+1)));
			}
			catch(Exception ex) {
				numbers.add(0);
			}
		}
	}
	
	
	/**
	 * Settings are created before the sound library because SoundLib takes them in its
	 * constructor.
	 */
	private void load_res() {
		setup=new Tsetup(context);
		setup.load(context);
		soundLib=new SoundLib(context, setup);
	}
	
	
	@Override
	public void run() {
		super.run();
		set_draw_state(GAME_DRAW_STATE_LOADING);
		numbers=new ArrayList<Integer>();
		numbersInfo= new NumbersInfo(context);
		load_game(); // подгружаем данные из базы
		numbersInfo.load(context);
		load_res();
		for(int i=0; i<9; i++) {
			hint_down[i]=new Thint(setup.get_hint_delay());
			hint_up[i]=new Thint(setup.get_hint_delay());
		}
		// Statistics for the loaded board are computed before drawing is unlocked.
		numbersInfo.calc_information(numbers);
		set_draw_state(GAME_DRAW_STATE_NORMAL);
		Looper.prepare();
		looper=Looper.myLooper();
		Looper.loop();
	}	
	
	public void stop_game() {
		// Quits the game thread's own looper, whichever thread calls this.
		looper.quit();
	}
	
	
	/**
	 * Rounds up so that a partial last row counts: 27 cells give 3 rows and 28 give 4. While
	 * numbers is still null, the exception path returns 0.
	 */
	public int get_rows() {
		try {
			return (int)Math.ceil(numbers.size()/9.0f);
		}
		catch(Exception ex) {			
		}
		return 0;
	}
	
// функция пытается найти пустые строки и спорить их из игры
	public int remove_empty_rows() {
	int empty=-1;
		for (int i=0; i<numbers.size(); i+=9) { // переходим на новую строку вниз ...
			boolean empty_columns=true;
			for (int j=i; j<i+9; j++) {
				if (j>=numbers.size())
					return -1;
				// Once a nonzero cell is seen the flag stays false, and the loop breaks.
				empty_columns&=(empty_columns&&numbers.get(j)==0);  // если обнаружили хоть один ненулевой, val будет false(таким его объявили)
				if (!empty_columns)
					break;
			}
			if (empty_columns) {
				empty=i;
				break;
			}
		}
		// проверяем была ли хоть одна пустая строка
		if (empty>-1) {
			for (int i=0; i<9; i++) {
				// Removing at the same index nine times deletes nine consecutive cells, because
				// each removal shifts the rest left.
				numbers.remove(empty);                   // если пустая строка, то просто удаляем все позиции с цифрами
			}
		}
		return empty;
	}
	
// определяем сколько строк находится над экраном
	public int get_top_row_on_start() {
	
		return top_row_on_start;
	}
	
// функция возвращает состояние игры
	public int get_game_state() {
		
		return game_state;
	}
	
// функция отвечает за установку состояния игры
	public void set_game_state(int state) {
		
		game_state=state;
	}
	
	
	public int get_draw_state() {
		
		return game_draw_state;
	}
	
	
	public void set_draw_state(int state) {
	  game_draw_state=state;
	}
	
// уничтожить объект краски для того, чтобы в следующий раз пересоздать его
	public void clear_paints() {
		bg_paint=null;
		fg_paint_box=null;
		fg_paint=null;
	}
	
	
	/**
	 * Rebuilds all paints only when one of the three is missing, so mode or font changes reach the
	 * screen only after clear_paints; colours come from the active mode per cell value, and box
	 * paints only stroke.
	 */
	public void prepare_paints() {
		if (bg_paint==null||fg_paint_box==null||fg_paint==null) {
			bg_paint=new Paint();
			fg_paint=new Paint[11];	
			fg_paint_box=new Paint[11];
			for (int i=0; i<fg_paint.length; i++) {
				fg_paint[i]=new Paint();
				fg_paint_box[i]=new Paint();
			}
			bg_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			bg_paint.setColor(setup.active_mode().get_bg_color());
			for (int i=0; i<fg_paint.length; i++) {
				fg_paint[i].setStyle(Paint.Style.FILL_AND_STROKE);
				fg_paint[i].setTextSize(setup.number_font_size);
				fg_paint[i].setColor(setup.active_mode().get_fg_color(i));
				
				fg_paint_box[i].setStyle(Paint.Style.STROKE);
				fg_paint_box[i].setTextSize(setup.number_font_size);
				fg_paint_box[i].setColor(setup.active_mode().get_fg_color(i));
			}
		}
	}
	
	
	/**
	 * Only lowers the counter; undo calls it between loading the current step's item and applying
	 * it.
	 */
	public void undo_step() {
	  step--;	
	}
	
//Отмена действия на шаг назад
	public void undo() {
		if (step<=0)
			return;
		soundLib.play_sound(SoundLib.SOUND_UNDO);
		numbersInfo.add_button_click_undo();
		last_selected=-1;
		helps.clear();
		Thistory_item item=new Thistory_item();
		item.load(context, step);
		undo_step();
		item.undo(numbers, this);	
		helps.clear();
		numbersInfo.calc_information(numbers);
	}
	
//Повторить действие на шаг вперед
	public void redo() {
		if (step>=last_undo_step)
			return;
		soundLib.play_sound(SoundLib.SOUND_REDO);
		last_selected=-1;
		helps.clear();
		numbersInfo.add_button_click_redo();
		Thistory_item item=new Thistory_item();
		step++;
		item.load(context, step);
		item.redo(numbers, this);
		helps.clear();
		numbersInfo.calc_information(numbers);
	}
	
	
	/**
	 * Counters, selection, help and statistics are reset for every action, but only a known start
	 * type builds a board and sets CONTINUE_GAME; an unknown action leaves the old board and state
	 * in place.
	 */
	public void new_game(int action) {
		top_row_on_start=0;
		last_selected=-1;
		helps.clear();
		step=0;
		last_undo_step=-1;
		numbersInfo.init();
		switch(action) {
			case GAME_START_CLASSIC:
				new_game_classic();
				set_game_state(GAME_STATE_CONTINUE_GAME);
				break;
			case GAME_START_RANDOM_SMALL:
				new_game_random_min();
				set_game_state(GAME_STATE_CONTINUE_GAME);
				break;
			case GAME_START_RANDOM_BIG:
				new_game_random_max();
				set_game_state(GAME_STATE_CONTINUE_GAME);
				break;
			case GAME_START_RANDOM_ONE:
				new_game_random_one_move();
				set_game_state(GAME_STATE_CONTINUE_GAME);
				break;
			case GAME_START_CLASSIC_EASY:
				new_game_classic_easy();
				set_game_state(GAME_STATE_CONTINUE_GAME);
				break;	
			default:			
				break;
		}
	}
	
	
	public void set_game_start_type(int type) {
		game_start_type=type;
	}
	
	
	public int get_game_start_type() {
	
		return game_start_type;
	}
	
	
	/**
	 * Builds 27 cells: 1 to 9, then the pairs 1,i for i from 1 to 9, giving 1..9, 1,1, 1,2 ...
	 * 1,9.
	 */
	public void new_game_classic() {
		set_game_start_type(GAME_START_CLASSIC);
		numbers.clear();
		for (int i=1; i<10; i++) {
			numbers.add(i);
		}
		for (int i=1; i<10; i++) {
			numbers.add(1);
			numbers.add(i);	
		}
		numbersInfo.init();
	}

	/**
	 * Same layout as classic, but one complementary pair of digits is blanked to 0.
	 */
	public void new_game_classic_easy() {
		set_game_start_type(GAME_START_CLASSIC_EASY);
		numbers.clear();
		// val_before is 1 to 5 and val_after is its complement to 10; for example, 3 gives 7, so
		// every 3 and 7 becomes 0. With 5 both values are 5, and only val_before 1 also blanks the
		// leading 1 of each pair.
		int val_before=(int)(Math.random()*1000%5+1);
		int val_after=10-val_before;
		for (int i=1; i<10; i++) {
			numbers.add((i!=val_before&&i!=val_after)?i:0);
		}
		for (int i=1; i<10; i++) {
			numbers.add((1!=val_before&&1!=val_after)?1:0);
			numbers.add((i!=val_before&&i!=val_after)?i:0);	
		}
		numbersInfo.init();
	}
	
	
	public void new_game_random_min() {
		set_game_start_type(GAME_START_RANDOM_SMALL);
		numbers.clear();
		for (int i=0; i<27; i++) {
			// (random*9+1)%9 lies in [0,9), so after truncation and +1 each digit is 1 to 9.
			numbers.add((int)((Math.random()*9+1)%9)+1);
		}
		
		numbersInfo.init();
	}
	
	
	/**
	 * Fills 90 cells as 45 pairs: each still-empty cell i gets a random digit, and a later empty
	 * cell gets the same digit or its complement to 10, so every digit has a matching partner. The
	 * number of empty cells stays even, so once i is filled at least one empty cell remains after
	 * it.
	 */
	public void new_game_random_max() {
		set_game_start_type(GAME_START_RANDOM_BIG);
		numbers.clear();
		for (int i=0; i<90; i++) {
			numbers.add(0);
		}
		
		for (int i=0; i<numbers.size(); i++) {
			if (numbers.get(i)<=0) {
				int val=(int)((Math.random()*9+1)%9)+1;
				numbers.set(i, val);
				int rnd=0;
				while(true) {
					rnd=IPfunc.getRandomInt(i+1, numbers.size()-1);
					if (numbers.get(rnd)==0) {
						break;
					}
				}
				switch (IPfunc.getRandomInt(0, 1)) {
					case 0:
						numbers.set(rnd, val);	
						break;
					case 1:
						numbers.set(rnd, 10-val);
						break;
					default:
						break;
				}
			}
		}
		
		numbersInfo.init();
	}
	
	
	/**
	 * Like random_max, but each partner is chosen inside the run of empty cells right after i,
	 * with an even number of empty cells both between the two and after the partner. The cells in
	 * between are later filled by pairs lying wholly inside that gap, so pairs nest like brackets
	 * within each run.
	 */
	public void new_game_random_one_move() {
		set_game_start_type(GAME_START_RANDOM_ONE);
		numbers.clear();
		for (int i=0; i<90; i++) {
			numbers.add(0);
		}
		//все забили нулями
		for (int i=0; i<numbers.size(); i++) {
			if (numbers.get(i)<=0) {
				int val=(int)((Math.random()*9+1)%9)+1;
				numbers.set(i, val);
				int rnd=0;
				// start..end spans the run of zeros right after i; end stays i+1 when the next
				// cell is already filled.
				int start=i+1;
				int end=i+1;
				for (int j=i+1; j<numbers.size(); j++) {
					if (numbers.get(j)==0) {
						end=j;	
					} else {
						break;
					}
				}
				while(true) {
					rnd=IPfunc.getRandomInt(start, end);	
					if (numbers.get(rnd)==0) {
						int cnt_steps=0;
						// Counts empty cells between i and rnd; the count must be even so that the
						// gap can be filled by whole pairs. For example, with i=0 on an empty
						// board, rnd=3 leaves two cells and passes, while rnd=2 leaves one and is
						// rejected.
						for (int k=rnd-1; k>i; k--) {
							if (numbers.get(k)==0) {
								cnt_steps++;
							} else {
								break;
							}
						}
						boolean good=false;
						if (cnt_steps%2==1) {
							good=false;
						} else {
							good=true;
						}
						cnt_steps=0;
						if (good) {
							// Same parity check for the empty cells after rnd, up to the next
							// filled cell.
							for (int k=rnd+1; k<numbers.size(); k++) {
								if (numbers.get(k)==0) {
									cnt_steps++;
								} else {
									break;	
								}
							}
						
							if (cnt_steps%2==1) {
								good=false;
							} else {
								good=true;
							}
							if (good)
								break;
						}
						
					}
				}
				switch (IPfunc.getRandomInt(0, 1)) {
					case 0:
						numbers.set(rnd, val);	
						break;
					case 1:
						numbers.set(rnd, 10-val);
						break;
					default:
						break;
				}
			}
		}
		//очищаем всю фигню
		numbersInfo.init();
	}
	
	
	/**
	 * Grows the size one unit at a time until the width of "0" reaches 60% of the cell width, then
	 * returns the size one below that; for a 100 px cell the limit is 60 px. Only the width
	 * affects the result.
	 */
	public int calculate_font(Rect cell_rect) {
		Point cell_size=new Point(cell_rect.width(), cell_rect.height());
		int font_size=1;
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		float text_width=0.0f;
		while(true) {
			if (text_width>=cell_size.x*0.6) {
				break;
			}
			font_size++;
			paint.setTextSize(font_size);
			text_width=paint.measureText("0");	
		}
		return font_size-1;
	}
	
	
	/**
	 * Draws the board from numbers_copy during a shuffle. A cell that has a mixer point is drawn
	 * at that point's current animated rectangle instead of its grid slot, so digits glide between
	 * positions. It draws one row further down than draw_numbers.
	 */
	public void draw_mixer_numbers(Canvas canvas, Rect rect, float left, float top) {
		// Cells are a ninth of the width and 1.618034 times as tall, so a 900 px wide board gives
		// 100 x 161.8 px cells.
		PointF cell_size=new PointF(rect.width()/9.0f, rect.width()/9.0f*1.618034f);
		int start_draw=0;
		int end_draw=0;
		int font_size=0;
		
		game_rect.set(rect);
		
		if (old_cell_size.x==cell_size.x&&old_cell_size.y==cell_size.y&&old_font_size!=0) {
			font_size=old_font_size;
		} else {
			old_cell_size.set(cell_size.x, cell_size.y);
			font_size=calculate_font(new Rect(0, 0, (int)cell_size.x, (int)cell_size.y));
		}
		prepare_paints();
		// top is the scroll offset, negative when scrolled down. With top = -400 and 161.8 px
		// rows, -top/height is 2.47, so drawing starts at row 2 and top_row_on_start rounds to 2.
		start_draw=Math.max((int)Math.floor(-top/cell_size.y), 0);
		end_draw=(int)(Math.floor(-top/cell_size.y)+Math.ceil(rect.height()/cell_size.y)+1);
		top_row_on_start=Math.max(Math.round(-top/cell_size.y), 0);
		smaller=IPfunc.convertDpToPixel(1, context);
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(font_size);
		Rect txt_size=new Rect();
		// The bounds of a single "0" centre every digit, so all digits share one offset.
		paint.getTextBounds("000", 0, 1, txt_size);
		
		for (int i=start_draw*9; i<end_draw*9+9; i++) {
			if (i<0) {
				continue;
			}
			if (i>=numbers_copy.size()) {
				break;
			}
			int value=0;
			try {
				value=numbers_copy.get(i).intValue();
			}
			catch(Exception ex) {
			continue;	
			}
			int cu_x=i%9;
			int cu_y=(int)Math.floor(i/9);
			
			Rect mixer_rect=new Rect((int)(cu_x*cell_size.x)+smaller, (int)(cu_y*cell_size.y)+smaller, (int)((cu_x+1)*cell_size.x)-smaller, (int)((cu_y+1)*cell_size.y)-smaller);
			mixer_rect.offset(rect.left, rect.top);
			mixer_rect.offset(0, (int)top);
			fg_paint[value].setTextSize(font_size);
			
			for (int j=0; j<mixer_numbers.size(); j++) {
				if (mixer_numbers.get(j).x==i) {
					mixer_rect.set(mixer_numbers.get(j).curr_rect);
					break;
				}
			}
			if (value>0) {
				canvas.drawText(String.valueOf(value), 
								mixer_rect.centerX()-txt_size.width()/2,
							    mixer_rect.centerY()+txt_size.height()/2, 
							    fg_paint[value]);
			}
			canvas.drawRect(mixer_rect, fg_paint_box[value]);
		}
	}
	
	
	/**
	 * Walks up the column from pos, skipping empty cells, and returns the first nonzero cell's
	 * index, or -1 at the top.
	 */
	public int get_vertical_up_index(int pos) {
		for (int i=pos-9; i>=0; i-=9) {
			if (i>=numbers.size())
				return -1;
			if (i<0)
				return -1;
			if (numbers.get(i)!=0) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Walks down the column from pos, skipping empty cells, and returns the first nonzero cell's
	 * index, or -1 past the end.
	 */
	public int get_vertical_down_index(int pos) {
		for (int i=pos+9; i<numbers.size(); i+=9) {
			if (i>=numbers.size())
				return -1;
			if (i<0)
				return -1;
			if (numbers.get(i)!=0)
				return i;
		}
		return -1;
	}
	
	
	/**
	 * During a shuffle it hands over to draw_mixer_numbers. Otherwise it refreshes the hints for
	 * the top and bottom active rows, draws every visible cell except the selected one, and then
	 * draws the selected cell last, pulsing, on top.
	 */
	public void draw_numbers(Canvas canvas, Rect rect, float left, float top) {
		game_rect.set(rect);
		d_position.set(left, top);
		
		if (get_draw_state()==GAME_DRAW_STATE_MIX) {
			draw_mixer_numbers(canvas, rect, left, top);
			return;
		}
		/*////////////// ЕСЛИ ИГРА В НОРМАЛЬНОМ РЕЖИМЕ ///////////////////*/
		int start_draw=0;
		int end_draw=0;
		int font_size=0;
		
		PointF cell_size=new PointF(rect.width()/9.0f, rect.width()/9.0f*1.618034f);
		d_position.set(left, top);
		
		if (old_cell_size.x==cell_size.x&&old_cell_size.y==cell_size.y&&old_font_size!=0) {
			font_size=old_font_size;
		} else {
			old_cell_size.set(cell_size.x, cell_size.y);
			font_size=calculate_font(new Rect(0, 0, (int)cell_size.x, (int)cell_size.y));
		}
		prepare_paints();
		start_draw=Math.max((int)Math.floor(-top/cell_size.y), 0);
		end_draw=(int)(Math.floor(-top/cell_size.y)+Math.ceil(rect.height()/cell_size.y));
		top_row_on_start=Math.max(Math.round(-top/cell_size.y), 0);
		smaller=IPfunc.convertDpToPixel(1, context);
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(font_size);
		Rect txt_size=new Rect();
		paint.getTextBounds("000", 0, 1, txt_size);
		
		
		// Active rows are the first and last rows at least half on screen. With top = -400, 161.8
		// px rows and a 1000 px tall board, start_active is round(2.47)=2 and end_active is
		// (int)(2.47+6.18-0.5)=8.
		int start_active=Math.max(Math.round(-top/cell_size.y), 0);
		int end_active=(int)(-top/cell_size.y+rect.height()/cell_size.y-0.5); // 0.5 это коэф того, что какая ячейка не будет превышена хотя бы на половину 
		
		/*Here we filled hints for active row*/
		for (int i=start_active*9; i<start_active*9+9; i++) {
			// For each column of the top active row, an empty cell gets a hint with the nearest
			// digit above it; every other column gets a cleared hint (value 0, index -1).
			if (i>=numbers.size()||i<0) {
				set_hint_up(i-start_active*9, i, 0, -1);
				continue;
			}
			if (numbers.get(i)==0) {
				int pos=get_vertical_up_index(i);
				if (pos>-1&&pos<numbers.size()) {
					set_hint_up(i-start_active*9, i, numbers.get(pos), pos);
				} else {
					set_hint_up(i-start_active*9, i, 0, -1);
				}
			} else {
				set_hint_up(i-start_active*9, i, 0, -1);
			}
		}
		
		// The bottom active row gets the nearest digit below each empty cell in the same way.
		for (int i=end_active*9; i<end_active*9+9; i++) {
			if (i>=numbers.size()||i<0) {
				set_hint_down(i-end_active*9, i, 0, -1);
				continue;
			}
			if (numbers.get(i)==0) {
				int pos=get_vertical_down_index(i);
				if (pos>-1&&pos<numbers.size()) {
					set_hint_down(i-end_active*9, i, numbers.get(pos), pos);
				} else {
					set_hint_down(i-end_active*9, i, 0, -1);
				}
			} else {
				set_hint_down(i-end_active*9, i, 0, -1);
			}
		}
		
		for (int i=start_draw*9; i<end_draw*9+9; i++) {
			if (i<0) {
				continue;
			}
			if (i>=numbers.size()) {
				break;
			}
			if (i==last_selected) {
				continue; // Дальше плев рисовать кубик, который мы растем то будем рисовать мы его потом
			}
			int value=0;
			try {
				value=numbers.get(i).intValue();
			}
			catch(Exception ex) {
			continue;	
			}
			int cu_x=i%9;
			int cu_y=(int)Math.floor(i/9);
			Rect mixer_rect=new Rect((int)(cu_x*cell_size.x)+smaller, (int)(cu_y*cell_size.y)+smaller, (int)((cu_x+1)*cell_size.x)-smaller, (int)((cu_y+1)*cell_size.y)-smaller);
			mixer_rect.offset(rect.left, rect.top);
			mixer_rect.offset(0, (int)top);
			fg_paint[value].setTextSize(font_size);
			if (value<=0) { // Нужно нарисовать подсказки 
				// An empty cell shows the first hint whose position matches it, from either slot
				// array, with alpha scaled by the mode's visibility and the hint's own fade.
				for(int ih=0; ih<9; ih++) {
					Thint hint=hint_up[ih];
					if (hint.get_old_pos()==i) {
						paint.setColor(setup.active_mode().get_hint_color());
						paint.setAlpha((int)(setup.active_mode().get_hint_visible()*hint.get_alpha()/100.0f*255.0f));
						canvas.drawText(String.valueOf(hint.get_text_value()), 
									mixer_rect.centerX()-txt_size.width()/2,
								    mixer_rect.centerY()+txt_size.height()/2, 
								    paint);
						break;
					}
					hint=hint_down[ih];
					if (hint.get_old_pos()==i) {
						paint.setColor(setup.active_mode().get_hint_color());
						paint.setAlpha((int)(setup.active_mode().get_hint_visible()*hint.get_alpha()/100.0f*255.0f));
						canvas.drawText(String.valueOf(hint.get_text_value()), 
							mixer_rect.centerX()-txt_size.width()/2,
							mixer_rect.centerY()+txt_size.height()/2, 
							paint);
						break;
					}
				}
			} else {
				canvas.drawText(String.valueOf(value), 
						mixer_rect.centerX()-txt_size.width()/2,
					    mixer_rect.centerY()+txt_size.height()/2, 
					    fg_paint[value]);
			}
			canvas.drawRect(mixer_rect, fg_paint_box[value]);
			
			// Help markers for the current hint pair are drawn over each cell after its box.
			helps.draw(canvas, mixer_rect, fg_paint[value].getColor(), i);
		}
		
		// A selection beyond the board, for example after a row was removed, is dropped.
		if (last_selected>=numbers.size())
			last_selected=-1;
		
		if (last_selected>-1) { // рисуем выбранный элеметны
			int value=numbers.get(last_selected);
			if (value==0)
				return;
			int cu_x=last_selected%9;
			int cu_y=(int)Math.floor(last_selected/9);
			// Phase in degrees from the clock, one cycle per 1000 ms. At 250 ms it is 90°, the
			// sine is 1, and the cell grows by 10% of its size on each side; at 750 ms it shrinks
			// by the same amount.
			float percent=((float)(System.currentTimeMillis()%FLASH_SELECT_NUMBER_PERIOD)/FLASH_SELECT_NUMBER_PERIOD*360)%360;
			float scale=FLASH_SELECT_SCALE;
			float sin_cur=(float)Math.sin(Math.toRadians(percent))*scale;
			Rect mixer_rect=new Rect((int)(cu_x*cell_size.x-cell_size.x*sin_cur)+smaller, (int)(cu_y*cell_size.y-cell_size.y*sin_cur)+smaller,
					                 (int)((cu_x+1)*cell_size.x+cell_size.x*sin_cur)-smaller, (int)((cu_y+1)*cell_size.y+sin_cur*cell_size.y)-smaller);
			mixer_rect.offset(rect.left, rect.top);
			mixer_rect.offset(0, (int)top);
			// The font is recomputed for the pulsing rectangle so the digit scales with it; this
			// changes fg_paint[value]'s size, which the next frame resets per cell before drawing.
			int text_size_local=calculate_font(new Rect(0, 0, mixer_rect.width(), mixer_rect.height()));
			Rect txt_size_local=new Rect();
			fg_paint[value].setTextSize(text_size_local);
			fg_paint[value].getTextBounds("000", 0, 1, txt_size_local);
			canvas.drawText(String.valueOf(value), 
					mixer_rect.centerX()-txt_size_local.width()/2,
				    mixer_rect.centerY()+txt_size_local.height()/2, 
				    fg_paint[value]);
			canvas.drawRect(mixer_rect, fg_paint_box[value]);
		}
	}
	
	
	/**
	 * Draws every message, then removes the finished ones walking backwards, so removals do not
	 * shift indexes still to be checked.
	 */
	public void draw_messages(Canvas canvas) {
		for(int i=0; i<messages.size(); i++) {
			messages.get(i).draw(canvas);
		}
		for(int i=messages.size()-1; i>-1; i--) {
			if (messages.get(i).get_state()==Tmessage.STATE_ENDED) { // сообщение отработало
				messages.remove(i);
			}
		}
	}
	
	
	/**
	 * Runs save_game on a new thread and only logs a failure, so the caller does not wait on the
	 * database.
	 */
	public void save_in_background() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					save_game();
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Index 29 gives column 2, row 3.
	 */
	private Point get_coord_by_index(int i) {
		int y=i/9;
		int x=i%9;
		return new Point(x, y);
	}
	
	
	public int get_last_undo_step() {
	
		return last_undo_step;
	}
	
	
	/**
	 * A pair counts when the two digits match or sum to 10 and only empty cells separate them,
	 * either forward in reading order (row ends wrap to the next row) or straight down the column.
	 * For example, 3 at index 4, 0 at 5 and 7 at 6 pass the first check, and 3 at 4 with 3 at 13
	 * pass the second.
	 */
	private boolean check_good_pair_by_indexes(int i1, int i2) {
		if (i1<0)
			return false;
		if (i2<0)
			return false;
		if (i1>=numbers.size())
			return false;
		if (i2>=numbers.size())
			return false;
		if (i1==i2)
			return false;
		int first_i=Math.min(i1, i2);
		int second_i=Math.max(i1, i2);
		if (good_numbers(numbers.get(first_i), numbers.get(second_i))) {
			/*проверяем прямиком by_left*/
			for (int i=first_i+1; i<numbers.size(); i++) {
				if (numbers.get(i)==0)
					continue;
				if (i==second_i) {
					return true;
				} else
					break;
			}
			/*проверяем прямиком by_up*/
			for (int i=first_i+9; i<numbers.size(); i+=9) {
				if (numbers.get(i)==0)
					continue;
				if (i==second_i) {
					return true;
				} else
					break;
			}
		}
		return false;
	}
	
	
	public void next_step() {
		step++;
	}
 	
	
	public int get_step() {
	
		return step;
	}
	
	
	private void hint_action(Thint hint) {
		// A hint with value 0 or no index does nothing; the click action selects its cell as a tap would.
		if (hint.get_value()==0)
			return;
		if (hint.get_index()<0)
			return;
		switch(setup.get_hint_action()) {
			/////////////////////
			case Tsetup.HINT_ACTION_MOVE: // прокручиваем к найденной цифре
				// move_y is the scroll offset that puts the target cell at the board's vertical
				// centre, since get_cell_rect leaves scroll out.
				float top_y=get_cell_rect(hint.get_index()).centerY(); //top
				float move_y=game_rect.centerY()-top_y;
				setup.get_touch().move_to_y(move_y, HINT_MOVE_DURATION);
				break;
				/////////////////////
			case Tsetup.HINT_ACTION_CLICK: // выбираем найденную цифру
				// The target index is turned into column and row so that click handles it exactly
				// like a tap.
				Point size=get_coord_by_index(hint.get_index());
				click(size.x, size.y);
				break;
				/////////////////////
			default:
				//ничего не делаем	
				break;
		}
	}
	
	// Функция пытается реализовать помощь достаточно хитро
	private void hint_click(int pos) {
		Log.d(TAG, "click on hint");
		for(int i=0; i<9; i++) {
			if (get_hint_up(i).get_old_pos()==pos) {
				hint_action(get_hint_up(i));
				soundLib.play_sound(SoundLib.SOUND_CLICK_NUMBER);
				return;
			}
			if (get_hint_down(i).get_old_pos()==pos) {
				hint_action(get_hint_down(i));
				soundLib.play_sound(SoundLib.SOUND_CLICK_NUMBER);
				return;
			}
		}
	}
	
	//пользователь кликнул на экран 
	private void click(int x, int y) {
		Log.d(TAG, "click ("+String.valueOf(x)+", "+String.valueOf(y)+")");
		int index=get_index_by_coord(x, y);
		Log.d(TAG, "index = "+String.valueOf(index));
		if (index<0)
		    return;
		// An index beyond the board leaves val at 0, so such a tap is handled like a tap on an
		// empty cell.
		int val=0;
		try {
			val=numbers.get(index).intValue();
		}
		catch(Exception ex) {
			
		}
		if (val==0) {
			hint_click(index);
			return;
		}
		if (index<numbers.size()) {
			if (last_selected==-1) {//еще никто ничего не выделял
				soundLib.play_sound(SoundLib.SOUND_CLICK_NUMBER);
				last_selected=index;
			} else {//уже кто-то был
				Log.d(TAG, "check_good_pair!");
				soundLib.play_sound(SoundLib.SOUND_CLICK_NUMBER);
				if (check_good_pair_by_indexes(last_selected, index)) {
					Log.d(TAG, "ADD_HISTORY!");
					Thistory_item item=new Thistory_item();
					item.set_act1(this, last_selected, index);	
					history.add_history(item, context);
					// After a new move, redo may go no further than the current step.
					last_undo_step=step;
					last_selected=-1;
					helps.clear();
					numbersInfo.calc_information(numbers);
					check_for_game_end();
				} else {
					last_selected=index;
				}
			}
		}
	}
	
	
	private void check_for_game_end() {
		// No live numbers means a win; gui_handler must be set by now, and LOOPER_WIN_STATE reports it.
		if (numbersInfo.get_live_numbers()==0) {
			set_draw_state(GAME_DRAW_STATE_WIN);
			set_game_state(GAME_STATE_NONE);
			gui_handler.sendEmptyMessage(MySurfaceView.LOOPER_WIN_STATE); // игра окончена
		}
	}


	/**
	 * When pairs remain and the settings forbid adding, it plays a refusal sound and stops.
	 * Otherwise it records the add action in history and reports the change in board size across
	 * that step; 27 cells before and 45 after shows 18.
	 */
	public void add_numbers() {
		if (get_numbersInfo().get_good_pairs_count()>0) { //сперва проверить совпадения
			if (!setup.get_allow_add()) { //запретили дурам добавлять если есть пары !!!
				soundLib.play_sound(SoundLib.SOUND_MENU_CLICK_DISABLED);
				return;
			}
		}
		soundLib.play_sound(SoundLib.SOUND_ADD);
		get_numbersInfo().add_button_click_add();
		int added=numbers.size();
		Thistory_item new_item=new Thistory_item();
		new_item.set_act0(this);
		history.add_history(new_item, context);
		last_undo_step=step;
		added=numbers.size()-added;
		new_message(context.getString(R.string.numbers_added)+"\n"+String.valueOf(added));
		get_numbersInfo().calc_information(numbers);
	}
	
	
	/**
	 * Messages take the active mode's colours and are drawn and expired by draw_messages.
	 */
	public void  new_message(String msg) {
		Tmessage message=new Tmessage(msg, setup.screen, setup.active_mode().get_fg_color(), setup.active_mode().get_bg_color(), context);
		messages.add(message);
	}	
	
	
	public NumbersInfo get_numbersInfo() {
	
		return numbersInfo;
	}
	
	
	/**
	 * Maps a point to a cell from the last drawn cell size and scroll offset. With 100 x 161.8 px
	 * cells and d_position.y = -400, a tap at (250, 100) gives column 2, row floor(500/161.8)=3.
	 * Points outside the nine columns or past the last row are ignored.
	 */
	public void click_on_screen(PointF point) {
		Log.d(TAG, "CLICK = "+point);
		int x_index=(int)Math.floor(point.x/old_cell_size.x);
		int y_index=(int)Math.floor((point.y-d_position.y)/old_cell_size.y);
		
		if (x_index<0)
			return;
		if (x_index>8)
			return;
		if (y_index<0)
			return;
		if (y_index>=get_rows())
			return;
		
		click(x_index, y_index);
	}
	
	
	/**
	 * Cell rectangle without scroll: the grid slot, inset by smaller and shifted by game_rect's
	 * corner, from the last drawn cell size.
	 */
	public Rect get_cell_rect(int pos) {
		int x=pos%9;
		int y=(int)Math.floor(pos/9);
		Rect cell_rect=new Rect(
			(int)(x*old_cell_size.x)+smaller,                  //left
			(int)(y*old_cell_size.y)+smaller,                  //top
			(int)((x+1)*old_cell_size.x)-smaller,              //right
			(int)((y+1)*old_cell_size.y)-smaller               //bottom
		);
		cell_rect.offset(game_rect.left, game_rect.top);
		return cell_rect;
	}
	
	
	/**
	 * Picks a point whose target is still unassigned. count starts in [0, 2*size), and the walk
	 * wraps around the list, counting down only on unassigned points, so the pick is spread across
	 * them; a count of 0 returns the first unassigned point.
	 */
	public int get_next_random_index(ArrayList<MixerPoint> points) {
		int count=(int)(((Math.random()*points.size())*2.0));
		for (int i=0; ;i++) {
			if (i>=points.size())
				i=0;
			if (points.get(i).y<=-1) {
				count--;
				if (count<=0)
					return i;
			}		
		}
	}
	// функция определяет, как нам перемешать наши цифры среди других
	public void mix() { 
		set_draw_state(GAME_DRAW_STATE_MIX_BEFORE);
		ArrayList<Integer> numbers_buff=new ArrayList<Integer>();
		numbers_buff.addAll(numbers);
		ArrayList<MixerPoint> mixer_points=new ArrayList<MixerPoint>();
		int kolvo=0;
		for (int i=0; i<numbers.size(); i++) {
			if (numbers_buff.get(i)>0) {
				mixer_points.add(new MixerPoint(i, -1));
				kolvo++;
			}
		}
		
		mixer_numbers.clear();
		mixer_numbers.addAll(mixer_points);
		for (int i=0; i<mixer_numbers.size(); i++) {
			// Source rectangles are taken now, on the calling thread, from the last drawn layout.
			mixer_numbers.get(i).rect_from=get_cell_rect(mixer_numbers.get(i).x);
		}
		// начинается поток заполнения данными first_pos to second_pos
		final int finalKolvo=kolvo;
		new Thread() {
			@Override
			public void run() {
				super.run();
				while(true) {
					try {
						for (int i=0; i<finalKolvo; i++) {
							if (mixer_points.get(i).y<0) {
								// rand can equal i; the point is then paired with itself, and its
								// digit stays in place.
								int rand=get_next_random_index(mixer_points);
								(mixer_points.get(i)).y=(mixer_points.get(rand)).x;
								(mixer_points.get(rand)).y=(mixer_points.get(i)).x;
							}
						}
						numbers_buff.clear();
						for (int i=0; i<numbers.size(); i++) {
							numbers_buff.add(0);
						}
						// Each pair is applied once: the first point writes both swapped digits,
						// and its partner then finds a nonzero slot and skips.
						for (int i=0; i<finalKolvo; i++) {
							if (numbers_buff.get(mixer_points.get(i).x)<=0) {
								numbers_buff.set(mixer_points.get(i).x, numbers.get(mixer_points.get(i).y));
								numbers_buff.set(mixer_points.get(i).y, numbers.get(mixer_points.get(i).x));
							}
						}
						if (get_numbersInfo().variants_simple(numbers_buff)) {
							break;
						}
						// On rejection every target is cleared and a fresh shuffle is tried.
						numbers_buff.clear();
						for (int i=0; i<finalKolvo; i++) {
							mixer_points.get(i).y=-1;
						}
					}
					catch(Exception ex) {
						// An error is only logged, and the loop tries again.
						Log.e(TAG, "ERROR WITH MIX = "+ex.getMessage());
						ex.printStackTrace();
					}
				}
				Thistory_item item=new Thistory_item();
				item.set_act2(Tgame.this, numbers_buff);
				history.add_history(item, context);
				// A shuffle is a new move, so redo stops here too.
				last_undo_step=step;
				mix_numbers(numbers, numbers_buff);
			}
		}.start();
	}

	// вот она функция перемешивания мы уже получили массив с анимацией пора рисовать
	public void mix_numbers(final ArrayList<Integer> nums_from, final ArrayList<Integer> nums_to) {
		soundLib.play_sound(SoundLib.SOUND_MIX);
		// Проверим не уничтожается ли какая позиция
		mixer_numbers.clear(); // не влезет на экран поэтому будем перемещать все при видимом
		for (int i=0; i<nums_from.size(); i++) {
			if (nums_from.get(i)>0) {
				MixerPoint point=new MixerPoint(i, -1);
				if (nums_from.get(i)==nums_to.get(i)) { //преускоряем расчеты там где это можно
					point.y=point.x;
				}
				point.rect_from=get_cell_rect(point.x);
				point.curr_rect.set(point.rect_from);
				if (point.y>-1) {
					point.rect_to=get_cell_rect(point.y);
				}
				mixer_numbers.add(point);
			}
		}
		//копируем массив в бэкапный для того чтоб изменить в главном позиции данных
		numbers_copy.clear();
		numbers_copy.addAll(numbers);
		set_draw_state(GAME_DRAW_STATE_MIX);
		// теперь нужно начать поток вычесления перемещения
		new Thread() {
			public void run() {
				super.run();
				// цикл поиска перемещений
				for (int i=0; i<mixer_numbers.size(); i++) {
					MixerPoint point1=mixer_numbers.get(i);
					if (point1.y<=-1) { // если точкина перемещению 
						for (int j=mixer_numbers.size()-1; j>=i; j--) {
							MixerPoint point2=mixer_numbers.get(j);
							if (point2.y>-1) // если и на второй точке назначение то пропускаем
								continue;
							// Two points form a swap when each one's old digit is the other's new
							// digit; the scan runs from the end and stops at the first such
							// partner.
							if (nums_from.get(point1.x)==nums_to.get(point2.x)&&nums_to.get(point1.x)==nums_from.get(point2.x)) { //если такое случайно было
								point1.y=point2.x;
								point2.y=point1.x;
								point1.rect_to=get_cell_rect(point1.y);
								point2.rect_to=get_cell_rect(point2.y);
								break;              // завершим поиск у нас теперь все устроило
							}
						}
					}
				}
				// двигаем точки теперь по таймерам
				long time_start=System.currentTimeMillis();
				// Busy loop for MIXER_PERIOD ms that passes every point the elapsed fraction of
				// the period; at 500 ms each point gets 0.5.
				while(true) {
					if ((System.currentTimeMillis()-time_start)>=MIXER_PERIOD)
						break;
					float percent=Math.min((float)(System.currentTimeMillis()-time_start)/MIXER_PERIOD, 1.0f);
					for (int i=0; i<mixer_numbers.size(); i++) {
						mixer_numbers.get(i).set_progress(percent);
					}
				}
				// The real board changes only after the animation. LOOPER_UPDATE_BUTTONS_STATE tells
				// the GUI handler the shuffle is done.
				numbers.clear();
				numbers.addAll(nums_to);
				numbersInfo.calc_information(numbers);
				gui_handler.sendEmptyMessage(MySurfaceView.LOOPER_UPDATE_BUTTONS_STATE); // цифры перемешаны
				set_draw_state(GAME_DRAW_STATE_NORMAL);
			}
		}.start();
		
	}
	
	
	/**
	 * Must be set before a win or a finished shuffle, since both send messages through it.
	 */
	public void set_gui_handler(Handler handler) {
		gui_handler=handler;
	}
	// функция определяет следующую возможную пару для помощи задания
	public void show_hint() {
		Log.d(TAG, "show_hint: "+helps);
		if (!helps.next(this)) {
		    soundLib.play_sound(SoundLib.SOUND_NO_MOVES);
		} else {
			get_numbersInfo().add_helps_click();
			soundLib.play_sound(SoundLib.SOUND_HINT);
			float yy=0;
			float yy1=0;
			float yy2=0;
			Rect hint_cell_1=get_cell_rect(Math.min(helps.pos1, helps.pos2));
			Rect hint_cell_2=get_cell_rect(Math.max(helps.pos1, helps.pos2));
			Rect board_rect_below=get_cell_rect(numbers.size());
			Log.d(TAG, "rect1= "+hint_cell_1);
			Log.d(TAG, "rect2= "+hint_cell_2);
			Log.d(TAG, "game_rect= "+game_rect);
			
			if (game_rect.contains(hint_cell_1)&&board_rect_below.contains(game_rect)) {   //MOVE STATE 1
				Log.d(TAG, "move_1");
			} else if (Math.abs(hint_cell_2.bottom-hint_cell_1.top)<game_rect.height()) { //MOVE STATE 2
				Log.d(TAG, "move_2");
				// Each centre is halved before adding, so centres 300 and 700 give 500.
				float center_delta=hint_cell_1.centerY()/2+hint_cell_2.centerY()/2;
				float move=game_rect.centerY()-center_delta; // move position
				setup.get_touch().move_to_y(move,  HINT_MOVE_DURATION);
			} else {//MOVE STATE 3
				Log.d(TAG, "move_3");
				yy1=game_rect.centerY()-hint_cell_1.centerY();
				yy2=game_rect.centerY()-hint_cell_2.centerY();
				// Picks the target closer to the current offset d_position.y, so the view moves as
				// little as possible.
				yy=(Math.abs(d_position.y-yy2)<Math.abs(d_position.y-yy1))?yy2:yy1;
				Log.d(TAG, "yy_1 = "+String.valueOf(yy1));
				Log.d(TAG, "yy_2 = "+String.valueOf(yy2));
				Log.d(TAG, "yy = "+String.valueOf(yy));
				Log.d(TAG, "d_position.y = "+String.valueOf(d_position.y));
				setup.get_touch().move_to_y(yy,  HINT_MOVE_DURATION);
			}
		}
	}
	
	
	/**
	 * Slot numbers outside 0 to 8 are ignored; the matching getters return null for them.
	 */
	public void set_hint_up(int hint_number, int real_number_position, int value, int index) {
		if (hint_number<0)
			return;
		if (hint_number>8)
			return;
		hint_up[hint_number].set_value(real_number_position, value, index);
	}
	
	
	public Thint get_hint_up(int hint_number) {
		if (hint_number<0)
			return null;
		if (hint_number>8)
			return null;
		return hint_up[hint_number];
	}
	
	
	public Thint get_hint_down(int hint_number) {
		if (hint_number<0)
			return null;
		if (hint_number>8)
			return null;
		return hint_down[hint_number];
	}
	
	
	public void set_hint_down(int hint_number, int real_number_position, int value, int index) {
		if (hint_number<0)
			return;
		if (hint_number>8)
			return;
		hint_down[hint_number].set_value(real_number_position, value, index);
	}
	
	
	/**
	 * Clears the paints so the next draw rebuilds them with the new mode colours and font size,
	 * then pushes the hint delay into every hint that already exists; hints that run has not yet
	 * created are skipped.
	 */
	public void apply_setup() {
		clear_paints();
		if (setup==null)
			return;
		try {
			for (int i=0; i<9; i++) {
				if (hint_down[i]!=null) {
					hint_down[i].set_delay(setup.get_hint_delay());
				}
				if (hint_up[i]!=null) {
					hint_up[i].set_delay(setup.get_hint_delay());
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Row-major index: column 2, row 3 gives 29.
	 */
	private int get_index_by_coord(int x, int y) {
		return y*9+x;
	}
	
	/**
	 * Two nonzero digits match when they are equal or sum to 10, such as 4 and 4 or 3 and 7; 0
	 * never matches.
	 */
	private boolean good_numbers(int val1, int val2) {
		if (val1==0)
			return false;
		if (val2==0)
			return false;
		if (val1==val2)
			return true;
		return (val1+val2==10);
	}
}
