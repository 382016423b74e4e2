/*
 * Keeps a horizontal offset and a scale factor and persists them in SharedPreferences under keys
 * prefixed with the suffix given at construction, so several instances can share one preferences
 * file.
 */
package ru.telrodex.ipcifry;

import android.content.SharedPreferences;
import android.util.Log;

class Tgeometria {
	private int _position_left;
	private float _scale;
	private String _suffix;
	private static final String TAG = "iplus32";

	public Tgeometria(String suffix){
		_position_left = 0;
		_scale = 1.0f;
		_suffix = suffix;
		
	}
	
	public float get_scale(){
	  	Log.d(TAG,"GEOMETRIA GET_SCALE");
		return _scale;
	}
	public int get_position_left(){
		return _position_left;
	}
	public void set_scale(float scale){
	  	Log.d(TAG,"GEOMETRIA SETTT_SCALE");
		_scale = scale;
	}
	public void set_position_left(int position){
		_position_left = position;
	}
	

	
	/**
	 * The current values act as defaults, so a fresh install keeps 0 and 1.0.
	 */
	public void load(SharedPreferences sp){
	  	_position_left =	sp.getInt(_suffix+"_position_left", _position_left);
	  	_scale =		    sp.getFloat(_suffix+"_scale",_scale);
	  	Log.d(TAG,"GEOMETRIA ("+_suffix+") LOAD LEFT= "+String.valueOf(_position_left)+"   SCALE = "+String.valueOf(_scale));
	}
	
	/**
	 * Only puts values into the caller's editor; the caller must apply or commit it.
	 */
	public void save(SharedPreferences.Editor e){
	  	Log.d(TAG,"GEOMETRIA ("+_suffix+") SAVE LEFT= "+String.valueOf(_position_left)+"   SCALE = "+String.valueOf(_scale));
		e.putInt(_suffix+"_position_left",_position_left);
		e.putFloat(_suffix+"_scale",_scale);
	}
	
	
	
}
