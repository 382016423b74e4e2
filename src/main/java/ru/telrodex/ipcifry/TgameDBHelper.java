/*
 * Creates and versions the SQLite database that holds the game, history and statistic tables. The
 * context-only constructor opens it under a fixed name at version 2, and SQLiteOpenHelper calls
 * onCreate when the file is first made and onUpgrade when the stored version is older. Both
 * callbacks build the same three tables; an upgrade first drops the old tables, discarding their
 * rows.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TgameDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes every existing install run onUpgrade, which empties all three
	 * tables.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "IP_cifry_base";

	/**
	 * Table names shared with the code that queries them. onUpgrade drops the tables by literal
	 * names, which must be kept in step with these constants.
	 */
	public static final String TAB_GAME = "game";
	public static final String TAB_HISTORY = "history";
	public static final String TAB_STATISTIC = "statistic";
	
	
	/**
	 * Pass-through constructors that let the caller choose the name, version and factory instead
	 * of the fixed ones.
	 */
	public TgameDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public TgameDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}
	public TgameDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
  	  try{
  		  
  		  db.execSQL("CREATE TABLE `" + TAB_GAME + "` " +
  		    		"(`g_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `g_curr_step` INTEGER, `g_last_step` INTEGER, " +
  		    		"`g_numbers` TEXT, `g_state` INTEGER, `g_row_top` INTEGER );");
  		  
  		db.execSQL("CREATE TABLE `" + TAB_STATISTIC + "` " +
	    		"(`s_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `s_time` INTEGER, " +
	    		"'s_info_start_time' TEXT, 's_info_seconds' INTEGER, 's_info_press_add_button' INTEGER," +
	    		"'s_info_press_help_button' INTEGER,'s_info_press_mix_button' INTEGER," +
	    		"'s_info_press_redo_button' INTEGER,'s_info_press_undo_button' INTEGER," +
	    		"'s_info_mode_index' INTEGER,'s_info_numbers_removed' INTEGER," +
	    		"'s_info_rows_removed' INTEGER,'s_information_index' INTEGER,`s_row_top` INTEGER " +
	    		");");

      // The h_act_0, h_act_1 and h_act_2 column groups sit side by side in one row, and all of
      // them are nullable, so a row can fill only the group it needs.
      db.execSQL("CREATE TABLE `" + TAB_HISTORY + "` ( "+
      "`h_id` INTEGER NOT NULL, "+
      "`h_step` INTEGER, "+
      "`h_action` INTEGER, "+
      "`h_act_0_number_count` INTEGER, " +
      "`h_act_1_num1_pos` INTEGER, "+
      "`h_act_1_num1_value` INTEGER, "+
      "`h_act_1_num2_pos` INTEGER, "+
      "`h_act_1_num2_value` INTEGER, "+
      "`h_act_1_row1` INTEGER, "+
      "`h_act_1_row2` INTEGER, "+
      "`h_act_2_numbers_before`TEXT, "+
      "`h_act_2_numbers_after`TEXT, "+
      " PRIMARY KEY(h_id));");
  	  }catch(Exception e){};
	}
	/**
	 * Ignores oldVersion and newVersion: at every step, all saved games, history and statistics
	 * are dropped and an empty schema is rebuilt.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
	  	  // Each drop has its own try block, so a table missing from the old file does not stop
	  	  // the others from being dropped.
	  	  try{
	  	   db.execSQL("Drop table game");
	  	  }catch(Exception e){};
	  	  try{
	  	  	   db.execSQL("Drop table history");
	  	  }catch(Exception e){};
	  	  try{
	  	  	   db.execSQL("Drop table statistic");
	  	  }catch(Exception e){};
 	  
	  	  
	  	  
  	  // Repeats the onCreate statements verbatim, so any schema change has to be made in both
  	  // places for fresh and upgraded installs to match.
  	  try{	
	  		  
	  		  db.execSQL("CREATE TABLE `" + TAB_GAME + "` " +
	  		    		"(`g_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `g_curr_step` INTEGER, `g_last_step` INTEGER, " +
	  		    		"`g_numbers` TEXT, `g_state` INTEGER, `g_row_top` INTEGER );");
	  		  
	  		db.execSQL("CREATE TABLE `" + TAB_STATISTIC + "` " +
		    		"(`s_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `s_time` INTEGER, " +
		    		"'s_info_start_time' TEXT, 's_info_seconds' INTEGER, 's_info_press_add_button' INTEGER," +
		    		"'s_info_press_help_button' INTEGER,'s_info_press_mix_button' INTEGER," +
		    		"'s_info_press_redo_button' INTEGER,'s_info_press_undo_button' INTEGER," +
		    		"'s_info_mode_index' INTEGER,'s_info_numbers_removed' INTEGER," +
		    		"'s_info_rows_removed' INTEGER,'s_information_index' INTEGER,`s_row_top` INTEGER " +
		    		");");

	      db.execSQL("CREATE TABLE `" + TAB_HISTORY + "` ( "+
	      "`h_id` INTEGER NOT NULL, "+
	      "`h_step` INTEGER, "+
	      "`h_action` INTEGER, "+
	      "`h_act_0_number_count` INTEGER, " +
	      "`h_act_1_num1_pos` INTEGER, "+
	      "`h_act_1_num1_value` INTEGER, "+
	      "`h_act_1_num2_pos` INTEGER, "+
	      "`h_act_1_num2_value` INTEGER, "+
	      "`h_act_1_row1` INTEGER, "+
	      "`h_act_1_row2` INTEGER, "+
	      "`h_act_2_numbers_before`TEXT, "+
	      "`h_act_2_numbers_after`TEXT, "+
	      " PRIMARY KEY(h_id));");
	  	  }catch(Exception e){};
		
 	  
	  	  
	  	  
		
	}
}
