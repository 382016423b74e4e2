/*
 * Holds one colour scheme for the number board. It covers the background (plain colour, two-colour
 * gradient or a picture from a fixed drawable list), the foreground and hint colours, the hint
 * opacity and five optional per-number colours. day_mode and night_mode overwrite the scheme with
 * preset values. load and save move it to and from the default SharedPreferences under keys
 * prefixed by _name, so the name has to be set first, for example by a preset. The intent and
 * bundle methods carry the same fields plus the name under unprefixed keys, and drawing code reads
 * the result through get_fg_color(number), get_hint_color_full and get_bg_2_sel_image.
 */
package ru.telrodex.ipcifry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Tdisplay_mode {
	
	private int _bg_color;
	private int _fg_color;
	private int _hint_color;
	/**
	 * Hint opacity read as a percentage; get_hint_color_full turns it into an alpha byte.
	 */
	private int _hint_visible;
	
	/**
	 * Settings for background type 1; they are stored and transferred with the rest, but neither
	 * preset changes them.
	 */
	private int _bg_1_color1;
	private int _bg_1_color2;
	private int _bg_1_grad_type;
	/**
	 * Position in _bg_2_img of the picture for background type 2. It must stay within 0..25
	 * because get_bg_2_sel_image indexes the array without a check.
	 */
	private int _bg_2_img_index;
	
	private int _bg_type = 0; // 0 - обычные цвета 1 - градиент 2 - картинка
	
	private String _name;
	private boolean _useNumberColors=false;
	
	/**
	 * Colours used when _useNumberColors is on, indexed 0..4. get_fg_color(number) maps each pair
	 * of digits that sums to ten onto one slot.
	 */
	private int [] _numbers_colors;

	/**
	 * Starts with the same colours as day_mode but an empty name, so preference keys get no prefix
	 * until set_name or a preset supplies one.
	 */
	public Tdisplay_mode(){
		
		_bg_type = 0;
		_bg_1_color1 = Color.WHITE;
		_bg_1_color2 = Color.GRAY;
		_bg_1_grad_type = 0;
		_bg_2_img_index = 5;
		
		_bg_color = Color.WHITE;
		_fg_color = Color.BLACK;
		_hint_color = Color.LTGRAY;
		_hint_visible = 100;
		_name = "";
		_useNumberColors = false;
		_numbers_colors = new int[5];
		_numbers_colors[0] = Color.BLACK;
		_numbers_colors[1] = Color.GREEN;
		_numbers_colors[2] = Color.RED;
		_numbers_colors[3] = Color.MAGENTA;
		_numbers_colors[4] = Color.BLUE;
	}
	public String get_name(){
		return _name;
	}
	public void set_name(String name){
		_name = name;
	}
	public int get_fg_color(){
		return _fg_color;
	}
	public void set_fg_color(int fg_color){
		_fg_color = fg_color;
	}
	public int get_hint_color(){
		return _hint_color;
	}
	public void set_hint_color(int color){
		_hint_color = color;
	}
	public int get_hint_visible(){
		return _hint_visible;
	}
	public void set_hint_visible(int visible){
		_hint_visible = visible;
	}
	public int get_bg_color(){
		return _bg_color;
	}
	public void set_bg_color(int color){
		_bg_color = color;
	}
	public boolean is_useNumberColors(){
		return _useNumberColors;
	}
	public void set_useNumberColors(boolean val){
		_useNumberColors = val;
	}
	/**
	 * Resets to the light preset and names it day_mode, which also switches load and save to the
	 * day_mode_ keys. The gradient and picture settings keep their current values.
	 */
	public void day_mode(){
		
		_bg_type = 0;
		_bg_color = Color.WHITE;
		_fg_color = Color.BLACK;
		_hint_color = Color.LTGRAY;
		_hint_visible = 100;
		_name = "day_mode";
		_useNumberColors = false;
		_numbers_colors[0] = Color.BLACK;
		_numbers_colors[1] = Color.GREEN;
		_numbers_colors[2] = Color.RED;
		_numbers_colors[3] = Color.MAGENTA;
		_numbers_colors[4] = Color.BLUE;
		
	}
	/**
	 * Dark counterpart of day_mode: white text on black with yellow hints, and slot 0 (digits 1
	 * and 9) switched to white.
	 */
	public void night_mode(){
		
		_bg_type = 0;
		_bg_color = Color.BLACK;
		_fg_color = Color.WHITE;
		_hint_color = Color.YELLOW;
		_hint_visible = 100;
		_name = "night_mode";
		_useNumberColors = false;
		_numbers_colors[0] = Color.WHITE;
		_numbers_colors[1] = Color.GREEN;
		_numbers_colors[2] = Color.RED;
		_numbers_colors[3] = Color.MAGENTA;
		_numbers_colors[4] = Color.BLUE;
		
	}
	/**
	 * Each current value serves as the default, so a missing key leaves its field unchanged. The
	 * name itself is not read, so it must already match the keys that were saved.
	 */
	public void load(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The background type uses the "_bg_tip" suffix here and in every other store; the
        // spelling must stay identical across all six methods or a round trip loses it.
        _bg_type = sp.getInt(_name+"_bg_tip", _bg_type);
        _bg_color = sp.getInt(_name+"_bg_color", _bg_color);
        _fg_color = sp.getInt(_name+"_fg_color", _fg_color);
        _hint_color = sp.getInt(_name+"_hint_color", _hint_color);
        _hint_visible = sp.getInt(_name+"_hint_visible", _hint_visible);
        
        _bg_1_color1 = sp.getInt(_name+"_bg_1_color1", _bg_1_color1);
        _bg_1_color2 = sp.getInt(_name+"_bg_1_color2", _bg_1_color2);
        _bg_1_grad_type = sp.getInt(_name+"_bg_1_grad_type", _bg_1_grad_type);
        _bg_2_img_index = sp.getInt(_name+"_bg_2_img_index", _bg_2_img_index);

        _useNumberColors = sp.getBoolean(_name+"_useNumberColors", _useNumberColors);
        // Keys run from name+"_numbers_colors0" to name+"_numbers_colors4", with no underscore
        // before the digit, unlike the intent and bundle keys.
        for(int i=0; i<5; i++){
        	_numbers_colors[i] = sp.getInt(_name+"_numbers_colors"+String.valueOf(i), _numbers_colors[i]);
        }
		
	}
	/**
	 * Writes exactly the keys load reads. commit() writes synchronously, and its success result is
	 * ignored.
	 */
	public void save(Context context){
	
	   SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
	   
       ed.putInt(_name+"_bg_tip", _bg_type);
       ed.putInt(_name+"_bg_color", _bg_color);
       ed.putInt(_name+"_fg_color", _fg_color);
       ed.putInt(_name+"_hint_color", _hint_color);
       ed.putInt(_name+"_hint_visible", _hint_visible);
       
       ed.putInt(_name+"_bg_1_color1",_bg_1_color1);
       ed.putInt(_name+"_bg_1_color2",_bg_1_color2);
       ed.putInt(_name+"_bg_1_grad_type",_bg_1_grad_type);
       ed.putInt(_name+"_bg_2_img_index",_bg_2_img_index);
       
       ed.putBoolean(_name+"_useNumberColors", _useNumberColors);
       
       for(int i=0; i<5; i++){
       	ed.putInt(_name+"_numbers_colors"+String.valueOf(i), _numbers_colors[i]);
       }
       ed.commit();
	   
	}





	
	/**
	 * Uses fixed keys without the name prefix and adds the name as its own extra, so one intent
	 * carries one scheme.
	 */
	public void put_to_intent(Intent intent){
		intent.putExtra("_bg_tip",_bg_type);
        intent.putExtra("_bg_color",_bg_color);
        intent.putExtra("_fg_color",_fg_color);
        intent.putExtra("_hint_color",_hint_color);
        intent.putExtra("_hint_visible",_hint_visible);
        
        intent.putExtra("_bg_1_color1",_bg_1_color1);
        intent.putExtra("_bg_1_color2",_bg_1_color2);
        intent.putExtra("_bg_1_grad_type",_bg_1_grad_type);
        intent.putExtra("_bg_2_img_index",_bg_2_img_index);
        
        intent.putExtra("_name",_name);
        
        intent.putExtra("_useNumberColors",_useNumberColors);
        for(int i=0; i<5; i++){
        	intent.putExtra("_numbers_colors_"+String.valueOf(i),_numbers_colors[i]);
        }
        
 	}
 	/**
 	 * Fields missing from the intent keep their values, except the name, which is taken from the
 	 * "_name" extra with no fallback.
 	 */
 	public void get_from_intent(Intent intent){
 		_bg_type = intent.getIntExtra("_bg_tip", _bg_type);
        _bg_color = intent.getIntExtra("_bg_color", _bg_color);
        _fg_color = intent.getIntExtra("_fg_color", _fg_color);
        _hint_color = intent.getIntExtra("_hint_color", _hint_color);
        _hint_visible = intent.getIntExtra("_hint_visible", _hint_visible);
        
        _bg_1_color1 = intent.getIntExtra("_bg_1_color1", _bg_1_color1);
        _bg_1_color2 = intent.getIntExtra("_bg_1_color2", _bg_1_color2);
        _bg_1_grad_type = intent.getIntExtra("_bg_1_grad_type", _bg_1_grad_type);
        _bg_2_img_index = intent.getIntExtra("_bg_2_img_index", _bg_2_img_index);
        
        _name = intent.getStringExtra("_name");
        _useNumberColors = intent.getBooleanExtra("_useNumberColors", _useNumberColors);
        
        for(int i=0; i<5; i++){
        	_numbers_colors[i] = intent.getIntExtra("_numbers_colors_"+String.valueOf(i), _numbers_colors[i]);
        }
 		
 	}
 	
 	
	/**
	 * Mirrors put_to_intent key for key, so the bundle and intent readers use the same names.
	 */
	public void put_to_bundle(Bundle bundle){
		
        bundle.putInt("_bg_color", _bg_color);
        bundle.putInt("_bg_tip", _bg_type);
        bundle.putInt("_fg_color", _fg_color);
        bundle.putInt("_hint_color", _hint_color);
        bundle.putInt("_hint_visible", _hint_visible);
        
        bundle.putInt("_bg_1_color1", _bg_1_color1);
        bundle.putInt("_bg_1_color2", _bg_1_color2);
        bundle.putInt("_bg_1_grad_type", _bg_1_grad_type);
        bundle.putInt("_bg_2_img_index", _bg_2_img_index);
        
        bundle.putString("_name", _name);
        
        bundle.putBoolean("_useNumberColors", _useNumberColors);
        for(int i=0; i<5; i++){
        	bundle.putInt("_numbers_colors_"+String.valueOf(i),_numbers_colors[i]);
        }
	}

	public void get_from_bundle(Bundle bundle){
        _bg_type = bundle.getInt("_bg_tip", _bg_type);
        _bg_color = bundle.getInt("_bg_color", _bg_color);
        _fg_color = bundle.getInt("_fg_color", _fg_color);
        _hint_color = bundle.getInt("_hint_color", _hint_color);
        _hint_visible = bundle.getInt("_hint_visible", _hint_visible);
        
        _bg_1_color1 = bundle.getInt("_bg_1_color1", _bg_1_color1);
        _bg_1_color2 = bundle.getInt("_bg_1_color2", _bg_1_color2);
        _bg_1_grad_type = bundle.getInt("_bg_1_grad_type", _bg_1_grad_type);
        _bg_2_img_index = bundle.getInt("_bg_2_img_index", _bg_2_img_index);
        
        
        
        _name = bundle.getString("_name");
        _useNumberColors = bundle.getBoolean("_useNumberColors", _useNumberColors);
        for(int i=0; i<5; i++){
        	_numbers_colors[i] = bundle.getInt("_numbers_colors_"+String.valueOf(i), _numbers_colors[i]);
        }
        
 	}
	/**
	 * The alpha is computed with integer arithmetic: 100 gives 255, 50 gives 12750/100 = 127, and
	 * 0 gives a fully transparent hint.
	 */
	public int get_hint_color_full(){
		return Color.argb(get_hint_visible()*255/100,
			Color.red(get_hint_color()),
			Color.green(get_hint_color()),
			Color.blue(get_hint_color()));
	}
    /**
     * An index outside 0..4 falls back to black instead of throwing.
     */
    public int get_num_color(int index){
 	   
 	   if(index<0) return Color.BLACK;
 	   if(index>=_numbers_colors.length) return Color.BLACK;
    	
 	   return _numbers_colors[index];
    }
    /**
     * An index outside 0..4 is ignored without notice.
     */
    public void set_nums_color(int index, int color){
 	   if(index<0) return;
 	   if(index>=_numbers_colors.length) return;
 	   _numbers_colors[index] = color;
    }
    
    
    
    
    
    
    /**
     * With number colours off, every number uses _fg_color. With them on, 1 and 9 use slot 0, 2
     * and 8 slot 1, 3 and 7 slot 2, 4 and 6 slot 3, and 5 slot 4; any other value, such as 0 or
     * 10, keeps _fg_color.
     */
    public int get_fg_color(int number){
    	
    	int ret_color = _fg_color;
    	
    	if(_useNumberColors){
   	     if(number==1 || number==9) ret_color = get_num_color(0);
   	     if(number==2 || number==8) ret_color = get_num_color(1);
   	     if(number==3 || number==7) ret_color = get_num_color(2);
   	     if(number==4 || number==6) ret_color = get_num_color(3);
   	     if(number==5) ret_color = get_num_color(4);
    	}
    	return ret_color;
    }

 	/**
 	 * Drawable ids for background type 2: 26 entries, indexed 0..25 by _bg_2_img_index. Reordering
 	 * them changes which picture a saved index refers to.
 	 */
 	private int [] _bg_2_img = {
	  R.drawable.bg_tetrad,
      R.drawable.bg_parket,
      R.drawable.bg_trava,
      R.drawable.bg_kirp,
      R.drawable.bg_meh,
      R.drawable.bg_pen,
      R.drawable.bg_oboi,
      R.drawable.bg_site,
      R.drawable.bg_tkan,
      R.drawable.bg_wood,
      R.drawable.bg_cats,
      R.drawable.bg_dogs,
      R.drawable.bg_001,
      R.drawable.bg_002,
      R.drawable.bg_003,
      R.drawable.bg_004,
      R.drawable.bg_005,
      R.drawable.bg_006,
      R.drawable.bg_007,
      R.drawable.bg_008,
      R.drawable.bg_009,
      R.drawable.bg_010,
      R.drawable.bg_011,
      R.drawable.bg_012,
      R.drawable.bg_013,
      R.drawable.bg_014
      };

	public int get_bg_type(){return _bg_type;}
	public int get_bg_1_color1(){return _bg_1_color1;}
	public int get_bg_1_color2(){return _bg_1_color2;}
	public int get_bg_1_grad_type(){return _bg_1_grad_type;}
	public int get_bg_2_img_index(){return _bg_2_img_index;}
	/**
	 * Returns the array itself, so a caller writing into it changes this object's list.
	 */
	public int [] get_bg_2_images(){return _bg_2_img;}
	public void set_bg_1_color1(int c1){_bg_1_color1 = c1;}
	public void set_bg_1_color2(int c2){_bg_1_color2 = c2;}
	public void set_bg_2_img_index(int index){_bg_2_img_index = index;}
	public void set_bg_1_grad_type(int type){_bg_1_grad_type = type;}
	public void set_bg_type(int type){_bg_type = type;}
	/**
	 * An index outside 0..25 throws ArrayIndexOutOfBoundsException here.
	 */
	public int get_bg_2_sel_image(){return _bg_2_img[_bg_2_img_index];}
 
}
